// Stand-in for the app-lock library's number pad (not served): digits 0-9, back and OK buttons.
package thirdparty.locker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class PasswordView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    public interface PasswordListener {
        void onStart();

        /**
         * After each digit, with the whole entry so far.
         */
        void onNumberButton(String password);

        void onOkButton();

        void onOkButtonLong();

        /**
         * After one digit was deleted.
         */
        void onBackButton();

        /**
         * After the entry was cleared.
         */
        void onBackButtonLong();
    }

    private final List<Button> buttons = new ArrayList<>();
    private final LinearLayout lastRow;
    private final Button backButton;
    private final Button okButton;
    private PasswordListener listener;
    private String password = "";
    private boolean tactileFeedbackEnabled;

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = null;
        for (int i = 1; i <= 9; i++) {
            if (i % 3 == 1) {
                row = addRow();
            }
            addButton(row, String.valueOf(i));
        }
        lastRow = addRow();
        backButton = addButton(lastRow, "\u232B");
        addButton(lastRow, "0");
        okButton = addButton(lastRow, "OK");
    }

    private LinearLayout addRow() {
        LinearLayout row = new LinearLayout(getContext());
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
        return row;
    }

    private Button addButton(LinearLayout row, String text) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(this);
        button.setOnLongClickListener(this);
        row.addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        buttons.add(button);
        return button;
    }

    public void setButtonTextColors(int colorRes) {
        for (Button button : buttons) {
            button.setTextColor(getResources().getColor(colorRes));
        }
    }

    public void setButtonBackgrounds(int colorRes) {
        for (Button button : buttons) {
            button.setBackgroundResource(colorRes);
        }
    }

    public void setBackSpaceButtonBackground(int drawableRes) {
        backButton.setBackgroundResource(drawableRes);
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedbackEnabled = enabled;
    }

    /**
     * true puts OK on the left and back on the right.
     */
    public void setSwitchButtons(boolean switchButtons) {
        lastRow.removeView(backButton);
        lastRow.removeView(okButton);
        lastRow.addView(switchButtons ? okButton : backButton, 0);
        lastRow.addView(switchButtons ? backButton : okButton);
    }

    public void setListener(PasswordListener listener) {
        this.listener = listener;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public void clearPassword() {
        password = "";
    }

    @Override
    public void onClick(View v) {
        if (tactileFeedbackEnabled) {
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        if (v == backButton) {
            if (!password.isEmpty()) {
                password = password.substring(0, password.length() - 1);
            }
            listener.onBackButton();
        } else if (v == okButton) {
            listener.onOkButton();
        } else {
            if (password.isEmpty()) {
                listener.onStart();
            }
            password += ((Button) v).getText();
            listener.onNumberButton(password);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v == backButton) {
            password = "";
            listener.onBackButtonLong();
            return true;
        } else if (v == okButton) {
            listener.onOkButtonLong();
            return true;
        }
        return false;
    }
}
