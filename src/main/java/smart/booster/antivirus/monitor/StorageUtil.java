/*
 * Measures and lists removable storage. Above GINGERBREAD_MR1 it gets volume objects from
 * StorageVolumeLister and reads each one's isRemovable and getPath by reflection; on older levels
 * it uses the primary external storage directory. Every helper turns failures into a neutral value
 * (empty path, false, zero or an empty list), so callers get a result instead of an exception.
 */
package smart.booster.antivirus.monitor;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import smart.booster.antivirus.util.Logger;

public class StorageUtil {

    /**
     * Reflective call to the volume's public getPath(); any failure, including a missing method or
     * a null volume, is printed and yields the empty string.
     */
    public static String getStorageVolumePath(Object volume) {
        String path = "";
        try {
            path = (String) volume.getClass().getMethod("getPath").invoke(volume);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Same reflective pattern for isRemovable(); a failure or a null result, whose unboxing
     * throws, gives false, so such volumes are left out by both callers below.
     */
    public static boolean getStorageVolumeRemovable(Object volume) {
        boolean isRemovable = false;
        try {
            isRemovable = (Boolean) volume.getClass().getMethod("isRemovable").invoke(volume);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isRemovable;
    }

    /**
     * Bytes are block count times block size, multiplied as long so large volumes don't overflow
     * int; e.g. 1,000,000 blocks of 4096 bytes give 4,096,000,000. Any StatFs failure, such as an
     * unusable path, counts as 0.
     */
    private static long getPathTotalSize(String path) {
        long size = 0;
        try {
            StatFs statFs = new StatFs(path);
            long blockSize = statFs.getBlockSize();
            long totalBlocks = statFs.getBlockCount();
            size = totalBlocks * blockSize;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return size;
    }

    public static long getExternalStorageTotalSize(Context ctx) {
        long totalSize = 0;
        try {
            // Only removable volumes are summed, so non-removable ones add nothing; a null volume
            // list leaves the total at 0.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                StorageVolumeLister lister = new StorageVolumeLister(ctx);
                Object[] volumeList = lister.getVolumeList();
                if (volumeList != null) {
                    for (Object volume : volumeList) {
                        boolean isRemovable = getStorageVolumeRemovable(volume);
                        if (isRemovable) {
                            String path = getStorageVolumePath(volume);
                            totalSize += getPathTotalSize(path);
                        }
                    }
                }
            } else {
                totalSize = getPathTotalSize(Environment.getExternalStorageDirectory().getPath());
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            try {
                return totalSize;
            } catch (Throwable e) {
            }
        }
        return totalSize;
    }

    public static List<String> getExternalStoragePaths(Context ctx) {
        List<String> paths = new ArrayList<String>();
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                StorageVolumeLister lister = new StorageVolumeLister(ctx);
                Object[] volumeList = lister.getVolumeList();
                if (volumeList != null) {
                    for (Object volume : volumeList) {
                        boolean isRemovable = getStorageVolumeRemovable(volume);
                        if (isRemovable) {
                            String path = getStorageVolumePath(volume);
                            File dir = new File(path);
                            // A removable volume is listed only if its path exists as a directory,
                            // which also drops the empty path returned when reflection fails.
                            if (dir.exists() && dir.isDirectory()) {
                                paths.add(path);
                            }
                        }
                    }
                }
            } else {
                // The fallback checks the primary external directory without asking whether it is
                // removable.
                File dir = Environment.getExternalStorageDirectory();
                if (dir.exists() && dir.isDirectory()) {
                    paths.add(dir.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            try {
                return paths;
            } catch (Throwable e) {
            }
        }
        return paths;
    }
}
