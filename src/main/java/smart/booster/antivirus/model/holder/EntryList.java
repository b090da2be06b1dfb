package smart.booster.antivirus.model.holder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import smart.booster.antivirus.model.pojo.AppEntry;

public class EntryList {
    public ArrayList<AppEntry> entries = new ArrayList<>();
    public long totalDownSpeed;
    public long totalUpSpeed;

    /**
     * A null or empty argument keeps the fresh empty list, so both totals end at 0.
     */
    public EntryList(ArrayList<AppEntry> entries) {
        if (entries != null && !entries.isEmpty()) {
            // work on a copy so later changes to the given list don't show here
            ArrayList objects = new ArrayList<>(Arrays.asList(new Object[entries.size()]));
            Collections.copy(objects, entries);
            this.entries = (ArrayList<AppEntry>) objects;
        }
        totalUpSpeed = 0;
        totalDownSpeed = 0;

        // The totals are sums over the entries. For example, speeds 3 and 5 give a totalDownSpeed of 8.
        for (AppEntry e : this.entries) {
            totalDownSpeed += e.downSpeed;
            totalUpSpeed += e.upSpeed;
        }
    }
}
