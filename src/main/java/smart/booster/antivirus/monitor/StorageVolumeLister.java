/*
 * Wraps StorageManager's getVolumeList, looked up by reflection once in the constructor and
 * invoked on each getVolumeList call; StorageUtil treats the returned elements as volume objects.
 */
package smart.booster.antivirus.monitor;

import android.content.Context;
import android.os.storage.StorageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Access StorageVolumes of the device.
 */
public class StorageVolumeLister {
    private Context context;
    private StorageManager storageManager;
    private Method volumeListMethod;

    /**
     * With a null context, or when the method is absent, volumeListMethod stays null;
     * getVolumeList then hits a NullPointerException that its catch-all turns into a null return,
     * which callers must check.
     */
    public StorageVolumeLister(Context ctx) {
        context = ctx;
        if (context != null) {
            storageManager = (StorageManager) ctx.getSystemService(Context.STORAGE_SERVICE);
            try {
                volumeListMethod = storageManager.getClass().getMethod("getVolumeList");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

    }

    public Object[] getVolumeList() {
        Object[] volumeList = null;
        try {
            volumeList = (Object[]) volumeListMethod.invoke(storageManager);
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        } catch (InvocationTargetException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return volumeList;
    }
}
