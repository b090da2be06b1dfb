/*
 * Pairs a name string with a value string in two public fields.
 */
package smart.booster.antivirus.model.holder;

public class NameValuePair {
    public String name;
    public String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
