/*
 * Saves two locker apps through LockerAppDao and polls the list until each save shows up. It then
 * removes one by package name and expects the list to change at once.
 */
package smart.booster.antivirus;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import smart.booster.antivirus.model.dao.LockerAppDao;

/**
 * The DAOs on the ActiveAndroid stand-in that ApplicationEx opens: save then select, and delete
 * with a where argument.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void savedRowsAreSelectedAndDeletedByWhereArgument() throws Exception {
        LockerAppDao.addLockerApp("com.example.one");
        waitForSize(1);
        LockerAppDao.addLockerApp("com.example.two");
        List<String> apps = waitForSize(2);
        // Sorted because the order of the list is not fixed.
        apps.sort(null);
        assertEquals(Arrays.asList("com.example.one", "com.example.two"), apps);

        LockerAppDao.removeLockerApp("com.example.one");
        assertEquals(Arrays.asList("com.example.two"), LockerAppDao.getLockerAppList());
    }

    /**
     * Polls up to 250 times at 20 ms and returns the last list even if the size is never reached,
     * so the caller's assertion shows what was found.
     */
    private static List<String> waitForSize(int size) throws InterruptedException {
        List<String> apps = LockerAppDao.getLockerAppList();
        for (int i = 0; i < 250 && apps.size() != size; i++) {
            Thread.sleep(20);
            apps = LockerAppDao.getLockerAppList();
        }
        return apps;
    }
}
