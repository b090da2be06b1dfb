/*
 * Extends ScrollView so that one listener hears about scroll changes together with the latest
 * touch event and a finger direction taken from move events: 3 for down, 4 for up, 0 for none.
 * onTouchEvent records each event and updates the direction. onScrollChanged passes changes on
 * only while a direction is set, so scrolls with no qualifying move, and those after release, go
 * unreported.
 */
package smart.booster.antivirus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface ScrollChangedListener {
        public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy, MotionEvent ev, int scrollDirection);
    }

    private ScrollChangedListener scrollListener = null;

    public void setScrollViewListener(ScrollChangedListener scrollViewListener) {
        this.scrollListener = scrollViewListener;
    }

    private MotionEvent lastEvent;
    private float lastY = 0;
    private int scrollDirection;

    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastEvent = ev;
                // Forces a listener call with unchanged positions, so the release or cancel is
                // seen with the last direction before that direction is cleared.
                onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY());

                scrollDirection = 0;
                lastY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastEvent!=null){
                    // Compares only with the previous event, so a single step of at least 10 px
                    // sets the direction and smaller steps keep the old value; lastY 500 to 488
                    // gives 4.
                    if (ev.getY() - lastY >= 10) {
                        // finger moved down
                        scrollDirection = 3;
                    } else if(lastY - ev.getY() >= 10) {
                        // finger moved up
                        scrollDirection = 4;
                    }
                }
                break;
        }
        lastEvent = ev;
        lastY = ev.getY();

        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollListener != null && (scrollDirection != 0)) {
            scrollListener.onScrollChanged(this, x, y, oldx, oldy, lastEvent, scrollDirection);
        }
    }

}
