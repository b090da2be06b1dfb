package smart.booster.antivirus.whitelist;

/**
 * Preinstalled (system-flagged) apps that are still handled as ordinary apps: InstalledPackageFilter
 * leaves them out of the system whitelist, so they can be listed and stopped like any other app.
 * The list is empty, so every system app stays whitelisted.
 */
class ProtectedPackages {

    static final String[] packages = {};
}
