package smart.booster.antivirus.manager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.model.pojo.TaskRecord;

/**
 * 控制清理列表的数据源
 */
public class CleanListManager implements ApplicationEx.AppCloseListener {
    private static CleanListManager instance = null;
    private ApplicationEx application = ApplicationEx.getInstance();
    private List<TaskRecord> cleanList;
    public static Set<TaskRecord> cleanedApps = new HashSet<>();

    public static CleanListManager getInstance() {
        if (instance == null) {
            synchronized (CleanListManager.class) {
                if (instance == null) {
                    instance = new CleanListManager();
                }
            }
        }

        return instance;
    }


    /**
     * Fetches a fresh cleanable list on every call. It drops entries recorded in cachedTasks
     * under the same name and pid, i.e. processes already killed that have not restarted.
     */
    public List<TaskRecord> getCleanList() {
        cleanList = CleanMonitor.getInstance().getCanCleanList(true, true);
        // Walks from the end, so removing the current entry leaves the indices still to be visited
        // unchanged.
        for (int i = cleanList.size() - 1; i >= 0; i--) {
            TaskRecord record = cleanList.get(i);
            if (PrefsHelper.cachedTasks.containsKey(record.name)) {
                if (PrefsHelper.cachedTasks.get(record.name).pid == record.pid) {
                    cleanList.remove(record);
                }
            }
        }
        return cleanList;
    }

    @Override
    public void onAppClose() {
    }


}
