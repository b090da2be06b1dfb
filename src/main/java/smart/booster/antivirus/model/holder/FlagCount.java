/*
 * Pairs a boolean flag with an int count, both public and mutable.
 */
package smart.booster.antivirus.model.holder;

public class FlagCount {
    public boolean flag;
    public int count;

    public FlagCount(boolean flag, int count) {
        this.flag = flag;
        this.count = count;
    }
}
