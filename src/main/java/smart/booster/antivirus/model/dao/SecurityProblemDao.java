/*
 * Persists SecurityProblemInfo records, and deletes match on packageName. Add and remove take a
 * self flag. When it is true the work runs on the calling thread; otherwise it is handed to
 * TaskScheduler. An add deletes existing rows with the same packageName and then saves the given
 * object, so each package keeps only its latest record.
 */
package smart.booster.antivirus.model.dao;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import smart.booster.antivirus.model.pojo.SecurityProblemInfo;
import smart.booster.antivirus.thread.TaskScheduler;

public class SecurityProblemDao {

    /**
     * Returns all stored rows. Any Exception or other Throwable from the query is swallowed, and
     * the method then returns an empty list, never null.
     */
    public static List<SecurityProblemInfo> getUnHandleProblem() {
        List<SecurityProblemInfo> problemInfo = new ArrayList<>();
        try {
            List<SecurityProblemInfo> allInfo = new Select().from(SecurityProblemInfo.class).execute();
            problemInfo.addAll(allInfo);
        } catch (Exception e) {

        } catch (Throwable e) {
        }
        return problemInfo;
    }

    public static void addProblemInfo(final SecurityProblemInfo problemInfo, boolean self) {
        if (self) {
            // The order matters: deleting after saving would remove the record just written,
            // because both steps match the same packageName.
            deleteProblemInfo(problemInfo);
            saveProblemInfo(problemInfo);
        } else {
            TaskScheduler.run(new Runnable() {
                @Override
                public void run() {
                    deleteProblemInfo(problemInfo);
                    saveProblemInfo(problemInfo);
                }
            });
        }
    }

    public static void removeProblemInfo(final SecurityProblemInfo problemInfo, boolean self) {
        if (self) {
            deleteProblemInfo(problemInfo);
        } else {
            TaskScheduler.run(new Runnable() {
                @Override
                public void run() {
                    deleteProblemInfo(problemInfo);
                }
            });
        }
    }

    private static void saveProblemInfo(SecurityProblemInfo problemInfo) {
        problemInfo.save();
    }

    private static void deleteProblemInfo(SecurityProblemInfo problemInfo) {
        try {
            // This removes every row whose packageName matches, not just the row of this
            // particular object.
            new Delete().from(SecurityProblemInfo.class).where("packageName=?", problemInfo.packageName).execute();
        } catch (Exception e) {
        }
    }
}
