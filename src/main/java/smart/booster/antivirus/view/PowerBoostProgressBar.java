/*
 * Fills the lower part of the view in progressColor in proportion to progress over maxProgress. It
 * then overlays a translucent white gradient band up to 32 dp wide, whose left edge sits at offset
 * and whose right edge is limited by the progress. setProgress redraws at once; the color and
 * maximum setters take effect at the next draw.
 */
package smart.booster.antivirus.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import smart.booster.antivirus.resources.StyleableAttributes;
import smart.booster.antivirus.monitor.DimenUtil;

public class PowerBoostProgressBar extends View {

    private float maxProgress = 100;
    private float progress = 50;
    private int alertColor = Color.argb(120, 230, 30, 35);
    private int progressColor = Color.rgb(26, 79, 178);
    private float strokeWidth = 4;
    private float offset = 0;


    public PowerBoostProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray arr = getContext().obtainStyledAttributes(attrs, StyleableAttributes.CircleProgressBar);
        arr.recycle();

        offset = -DimenUtil.dpToPx(32, getContext().getResources());
    }

    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        float h = this.getHeight();
        float w = this.getWidth();

        RectF rect = new RectF(0, 0, h, w);
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(android.R.color.transparent));
        canvas.drawRoundRect(rect, DimenUtil.dpToPx(8, getContext().getResources()), DimenUtil.dpToPx(8, getContext().getResources()), paint);

        Paint p = new Paint();

        p.setColor(progressColor);
        // The fill's top is (max - progress) * h / max, so h 200, progress 50 and max 100 fill
        // from y 100 to the bottom.
        canvas.drawRect(new RectF(0, (maxProgress - progress) * h / maxProgress, w, h), p);

        float moveLength = DimenUtil.dpToPx(32, getContext().getResources());
        float startX = offset;
        float endX = startX + moveLength;
        // The band's right end is capped at h * progress / max; with offset -32 dp the band spans
        // -32 dp to 0 unless the cap is lower.
        if (endX >= h * progress / maxProgress) {
            endX = h * progress / maxProgress;
        }

        LinearGradient shader = new LinearGradient(startX, w, endX, w,
                Color.argb(0, 255, 255, 255),
                Color.argb(102, 255, 255, 255),
                Shader.TileMode.CLAMP);
        Paint sp = new Paint();
        sp.setShader(shader);

        canvas.drawRect(new RectF(startX, 0, endX, w), sp);

    }

    public void setProgressColor(int color) {
        progressColor = color;
    }


    public float getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(float maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setProgress(float progress) {
        // Values above maxProgress are ignored and the previous progress is kept.
        if (progress <= maxProgress) {
            this.progress = progress;
            invalidate();
        }
    }

    public float getProgress() {
        return progress;
    }

}
