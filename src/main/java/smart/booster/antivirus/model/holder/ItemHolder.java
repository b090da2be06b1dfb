package smart.booster.antivirus.model.holder;

import smart.booster.antivirus.model.pojo.TrafficStats2;

public class ItemHolder {
    public TrafficStats2 item;

    public ItemHolder(TrafficStats2 item) {
        this.item = item;
    }
}
