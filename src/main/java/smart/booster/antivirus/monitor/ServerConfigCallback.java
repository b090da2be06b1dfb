package smart.booster.antivirus.monitor;

import java.io.IOException;
import java.net.HttpURLConnection;

import smart.booster.antivirus.util.Logger;

/**
 * Receives the asynchronous result of the config request. A 200 response passes its body text to
 * the DataCallback as an update, while any other status or a network failure reports no update.
 * Both paths then clear ServerConfigUtil.loading so a new request may be sent.
 */
final class ServerConfigCallback implements okhttp3.Callback {
    final ServerConfigUtil.DataCallback callback;

    ServerConfigCallback(ServerConfigUtil.DataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(okhttp3.Call call, IOException e) {
        ServerConfigUtil.notifyNoUpdate(callback);
        ServerConfigUtil.loading.set(false);
        Logger.d("ServerConfigUtil", "load server config network fail");
    }


    @Override
    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
        final int responseStatusCode = response.code();
        final String body = response.body().string();

        if (HttpURLConnection.HTTP_OK == responseStatusCode) {
            ServerConfigUtil.notifyUpdate(callback, body);
        } else {
            ServerConfigUtil.notifyNoUpdate(callback);
        }

        // The callback runs before loading is cleared, so requesting again from inside it is
        // ignored.
        ServerConfigUtil.loading.set(false);
        Logger.d("ServerConfigUtil", "load server config suc-" + response.code() + "\n" + body);

    }
}
