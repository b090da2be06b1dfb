package smart.booster.antivirus.whitelist;

/**
 * Preinstalled (system-flagged) apps that are still handled as ordinary apps: InstalledPackageFilter
 * leaves them out of the system whitelist, so they can be listed and stopped like any other app.
 */
class ProtectedPackages {

    static final String[] packages = {
            "com.google.android.youtube",
            "com.android.chrome",
            "com.google.android.apps.maps",
            "com.google.android.apps.photos",
            "com.google.android.music",
            "com.google.android.videos",
            "com.google.android.apps.books",
            "com.google.android.apps.magazines",
    };
}
