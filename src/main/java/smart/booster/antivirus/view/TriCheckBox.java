/*
 * An ImageView used as a checkbox with checked, half-checked and unchecked states, each shown by a
 * drawable from stateImages. initAttributes lets XML replace the drawables and the starting state.
 * It also installs the click handler that changes the state and notifies a StatusChangedListener.
 * setCheckStatus changes the state from code without notifying.
 */
package smart.booster.antivirus.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

import smart.booster.antivirus.R;
import smart.booster.antivirus.resources.StyleableAttributes;

public class TriCheckBox extends ImageView {
    private StatusChangedListener listener;

    /**
     * Default drawable for each state; initAttributes may overwrite them.
     */
    private Map<Integer, Integer> stateImages = new HashMap<Integer, Integer>() {
        {
            put(STATE_CHECKED, R.drawable.ic_checkbox_on);
            put(STATE_HALF_CHECKED, R.drawable.ic_checkbox_half);
            put(STATE_NONE, R.drawable.ic_checkbox_off);

        }
    };

    private int checkStatus = STATE_NONE;

    public TriCheckBox(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public TriCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public TriCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    public final static int STATE_CHECKED = 1;
    public final static int STATE_HALF_CHECKED = 2;
    public final static int STATE_NONE = 3;


    public void setListener(StatusChangedListener listener) {
        this.listener = listener;
    }

    public void setCheckStatus(int checkStatus) {
        this.checkStatus = checkStatus;
        // A status outside 1 to 3 has no entry, so the lookup returns null and unboxing it throws.
        setImageResource(stateImages.get(this.checkStatus));
    }

    public int getCheckStatus() {
        return checkStatus;
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // Without attributes no image is set here, so a view built in code shows nothing until
        // setCheckStatus or a click.
        if (attrs != null) {
            TypedArray arr = context.obtainStyledAttributes(attrs, StyleableAttributes.TriCheckBox,
                    defStyleAttr, 0);
            if (arr != null) {
                int checkedDrawable = arr.getResourceId(0, R.drawable.ic_checkbox_on);
                int halfCheckedDrawable = arr.getResourceId(1, R.drawable.ic_checkbox_half);
                int noneDrawable = arr.getResourceId(2, R.drawable.ic_checkbox_off);

                stateImages.put(STATE_CHECKED, checkedDrawable);
                stateImages.put(STATE_HALF_CHECKED, halfCheckedDrawable);
                stateImages.put(STATE_NONE, noneDrawable);

                // Attribute indices 0 to 2 pick the drawables and index 4 picks the starting
                // state, which defaults to STATE_NONE.
                checkStatus = arr.getInteger(4, STATE_NONE);
                arr.recycle();

                setImageResource(stateImages.get(checkStatus));
            }
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int origin = checkStatus;
                // Clicks move only between checked and unchecked; half-checked goes to checked and
                // can be entered only through setCheckStatus or XML.
                if (STATE_CHECKED == checkStatus) {
                    checkStatus = STATE_NONE;
                } else if (STATE_NONE == checkStatus || STATE_HALF_CHECKED == checkStatus) {
                    checkStatus = STATE_CHECKED;
                }
                // The listener runs before the image changes and receives the old and new states,
                // for example 2 then 1.
                if (listener != null) {
                    listener.onStatusChanged(TriCheckBox.this, origin, checkStatus);
                }

                setImageResource(stateImages.get(checkStatus));
            }
        });

    }

    public interface StatusChangedListener {
        void onStatusChanged(TriCheckBox checkBox, int previousStatus, int currentStatus);
    }

}
