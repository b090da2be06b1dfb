/*
 * Holds one string value in a public field, null by default.
 */
package smart.booster.antivirus.model.holder;

public class ValueHolder {
    public String value;
}
