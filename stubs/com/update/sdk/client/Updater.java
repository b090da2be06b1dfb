// Stand-in for the app-update client library (not served): opens the update's URL.
package com.update.sdk.client;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.updater.client.model.UpdateCheckResult;

public class Updater {
    private final Context context;
    private final UpdateCheckResult updateInfo;

    public Updater(Context context, UpdateCheckResult updateInfo) {
        this.context = context;
        this.updateInfo = updateInfo;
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
