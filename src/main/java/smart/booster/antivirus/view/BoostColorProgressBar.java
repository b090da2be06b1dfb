/*
 * A custom view whose setters store a value and call invalidate; onDraw then paints one or two
 * rectangles sized from the current progress and first level. The constructor reads no XML
 * attributes.
 */
package smart.booster.antivirus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal bar filled from the left up to a progress of 0 to 100: the part up to the first level
 * in the first colour, the part beyond it in the second colour.
 */
public class BoostColorProgressBar extends View {

    private int progress = 0;
    private int firstLevel = 0;
    private int firstProgressColor = Color.WHITE;
    private int secondProgressColor = Color.WHITE;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BoostColorProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        // Progress is clamped to 0..100 but firstLevel is not, so a level above 100 paints the
        // whole filled part in the first colour.
        int value = Math.max(0, Math.min(100, progress));
        // Example: width 200, progress 70 and level 40 give firstEnd 80 and end 140, so 80 px are
        // in the first colour and 60 px in the second.
        float firstEnd = w * Math.min(value, firstLevel) / 100;
        float end = w * value / 100;

        paint.setColor(firstProgressColor);
        canvas.drawRect(0, 0, firstEnd, h, paint);
        // When progress is at or below the level, end equals firstEnd and the second rectangle is
        // skipped.
        if (end > firstEnd) {
            paint.setColor(secondProgressColor);
            canvas.drawRect(firstEnd, 0, end, h, paint);
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setFirstLevel(int firstLevel) {
        this.firstLevel = firstLevel;
        invalidate();
    }

    public void setFirstProgressColor(int color) {
        firstProgressColor = color;
        invalidate();
    }

    public void setSecondProgressColor(int color) {
        secondProgressColor = color;
        invalidate();
    }
}
