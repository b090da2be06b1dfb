/*
 * Wraps one TrafficSnapshot by reference in a public, mutable field.
 */
package smart.booster.antivirus.model.holder;

import smart.booster.antivirus.model.pojo.TrafficSnapshot;

public class ItemHolder {
    public TrafficSnapshot item;

    public ItemHolder(TrafficSnapshot item) {
        this.item = item;
    }
}
