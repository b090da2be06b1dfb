// Stand-in for the app-lock library's pattern image maker (not served): draws a pattern into a PNG file.
package thirdparty.locker.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import thirdparty.locker.view.PatternView;

public class EmailImageCreator {

    /**
     * Draws the 3x3 grid and the pattern (PatternView's encoding) on a sizePx square and writes it
     * to the cache dir. Returns the file's path; the file is missing when it could not be written.
     */
    public static String createImageForEmail(Context context, char[] pattern, int sizePx) {
        Bitmap bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        PatternView.drawPattern(canvas, sizePx, sizePx, 3, new String(pattern), Color.WHITE);
        File file = new File(context.getCacheDir(), "pattern.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            file.delete();
        }
        return file.getAbsolutePath();
    }
}
