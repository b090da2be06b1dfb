/*
 * Remembers which app hash codes are marked uploaded, as RiskAppHashUploaded rows. The list method
 * reads all rows on the caller's thread, returns only the hash strings and logs each one.
 * addLoadedApp runs on TaskScheduler. It deletes any row with the same hash before saving, so
 * re-adding a hash leaves one row. Unlike the other adds, no event is posted after the save.
 */
package smart.booster.antivirus.model.dao;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import smart.booster.antivirus.model.pojo.RiskAppHashUploaded;
import smart.booster.antivirus.thread.TaskScheduler;
import smart.booster.antivirus.util.Logger;

public class RiskAppHashDao {

    public static List<String> getRiskAppHashcodeUploadedList(){
        List<RiskAppHashUploaded> allAppHashcode = new Select().from(RiskAppHashUploaded.class).execute();
        List<String> appHashcodeUploadFlag = new ArrayList<>();
        for (RiskAppHashUploaded item :allAppHashcode) {
            appHashcodeUploadFlag.add(item.appHashcode);
            Logger.i("RiskAppHashcodeUploadedDAO", item.appHashcode);
        }
        return appHashcodeUploadFlag;
    }

    public static void removeAppHashcode(String appHashcode){

        try {
            // Any exception is swallowed, so a caller can't tell whether a matching row existed.
            new Delete().from(RiskAppHashUploaded.class).where("appHashcode=?", appHashcode).execute();
        } catch (Exception e) {
        }
    }

    public static void addLoadedApp(final String appHashcode){
        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                // Removing first keeps a single row per hash for adds made through this method.
                removeAppHashcode(appHashcode);
                RiskAppHashUploaded app = new RiskAppHashUploaded();
                app.appHashcode = appHashcode;
                app.save();
            }


        });
    }

}
