package smart.booster.antivirus.activity;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import smart.booster.antivirus.manager.CleanMonitor;
import smart.booster.antivirus.manager.PrefsHelper;
import smart.booster.antivirus.model.pojo.TaskRecord;
import smart.booster.antivirus.monitor.BatteryUtils;

/**
 * The cooling step before CoolerResultActivity: stops the cleanable background apps, keeps the
 * lowered temperature for 30 minutes and opens the result with the degrees dropped (one degree per
 * stopped app; 0 when the last cooling is less than 30 minutes old or nothing could be stopped).
 */
public class CoolerActivity extends BaseActivity implements CleanMonitor.CleanListener {
    private int orgTemperature;
    private long dropped;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        orgTemperature = getIntent().getIntExtra("org_temperature", BatteryUtils.getDeviceTemperature(this));
        if (System.currentTimeMillis() - PrefsHelper.getLong("last_cooler_time", 0) < 1800000L) {
            onCleanFinish();
            return;
        }
        ArrayList<TaskRecord> taskList = CleanMonitor.getInstance().getCanCleanList(true, true);
        for (TaskRecord task : taskList) {
            PrefsHelper.recentTasks.put(task.name, task);
        }
        dropped = taskList.size();
        CleanMonitor.getInstance().doMemoryClean(this, taskList, 0);
    }

    @Override
    public void onCleanStart() {

    }

    @Override
    public void onClean(String pkgName, long memorySize) {

    }

    @Override
    public void onCleanFinish() {
        if (dropped > 0) {
            PrefsHelper.setLong("last_cooler_time", System.currentTimeMillis());
            PrefsHelper.setKeepTemperature((int) (orgTemperature - dropped));
        }
        Intent intent = new Intent(this, CoolerResultActivity.class);
        intent.putExtra("intent_data", dropped);
        intent.putExtra("back_to_main", shouldBackToMain());
        intent.putExtra("parent_type", getIntent().getStringExtra("parent_type"));
        startActivity(intent);
        finish();
    }
}
