/*
 * Pairs a name with one of four Priority categories; both public fields are set by the
 * constructor.
 */
package smart.booster.antivirus.model.holder;

public class CategorizedName {
    public enum Priority {
        IMPORTANT,
        SYS,
        OTHERS,
        NOTDECISION,
    }

    public String name;
    public Priority category;

    public CategorizedName(String name, Priority category) {
        this.name = name;
        this.category = category;
    }
}
