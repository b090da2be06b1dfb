/*
 * Runs one password entry at a time on the activity's panel, with mode, kind and firstEntry as its
 * state. showPasswordView sets that state and inflates the digit or pattern view; the views'
 * callbacks pass a finished entry to onEntry, which either checks it against LockerSettings or
 * collects it twice and saves it. Input callbacks and clearEntry use the inflated view, so they
 * rely on showPasswordView having run first. On success the panel is hidden before the listener is
 * told.
 */
package smart.booster.antivirus.locker;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import smart.booster.antivirus.R;
import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.model.holder.LockerSettingsChangedEvent;
import smart.booster.antivirus.model.holder.MonitorRefreshEvent;
import thirdparty.locker.util.LockerPreferences;
import thirdparty.locker.util.LockerSettings;
import thirdparty.locker.view.PasswordDotText;
import thirdparty.locker.view.PasswordView;
import thirdparty.locker.view.PatternView;

/**
 * Drives the password panel of ChildLockerActivity (layout_password_panel). LOG_IN checks the
 * stored PIN or pattern; SET_PASSWORD and CHANGE_PASSWORD take a new one twice, then store it.
 * The listener hears onPasswordViewHide once the entry was accepted.
 */
public class AppLockUtil implements PasswordView.PasswordListener, PatternView.PatternListener {

    public enum PasswordMode {
        LOG_IN,
        SET_PASSWORD,
        CHANGE_PASSWORD
    }

    /**
     * Stored in LockerSettings.lockMode as 1 for DIGITS4 and 2 for PATTERN; 0 means no password is
     * set.
     */
    public enum LockTypeKind {
        DIGITS4,
        PATTERN
    }

    public interface OnPasswordViewListener {
        void onPasswordViewHide();
    }

    /**
     * Input kind used to set or change the password. Starts as the stored kind.
     */
    public static LockTypeKind currentLockType = 2 == new LockerSettings(ApplicationEx.getInstance()).lockMode
            ? LockTypeKind.PATTERN : LockTypeKind.DIGITS4;
    public static boolean keyboardPending;

    private Activity activity;
    private OnPasswordViewListener listener;
    /**
     * null while the panel is hidden.
     */
    private PasswordMode mode;
    /**
     * Fixed by showPasswordView; it decides which view is inflated and which stored value a login
     * entry is compared with.
     */
    private LockTypeKind kind;
    /**
     * First entry of a new password, null until given.
     */
    private String firstEntry;
    /**
     * Only the view that matches kind belongs to the panel on screen; the other field may still
     * point at a view removed earlier.
     */
    private PasswordView passwordView;
    private PatternView patternView;

