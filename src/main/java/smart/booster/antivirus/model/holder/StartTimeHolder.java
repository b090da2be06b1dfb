/*
 * Records wall-clock milliseconds at construction time in a public field.
 */
package smart.booster.antivirus.model.holder;

public class StartTimeHolder {
    public long startTime = System.currentTimeMillis();
}
