/*
 * Keeps locked package names as LockerApp rows. Reads return just the name strings, built on the
 * caller's thread. An add runs on TaskScheduler. It first deletes any row for that package and
 * then saves a fresh one, so repeated adds of one package don't pile up rows. Afterwards it posts
 * LockerAppChangedEvent.
 */
package smart.booster.antivirus.model.dao;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import smart.booster.antivirus.model.holder.LockerAppChangedEvent;
import smart.booster.antivirus.model.pojo.LockerApp;
import smart.booster.antivirus.thread.TaskScheduler;

public class LockerAppDao {

    public static List<String> getLockerAppList(){
        List<LockerApp> apps = new Select().from(LockerApp.class).execute();
        List<String> lockApps = new ArrayList<String>();
        for (LockerApp item: apps
             ) {
            lockApps.add(item.packageName);
        }
        return lockApps;
    }
    public  static void removeLockerApp(String packageName){

        // Exceptions from the delete are swallowed, so callers get no signal whether a row was
        // removed.
        try {
            new Delete().from(LockerApp.class).where("packageName=?", packageName).execute();
        } catch (Exception e) {
        }
    }

    public static void addLockerApp(final String packageName){
        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                // Deleting first means the save below replaces the package's row instead of adding
                // another.
                removeLockerApp(packageName);
                LockerApp app = new LockerApp();
                app.packageName = packageName;
                app.save();
                EventBus.getDefault().post(new LockerAppChangedEvent());
            }


        });
    }

}
