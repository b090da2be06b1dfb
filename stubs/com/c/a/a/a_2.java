// Stand-in for the virus engine (not served): a local engine over the installed packages' files; its cloud server can't be had, so cloudScan answers "not connected".
package com.c.a.a;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.c.a.b.b_2;
import com.cloudscan.sdk.model.LegitState;
import com.scan.engine.populator.PkgInfoPopulator;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class a_2 implements PkgInfoPopulator {
    // The EICAR anti-virus test string, joined at run time so that this code does not hold it whole.
    private static final byte[] EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$"
            .concat("EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*").getBytes();
    // The signature list shipped with the engine: an APK file's MD5, the virus name, score and category.
    private static final String[][] SIGNATURES = {
            {"7453dc4fa7c4960414bc5cda23f7e0ef", "Test-Signature-Sample", "10", "TestFile"},
    };
    // Labels of often-faked apps and the package each really has (a sham-app check needs some).
    private static final String[][] BRANDS = {
            {"WhatsApp", "com.whatsapp"},
            {"Facebook", "com.facebook.katana"},
            {"Google Play Store", "com.android.vending"},
    };

    private final Context context;

    private a_2(Context context) {
        this.context = context;
    }

    public static class a_3 {
        private Context context;

        public a_3 setContext(Context context) {
            this.context = context;
            return this;
        }

        // The cloud settings below have no server to go to here.
        public a_3 setRegion(com.c.a.b.g region) {
            return this;
        }

        public a_3 setConnectionTimeout(int ms) {
            return this;
        }

        public a_3 setSocketTimeout(int ms) {
            return this;
        }

        public a_3 setToken(String token) {
            return this;
        }

        public a_3 setDeviceId(String deviceId) {
            return this;
        }

        public a_3 setVerbose(int level) {
            return this;
        }

        public a_2 build() {
            return new a_2(context);
        }
    }

    /**
     * Reads the APK (MD5, EICAR test string) and the package's requested permissions, label and
     * launcher entry. Never throws: what cannot be read stays empty.
     */
    @Override
    public com.c.a.b.f populatePkgInfo(String packageName, String apkPath) {
        com.c.a.b.f info = new com.c.a.b.f();
        info.packageName = packageName;
        info.apkPath = apkPath;
        if (apkPath != null) {
            readApk(info);
        }
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            if (pi.requestedPermissions != null) {
                info.permissions = pi.requestedPermissions;
            }
            info.label = String.valueOf(pi.applicationInfo.loadLabel(pm));
            info.launchable = pm.getLaunchIntentForPackage(packageName) != null;
        } catch (Exception e) {
            // not installed: only the file facts are known
        }
        return info;
    }

    // Streams the file once for its MD5 and the EICAR string; the tail of each chunk is kept so a
    // match across two chunks is found.
    private static void readApk(com.c.a.b.f info) {
        try (InputStream in = new FileInputStream(info.apkPath)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[64 * 1024 + EICAR.length];
            int keep = 0;
            int n;
            while ((n = in.read(buf, keep, buf.length - keep)) > 0) {
                md.update(buf, keep, n);
                int end = keep + n;
                info.eicar |= contains(buf, end, EICAR);
                keep = Math.min(EICAR.length - 1, end);
                System.arraycopy(buf, end - keep, buf, 0, keep);
            }
            info.md5 = String.format("%032x", new BigInteger(1, md.digest()));
        } catch (Exception e) {
            info.md5 = "";
        }
    }

    private static boolean contains(byte[] buf, int len, byte[] pattern) {
        outer:
        for (int i = 0; i + pattern.length <= len; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (buf[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Local verdicts, index-aligned with the input: 10 for the EICAR test file, the listed score
     * for an APK whose MD5 is in the signature list, -1 when the APK could not be read, 7 for a
     * hidden SMS sender that starts at boot, else 0.
     */
    public f cacheCheck(List<com.c.a.b.f> infos) {
        List<b_2> list = new ArrayList<>();
        for (com.c.a.b.f info : infos) {
            List<String> permissions = Arrays.asList(info.permissions);
            String[] hit = signature(info.md5);
            if (info.eicar) {
                list.add(new b_2(info, 10, "EICAR-Test-File", "TestFile",
                        new String[]{"Holds the EICAR anti-virus test file"}));
            } else if (hit != null) {
                list.add(new b_2(info, Integer.parseInt(hit[2]), hit[1], hit[3],
                        new String[]{"Matches the local signature list"}));
            } else if (info.md5.isEmpty()) {
                list.add(new b_2(info, -1, "", "", new String[0]));
            } else if (!info.launchable
                    && permissions.contains("android.permission.SEND_SMS")
                    && permissions.contains("android.permission.RECEIVE_BOOT_COMPLETED")) {
                list.add(new b_2(info, 7, "Suspicious.HiddenSms", "Trojan", new String[]{
                        "Can send SMS", "Starts when the phone boots", "Has no launcher icon"}));
            } else {
                list.add(new b_2(info, 0, "", "", new String[0]));
            }
        }
        return new f(true, list);
    }

    private static String[] signature(String md5) {
        for (String[] entry : SIGNATURES) {
            if (entry[0].equals(md5)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * No cloud server can be reached: answers "not connected" with no verdicts.
     */
    public f cloudScan(List<com.c.a.b.f> infos) {
        return new f(false, new ArrayList<b_2>());
    }

    /**
     * FAKE when the app carries the label of a known app but is not that app's package.
     */
    public c_2 LegitScan(List<com.c.a.b.f> infos) {
        List<com.c.a.b.c_2> list = new ArrayList<>();
        for (com.c.a.b.f info : infos) {
            LegitState state = LegitState.GOOD;
            for (String[] brand : BRANDS) {
                if (brand[0].equalsIgnoreCase(info.label.trim()) && !brand[1].equals(info.packageName)) {
                    state = LegitState.FAKE;
                }
            }
            list.add(new com.c.a.b.c_2(info, state));
        }
        return new c_2(list);
    }
}
