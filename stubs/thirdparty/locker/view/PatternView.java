// Stand-in for the app-lock library's pattern view (not served): a size x size grid drawn by touch.
package thirdparty.locker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The pattern is one char per cell in visit order: '1' + row * size + column ('1'..'9' on 3x3).
 */
public class PatternView extends View {

    public enum PatternDisplayMode {
        Correct,
        Wrong
    }

    public interface PatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded();

        void onPatternDetected();
    }

    private int size = 3;
    private final StringBuilder pattern = new StringBuilder();
    private PatternListener listener;
    private PatternDisplayMode displayMode = PatternDisplayMode.Correct;
    private boolean inputEnabled = true;
    private boolean drawing;
    private float touchX;
    private float touchY;

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSize(int size) {
        this.size = size;
        clearPattern();
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    public void clearPattern() {
        pattern.setLength(0);
        drawing = false;
        displayMode = PatternDisplayMode.Correct;
        invalidate();
        if (listener != null) {
            listener.onPatternCleared();
        }
    }

    public String getPatternString() {
        return pattern.toString();
    }

    public void disableInput() {
        inputEnabled = false;
    }

    public void enableInput() {
        inputEnabled = true;
    }

    public void setDisplayMode(PatternDisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pattern.setLength(0);
                displayMode = PatternDisplayMode.Correct;
                drawing = true;
                if (listener != null) {
                    listener.onPatternStart();
                }
                // the first cell may be under the finger already
            case MotionEvent.ACTION_MOVE:
                char cell = cellAt(touchX, touchY);
                if (cell != 0 && pattern.indexOf(String.valueOf(cell)) < 0) {
                    pattern.append(cell);
                    if (listener != null) {
                        listener.onPatternCellAdded();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                if (pattern.length() > 0 && listener != null) {
                    listener.onPatternDetected();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    // The cell whose dot is within a third of a cell of (x, y), or 0.
    private char cellAt(float x, float y) {
        float cellWidth = (float) getWidth() / size;
        float cellHeight = (float) getHeight() / size;
        int column = (int) (x / cellWidth);
        int row = (int) (y / cellHeight);
        if (column < 0 || row < 0 || column >= size || row >= size) {
            return 0;
        }
        float dx = x - (column + 0.5f) * cellWidth;
        float dy = y - (row + 0.5f) * cellHeight;
        float radius = Math.min(cellWidth, cellHeight) / 3;
        return dx * dx + dy * dy <= radius * radius ? (char) ('1' + row * size + column) : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = displayMode == PatternDisplayMode.Wrong ? Color.RED : Color.WHITE;
        drawPattern(canvas, getWidth(), getHeight(), size, pattern.toString(), color);
        if (drawing && pattern.length() > 0) {
            int last = pattern.charAt(pattern.length() - 1) - '1';
            float cellWidth = (float) getWidth() / size;
            float cellHeight = (float) getHeight() / size;
            canvas.drawLine((last % size + 0.5f) * cellWidth, (last / size + 0.5f) * cellHeight,
                    touchX, touchY, linePaint(color, Math.min(cellWidth, cellHeight)));
        }
    }

    /**
     * Draws the grid's dots, rings on the visited cells and the lines between them.
     */
    public static void drawPattern(Canvas canvas, int width, int height, int size, String pattern, int color) {
        float cellWidth = (float) width / size;
        float cellHeight = (float) height / size;
        float cell = Math.min(cellWidth, cellHeight);
        Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(color);
        Paint ringPaint = linePaint(color, cell);
        for (int i = 0; i < size * size; i++) {
            float cx = (i % size + 0.5f) * cellWidth;
            float cy = (i / size + 0.5f) * cellHeight;
            canvas.drawCircle(cx, cy, cell / 12, dotPaint);
            if (pattern.indexOf('1' + i) >= 0) {
                canvas.drawCircle(cx, cy, cell / 4, ringPaint);
            }
        }
        for (int i = 1; i < pattern.length(); i++) {
            int from = pattern.charAt(i - 1) - '1';
            int to = pattern.charAt(i) - '1';
            canvas.drawLine((from % size + 0.5f) * cellWidth, (from / size + 0.5f) * cellHeight,
                    (to % size + 0.5f) * cellWidth, (to / size + 0.5f) * cellHeight, ringPaint);
        }
    }

    private static Paint linePaint(int color, float cell) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(cell / 20);
        return paint;
    }
}
