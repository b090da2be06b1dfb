// Stand-in for the app-update client library (not served): asks an update service for the latest
// version and opens the update's URL.
package com.update.sdk.client;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.updater.client.model.UpdateCheckResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class Updater {
    private final Context context;
    private final UpdateCheckResult updateInfo;

    public Updater(Context context, UpdateCheckResult updateInfo) {
        this.context = context;
        this.updateInfo = updateInfo;
    }

    /**
     * GETs the update info at url ({"version_code", "url", "google_play", "title", "description"})
     * and returns it when its version_code is above the installed app's; else, or when the service
     * can't be read, null. Blocks: call it off the main thread.
     */
    public static UpdateCheckResult checkUpdate(Context context, String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (connection.getResponseCode() != 200) {
                    return null;
                }
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                InputStream in = connection.getInputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    text.write(buffer, 0, n);
                }
                JSONObject info = new JSONObject(text.toString("UTF-8"));
                int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                if (info.getInt("version_code") <= installed) {
                    return null;
                }
                return new UpdateCheckResult(info.getString("url"), info.optBoolean("google_play"),
                        info.optString("title", null), info.optString("description", null));
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public UpdateCheckResult getUpdateInfo() {
        return updateInfo;
    }

    /** Opens the update's URL (the store page or the download) in the app that handles it. */
    public void update() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateInfo.getUrl()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
