// Stand-in for the scan engine's package record (not served): the facts read from one installed package.
package com.scan.engine.model;

public class PkgScanInfo {
    public String packageName;
    public String apkPath;
    /** MD5 of the APK file, "" when it cannot be read. */
    public String md5 = "";
    /** The APK holds the EICAR anti-virus test string. */
    public boolean eicar;
    public String label = "";
    public String[] permissions = new String[0];
    public boolean launchable;
}
