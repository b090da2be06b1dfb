/*
 * Stores server configuration JSON as ServerConfigInfo rows and reads them back on the caller's
 * thread. saveConfiguration saves a new row on TaskScheduler without deleting first.
 * removeConfigurationInfo deletes rows whose primaryKey column equals "primary_key" and swallows
 * any exception.
 */
package smart.booster.antivirus.model.dao;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

import smart.booster.antivirus.model.pojo.ServerConfigInfo;
import smart.booster.antivirus.thread.TaskScheduler;

public class ServerConfigDao {

    public static List<ServerConfigInfo> getConfiguration(){
        return new Select().from(ServerConfigInfo.class).execute();
    }

    public static void removeConfigurationInfo(){

        try {
            new Delete().from(ServerConfigInfo.class)
                    .where("primaryKey=?", "primary_key").execute();
        } catch (Exception e) {
        }
    }

    public static void saveConfiguration(final String dataJson){
        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                ServerConfigInfo  info = new ServerConfigInfo();
                info.dataJson = dataJson;
                // No removal happens before this save; whether an older row gets replaced depends
                // on the table definition in ServerConfigInfo.
                info.save();
            }


        });
    }

}
