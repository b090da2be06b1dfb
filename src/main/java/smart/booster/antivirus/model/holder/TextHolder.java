/*
 * Mutable holder for a single string, null until assigned.
 */
package smart.booster.antivirus.model.holder;

public class TextHolder {
    public String text;
}
