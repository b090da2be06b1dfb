/*
 * Stores new AppEntry(entry) built from the argument, not the argument itself.
 */
package smart.booster.antivirus.model.holder;

import smart.booster.antivirus.model.pojo.AppEntry;

public class EntryHolder {
    public AppEntry entry;

    public EntryHolder(AppEntry entry) {
        this.entry = new AppEntry(entry);
    }
}
