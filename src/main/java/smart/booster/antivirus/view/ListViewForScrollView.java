package smart.booster.antivirus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List that measures all its rows, so it can sit inside a scroll view.
 */
public class ListViewForScrollView extends ListView {

    public ListViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Same AT_MOST spec as MyGridView: a huge size lets every row be measured.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
