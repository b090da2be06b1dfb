package smart.booster.antivirus.monitor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import smart.booster.antivirus.R;
import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.manager.PrefsHelper;

public class ServerConfigUtil {
    /**
     * ServerConfigCallback clears this after the callback has been told of a response or a
     * failure.
     */
    static AtomicBoolean loading = new AtomicBoolean(false);

    private static final OkHttpClient client = new OkHttpClient();

    public static void sendUpdateRequestPost(final DataCallback callback) {
        // One request at a time: a call while one is loading does nothing.
        if (loading.getAndSet(true)) {
            return;
        }
        post("config", buildRequestBody(), new ServerConfigCallback(callback));
    }

    /**
     * The server's base address: the "server_url" setting, else the server_url string resource.
     */
    public static String getServerUrl() {
        return PrefsHelper.getString("server_url", ResourceUtil.getString(R.string.server_url));
    }

    /**
     * Posts the JSON body to path under the server's base address; the answer goes to callback.
     */
    public static void post(String path, JSONObject body, okhttp3.Callback callback) {
        Request request = new Request.Builder().url(getServerUrl() + path)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString()))
                .build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * Notify the callback that no update was found.
     */
    static void notifyNoUpdate(DataCallback callback) {
        if (callback != null) {
            callback.onDataUpdated(true, null);
        }
    }

    /**
     * Notify the callback with server response data.
     */
    static void notifyUpdate(DataCallback callback, String responseString) {
        if (callback != null) {
            callback.onDataUpdated(false, responseString);
        }
    }

    /**
     * Only android_id, client_version, api_level and timezone vary; the other fields are fixed
     * strings. On a JSONException, the keys put so far are kept.
     */
    public static JSONObject buildRequestBody() {
        JSONObject postBody = new JSONObject();

        try {
            final String androidId = Settings.Secure.getString(ApplicationEx.getInstance().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            final String timezoneId = getTimeZoneId();
            String clientVersion = getVersionCode(ApplicationEx.getInstance());
            postBody.put("android_id", androidId);
            postBody.put("userId", "1");
            postBody.put("ch", "test_ch");
            postBody.put("sub_ch", "test_sub_ch");
            postBody.put("client_version", clientVersion);
            postBody.put("os_version", "1.1.1");
            postBody.put("api_level", Build.VERSION.SDK_INT);
            postBody.put("timezone", timezoneId);
            postBody.put("type", "update_controller");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return postBody;
    }


    private static String getTimeZoneId() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getID();
    }

    /**
     * 获得客户端版本号
     */
    private static String getVersionCode(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        String versionCode = null;
        try {
            versionCode = "" + packageManager.getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    /**
     * Either noUpdate is true with a null response, or it is false with the body of a 200
     * response.
     */
    public interface DataCallback {
        /**
         * Notify data updated.
         *
         * @param noUpdate Can not find new server data.
         * @param response Server response content,null if there is no update
         */
        void onDataUpdated(boolean noUpdate, String response);
    }

}
