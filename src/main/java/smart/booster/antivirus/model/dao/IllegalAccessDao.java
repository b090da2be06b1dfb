/*
 * Stores package names with the current wall-clock time as IllegalAccessInfo rows and reads them
 * back. Reads run on the caller's thread. Each add runs through TaskScheduler and then posts an
 * IllegalAccessUpdatedEvent.
 */
package smart.booster.antivirus.model.dao;

import com.activeandroid.query.Select;

import java.util.List;

import de.greenrobot.event.EventBus;
import smart.booster.antivirus.model.holder.IllegalAccessUpdatedEvent;
import smart.booster.antivirus.model.pojo.IllegalAccessInfo;
import smart.booster.antivirus.thread.TaskScheduler;

public class IllegalAccessDao {

    public static List<IllegalAccessInfo> getIllegalAccessInfoList(){
        // Returns every stored row with no filter. Rows for the same package are never merged,
        // because adds here do no delete first.
        return new Select().from(IllegalAccessInfo.class).execute();
    }

    public static void addIllegalAccessInfo(final String packageName){
        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                IllegalAccessInfo info = new IllegalAccessInfo();
                info.packageName = packageName;
                info.timeStamp = System.currentTimeMillis();
                info.save();
                // Posted only after save returns, so a subscriber that reloads will see the new
                // row.
                EventBus.getDefault().post(new IllegalAccessUpdatedEvent());
            }


        });
    }
}
