package smart.booster.antivirus.model.holder;

import com.itemlib.core.model.Item;
import com.itemlib.core.source.ItemSource;

import java.util.ArrayList;
import java.util.List;

public class ItemGroup {
    public int level;
    public List<Item> items = new ArrayList<>();
    public ItemSource source;

    /**
     * level, items and source belong to this instance. items is stored by reference, not copied.
     */
    public ItemGroup(int level, List<Item> items, ItemSource source) {
        this.level = level;
        this.items = items;
        this.source = source;
    }
}
