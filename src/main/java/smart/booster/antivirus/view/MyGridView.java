/*
 * A GridView that measures to the full height of all its rows and, when a listener is set, reports
 * touches that land outside any item to a TouchBlankListener while still handling them normally.
 */
package smart.booster.antivirus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class MyGridView extends GridView {

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void onMeasure(int widthMeasureSpec,
                          int heightMeasureSpec) {

        // 设置大小
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        // The AT_MOST spec with a huge height lets every row be laid out instead of scrolled. The
        // value is shifted right by two because the top two bits of a measure spec hold the mode.
        super.onMeasure(widthMeasureSpec, expandSpec);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchBlankListener != null) {
            // With a listener set, a disabled grid consumes the event only if it is clickable and
            // skips the normal handling.
            if (!isEnabled()) {
                return isClickable() || isLongClickable();
            }
            int action = ev.getActionMasked();
            float x = ev.getX();
            float y = ev.getY();
            int position = pointToPosition(((int) x), ((int) y));
            // INVALID_POSITION means the point is not over any item.
            if (position == INVALID_POSITION) {
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        downX = x;
                        downY = y;
                        touchBlankListener.onTouchBlank(ev);
                        break;
                    case MotionEvent.ACTION_UP:
                        downX = 0;
                        downY = 0;
                        touchBlankListener.onTouchBlank(ev);
                        break;
                    case MotionEvent.ACTION_MOVE:

                        // A move over blank space is reported only once the finger is more than 10
                        // px from the recorded down point on either axis.
                        if (Math.abs(downX - x) > 10.0f ||
                                Math.abs(downY - y) > 10.0f) {
                            touchBlankListener.onTouchBlank(ev);
                        }
                        break;
                }
            }

        }

        return super.onTouchEvent(ev);
    }
    private float downX, downY;

    private TouchBlankListener touchBlankListener;

    public void setOnTouchBlankPositionListener(TouchBlankListener listener) {
        touchBlankListener = listener;
    }

    public interface TouchBlankListener {
        void onTouchBlank(MotionEvent event);
    }


}
