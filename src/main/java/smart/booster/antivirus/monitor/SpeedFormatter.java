/*
 * Turns byte counts and durations into per-second speed text, using the size formatting in
 * FormatUtils with "/s" appended, either as a plain string or as a styled string with a coloured
 * unit.
 */
package smart.booster.antivirus.monitor;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import smart.booster.antivirus.app.ApplicationEx;

public class SpeedFormatter
{

    /**
     * Treats pvDuration as milliseconds. For example, 5000 bytes over 2000 ms gives 1000*5000/2000
     * = 2500 B/s. A zero duration gives 0 instead of dividing by zero.
     */
    public static long bytesPerSecondSpeed(long pvReceived, long pvDuration) {
		return pvDuration != 0 ? 1000 * pvReceived / pvDuration : 0;
	}

	public static String speedToString(long pvSizeInByte) {
		return FormatUtils.formatFileSize(ApplicationEx.getInstance().getApplicationContext(), pvSizeInByte, "0B") + "/s";
	}

    public static String speedToStringCeil(long pvSizeInByte)
    {
        return FormatUtils.formatSizeByteNoPoint(ApplicationEx.getInstance().getApplicationContext(), pvSizeInByte, true) + "/s";
    }

    public static SpannableStringBuilder speedToStringForColor(long pvSizeInByte, final int colorRes)
    {
        final Context context = ApplicationEx.getInstance().getApplicationContext();
        // Index 0 of the returned array is shown first, followed by a space, and index 1 gets "/s"
        // and the colour.
        final String[] speedStr = FormatUtils.formatSizeByteToArray(context, pvSizeInByte, true);

        SpannableStringBuilder spanBuilder= new SpannableStringBuilder();

        speedStr[1] = speedStr[1]+"/s";
        SpannableString speed = new SpannableString(speedStr[1]);
        // Used only for updateDrawState, which colours the text and removes the underline that a
        // ClickableSpan would otherwise draw; onClick does nothing.
        final ClickableSpan speedSpan = new ClickableSpan()
        {
            @Override
            public void onClick(View widget)
            {
            }

            @Override
            public void updateDrawState(TextPaint ds)
            {
                ds.setColor(context.getResources().getColor(colorRes));
                ds.setUnderlineText(false);
            }
        };
        // SPAN_EXCLUSIVE_INCLUSIVE also colours any text appended right after the span.
        speed.setSpan(speedSpan, 0, speed.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spanBuilder.append(speedStr[0]+" ").append(speed);
        return spanBuilder;
    }

}
