package smart.booster.antivirus.model.holder;

import com.itemlib.core.model.Item;
import com.itemlib.core.source.ItemSource;

import java.util.ArrayList;
import java.util.List;

public class ItemGroup {
    public int level;
    // shared by all groups; every new group replaces it
    public static List<Item> items = new ArrayList<>();
    public ItemSource source;

    /**
     * level and source belong to this instance. items is stored by reference, not copied.
     */
    public ItemGroup(int level, List<Item> items, ItemSource source) {
        this.level = level;
        ItemGroup.items = items;
        this.source = source;
    }
}
