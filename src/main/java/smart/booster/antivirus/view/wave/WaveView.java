/*
 * Draws a liquid level with two sine waves and animates them by advancing one shared phase on the
 * view's message queue. setProgress clamps the level and redraws, and onDraw paints the
 * translucent back wave first with the front wave over it. onVisibleChanged posts moveTask, which
 * moves the phase and reposts itself every frame while moving is true; detaching from the window
 * stops it.
 */
package smart.booster.antivirus.view.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Liquid filled to a level of 0 to 100, with a front and a back sine wave. The waves move
 * sideways only while onVisibleChanged(View.VISIBLE) is in force.
 */
public class WaveView extends View {
    /**
     * 16 ms per frame is about 60 frames per second.
     */
    private static final long FRAME_DELAY = 16;

    private int progress = 50;
    private int aboveWaveColor = 0xFF17E269;
    private int belowWaveColor = 0x3217E269;
    private float phase = 0;
    private boolean moving = false;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private final Runnable moveTask = new Runnable() {
        @Override
        public void run() {
            // At 0.08 rad per frame, one full period (about 6.28 rad) passes in about 79 frames,
            // roughly 1.3 s.
            phase += 0.08f;
            invalidate();
            if (moving) {
                postDelayed(this, FRAME_DELAY);
            }
        }
    };

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The amplitude is 8 dp, so at density 2 the crests rise and fall by 16 px.
        float amplitude = 8 * getResources().getDisplayMetrics().density;
        // The back wave is drawn half a wave ahead, so the two crests never line up.
        drawWave(canvas, belowWaveColor, amplitude, phase + (float) Math.PI);
        drawWave(canvas, aboveWaveColor, amplitude, phase);
    }

    private void drawWave(Canvas canvas, int color, float amplitude, float wavePhase) {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        // The level is measured from the top: progress 75 on a height of 200 gives 50, so the
        // lower three quarters are filled.
        float level = h * (100 - progress) / 100f;
        path.reset();
        path.moveTo(0, h);
        // One full sine period spans the width, sampled every 4 px; the final lineTo to (w, h)
        // covers any last gap when w is not a multiple of 4.
        for (int x = 0; x <= w; x += 4) {
            path.lineTo(x, level + amplitude * (float) Math.sin(2 * Math.PI * x / w + wavePhase));
        }
        path.lineTo(w, h);
        path.close();
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setAboveWaveColor(int color) {
        aboveWaveColor = color;
        invalidate();
    }

    public void setBelowWaveColor(int color) {
        belowWaveColor = color;
        invalidate();
    }

    /**
     * View.VISIBLE starts the wave motion; any other value stops it.
     */
    public void onVisibleChanged(int visibility) {
        // Removing the task first keeps at most one pending, so repeated VISIBLE calls do not
        // speed up the motion.
        removeCallbacks(moveTask);
        moving = visibility == View.VISIBLE;
        if (moving) {
            post(moveTask);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the flag also stops a task that is already running from posting itself again.
        moving = false;
        removeCallbacks(moveTask);
    }
}
