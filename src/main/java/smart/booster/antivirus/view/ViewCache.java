/*
 * Speeds up repeated child lookups by keeping found views in a SparseArray stored on the parent's
 * tag under R.id.holder_key, created on first use.
 */
package smart.booster.antivirus.view;

import android.util.SparseArray;
import android.view.View;

import smart.booster.antivirus.R;

public class ViewCache {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag(R.id.holder_key);
        if (viewHolder == null) {
            viewHolder = new SparseArray<>(5);
            view.setTag(R.id.holder_key, viewHolder);
        }
        View childView = viewHolder.get(id);
        // A child that was not found is searched for again on every call.
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