    public AppLockUtil(Activity activity, OnPasswordViewListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public static boolean isPasswordStored(Context context) {
        // True for either stored kind, 1 or 2.
        return new LockerSettings(context).lockMode != 0;
    }

    public static void resetUnLockTime() {
        LockerPreferences preferences = new LockerPreferences(ApplicationEx.getInstance());
        // Writes 0 under the unlock-time key and applies it without blocking.
        preferences.put(R.string.pref_key_powerclean_unlocktime, 0);
        preferences.apply();
    }

    public PasswordMode currentMode() {
        return mode;
    }

    /**
     * Shows the panel in the given mode, replacing the one on screen. Returns true.
     */
    public boolean showPasswordView(PasswordMode mode) {
        this.mode = mode;
        // Clearing it means that reopening the panel, even mid-confirmation, asks for the first
        // entry again.
        firstEntry = null;
        if (PasswordMode.LOG_IN == mode) {
            // Login uses the stored kind so it compares against what was saved; set and change
            // modes use currentLockType instead.
            kind = 2 == new LockerSettings(activity).lockMode ? LockTypeKind.PATTERN : LockTypeKind.DIGITS4;
        } else {
            kind = currentLockType;
        }
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.lock_lionlockview);
        // Only one input view is kept in the container, so switching kind cannot leave both on
        // screen.
        container.removeAllViews();
        if (LockTypeKind.DIGITS4 == kind) {
            activity.getLayoutInflater().inflate(R.layout.view_lock_number, container, true);
            passwordView = (PasswordView) container.findViewById(R.id.passwordView);
            passwordView.setListener(this);
        } else {
            activity.getLayoutInflater().inflate(R.layout.view_lock_pattern_applock, container, true);
            patternView = (PatternView) container.findViewById(R.id.passwordPatternView);
            // A 3 by 3 grid.
            patternView.setSize(3);
            patternView.setOnPatternListener(this);
        }
        activity.findViewById(R.id.tv_password).setVisibility(LockTypeKind.DIGITS4 == kind ? View.VISIBLE : View.GONE);
        showTips(PasswordMode.LOG_IN == mode ? R.string.locker_enter_password : R.string.locker_set_password);
        // Runs after inflation, since it clears the view that was just created for this kind.
        clearEntry();
        activity.findViewById(R.id.layout_password_panel).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.img_right_titile).setVisibility(View.GONE);
        // The input switch is hidden during login, so the kind of a login entry cannot change.
        activity.findViewById(R.id.switch_input_panel_ripple).setVisibility(PasswordMode.LOG_IN == mode ? View.GONE : View.VISIBLE);
        return true;
    }

    public void hidePasswordView() {
        // A null mode tells currentMode callers the panel is closed.
        mode = null;
        ((ViewGroup) activity.findViewById(R.id.lock_lionlockview)).removeAllViews();
        activity.findViewById(R.id.layout_password_panel).setVisibility(View.GONE);
        activity.findViewById(R.id.img_right_titile).setVisibility(View.VISIBLE);
    }

    private void showTips(int textRes) {
        ((TextView) activity.findViewById(R.id.tv_password_tips)).setText(textRes);
    }

    private void clearEntry() {
        if (LockTypeKind.DIGITS4 == kind) {
            passwordView.clearPassword();
            ((PasswordDotText) activity.findViewById(R.id.tv_password)).setText("");
        } else {
            patternView.clearPattern();
        }
    }

    private void onEntry(String entry) {
        if (PasswordMode.LOG_IN == mode) {
            LockerSettings settings = new LockerSettings(activity);
            // Compares against settings.password for digits and settings.pattern for a pattern,
            // e.g. "1234" must equal the stored PIN exactly.
            if (entry.equals(LockTypeKind.DIGITS4 == kind ? settings.password : settings.pattern)) {
                hidePasswordView();
                listener.onPasswordViewHide();
            } else {
                Toast.makeText(activity, R.string.locker_invalid_password, Toast.LENGTH_SHORT).show();
                // A wrong login stays in LOG_IN with a cleared entry, so the user can retry
                // without limit.
                clearEntry();
            }
        } else if (firstEntry == null) {
            firstEntry = entry;
            showTips(R.string.locker_confirm_password);
            clearEntry();
        } else if (firstEntry.equals(entry)) {
            // Stored in clear: the recovery mail sends it back to the user.
            LockerSettings settings = new LockerSettings(activity);
            // Only the field for the chosen kind is written; the other stored value is left as it
            // was.
            if (LockTypeKind.DIGITS4 == kind) {
                settings.lockMode = 1;
                settings.password = entry;
            } else {
                settings.lockMode = 2;
                settings.pattern = entry;
            }
            settings.save();
            // Posted after save, so subscribers reading LockerSettings see the new password.
            EventBus.getDefault().post(new LockerSettingsChangedEvent());
            EventBus.getDefault().post(new MonitorRefreshEvent());
            hidePasswordView();
            listener.onPasswordViewHide();
        } else {
            // A mismatch restarts from the first entry: "1234" then "1243" shows the toast and
            // asks for a new password.
            firstEntry = null;
            Toast.makeText(activity, R.string.locker_password_mismatch, Toast.LENGTH_SHORT).show();
            showTips(R.string.locker_set_password);
            clearEntry();
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onNumberButton(String password) {
        ((PasswordDotText) activity.findViewById(R.id.tv_password)).setText(password);
        // The entry counts only at the fourth digit; "123" just updates the dots.
        if (password.length() == 4) {
            onEntry(password);
        }
    }

    @Override
    public void onOkButton() {
    }

    @Override
    public void onOkButtonLong() {
    }

    @Override
    public void onBackButton() {
        ((PasswordDotText) activity.findViewById(R.id.tv_password)).setText(passwordView.getPassword());
    }

    @Override
    public void onBackButtonLong() {
        ((PasswordDotText) activity.findViewById(R.id.tv_password)).setText(passwordView.getPassword());
    }

    @Override
    public void onPatternStart() {
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternCellAdded() {
    }

    @Override
    public void onPatternDetected() {
        // The pattern string is passed on as is, both for login comparison and for storage.
        onEntry(patternView.getPatternString());
    }
}
