// Stand-in for the app's server (the code names none; the "server_url" setting points at it):
// listens on 127.0.0.1 only, answers the config from the config.json it holds, records the
// retention and activity reports and answers "0", and serves update.json as the update info.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class AppServer {
    private final File dir;
    private final HttpServer http;
    private final List<String> requests = new ArrayList<>();

    /** Starts on a free loopback port, serving the files in dir (config.json, update.json). */
    public AppServer(File dir) throws IOException {
        this.dir = dir;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::answer);
        http.start();
    }

    /** The base address, e.g. http://127.0.0.1:40123/ */
    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Every request so far, one "path body" a line, oldest first. */
    public synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        http.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        synchronized (this) {
            requests.add(path + " " + body.toString("UTF-8"));
        }
        byte[] answer = null;
        if (path.equals("retention") || path.equals("activity")) {
            answer = "0".getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("config") || path.equals("update")) {
            File file = new File(dir, path + ".json");
            answer = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        }
        exchange.close();
    }
}
