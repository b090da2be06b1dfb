/*
 * Holds a list of names by reference plus a checked flag; the one-argument constructor sets
 * checked to true.
 */
package smart.booster.antivirus.model.holder;

import java.util.ArrayList;

public class NameList {
    public ArrayList<String> names;
    public boolean checked;

    public NameList(ArrayList<String> names) {
        this.names = names;
        this.checked = true;
    }

    public NameList(ArrayList<String> names, boolean checked) {
        this.names = names;
        this.checked = checked;
    }
}
