/*
 * Deletes stored, unhandled security problems whose app is no longer installed. It loads the
 * unhandled problems and, only when there is at least one, fetches the set of installed package
 * names and removes each problem whose package is not in that set.
 */
package smart.booster.antivirus.scan;

import java.util.List;
import java.util.Set;

import smart.booster.antivirus.manager.InstalledAppsProvider;
import smart.booster.antivirus.model.dao.SecurityProblemDao;
import smart.booster.antivirus.model.pojo.SecurityProblemInfo;

public class CleanUninstalledProblemTask extends BaseTask {

    @Override
    public void run() {
        List<SecurityProblemInfo> unHandleList = SecurityProblemDao.getUnHandleProblem();
        if (unHandleList.size() > 0) {
            Set<String> installedPkgSet = InstalledAppsProvider.getInstance().getPkgNameOfInstalledApp(true);
            for (SecurityProblemInfo info : unHandleList) {
                if (!installedPkgSet.contains(info.packageName)) {
                    SecurityProblemDao.removeProblemInfo(info, true);
                }
            }
        }
    }
}
