// Stand-in for the app-lock library's password text (not served): shows one dot per character.
package thirdparty.locker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class PasswordDotText extends TextView {

    public PasswordDotText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; text != null && i < text.length(); i++) {
            dots.append('\u25CF');
        }
        super.setText(dots, type);
    }
}
