/*
 * Wraps one Android View by reference in a public field.
 */
package smart.booster.antivirus.model.holder;

import android.view.View;

public class ViewHolder {
    public View view;

    public ViewHolder(View view) {
        this.view = view;
    }
}
