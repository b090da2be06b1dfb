/*
 * Holds a long-press flag, false by default; setLongPress returns this for chaining.
 */
package smart.booster.antivirus.model.holder;

public class LongPressState {
    public boolean longPressed = false;

    public LongPressState setLongPress(boolean flag) {
        longPressed = flag;
        return this;
    }
}
