// Stand-in for the app-update client library (not served): the result of an update check.
package com.updater.client.model;

/** A newer version: where to get it (a Google Play link or a download URL) and how to present it. */
public class UpdateCheckResult {
    private final String url;
    private final boolean googlePlay;
    private final String title;
    private final String description;

    public UpdateCheckResult(String url, boolean googlePlay, String title, String description) {
        this.url = url;
        this.googlePlay = googlePlay;
        this.title = title;
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public boolean isGooglePlay() {
        return googlePlay;
    }

    /** Null keeps the dialog's own title. */
    public String getTitle() {
        return title;
    }

    /** Null keeps the dialog's own text. */
    public String getDescription() {
        return description;
    }
}
