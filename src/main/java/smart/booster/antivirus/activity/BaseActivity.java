/*
 * Serves as the shared base for the app's activities. On creation it stores the theme's background
 * colour in preferences, starts an analytics session and applies the saved language choice to the
 * app's resources. One second later it logs the "parent_type" extra of the launching intent.
 * onDestroy ends the timed event for that same extra and closes the session, so the two callbacks
 * pair up on one key. It also offers helpers for binding clicks, setting a title view and reading
 * intent extras.
 */
package smart.booster.antivirus.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import smart.booster.antivirus.R;
import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.util.Logger;
import smart.booster.antivirus.util.RetentionReporter;
import smart.booster.antivirus.util.StackTraceUtil;
import smart.booster.antivirus.manager.FontHelper;
import smart.booster.antivirus.manager.PrefsHelper;
import smart.booster.antivirus.monitor.Analytics;
import smart.booster.antivirus.monitor.StringUtils;
import smart.booster.antivirus.thread.TaskScheduler;

public class BaseActivity extends Activity {
    /**
     * Set from the static singleton when the activity object is built, so it is whatever
     * ApplicationEx.onCreate stored by then.
     */
    ApplicationEx application;

    public BaseActivity() {
        application = ApplicationEx.getInstance();
    }

    /**
     * "DEFAULT" maps to the system language. Each listed code becomes a Locale of that code, so a
     * stored "ja" leads to applyLocale(new Locale("ja")). Any other stored value, such as "xx",
     * leaves the configuration untouched. Exceptions are only logged, so a bad preference cannot
     * abort onCreate.
     */
    private void applyLanguagePreference() {
        try {
            String defaultLanguage = Locale.getDefault().getLanguage();
            String settingsLanguage = PrefsHelper.getString("lion_language", "DEFAULT");
            if(settingsLanguage.equals("DEFAULT")) {
                Locale locale = new Locale(defaultLanguage);
                applyLocale(locale);

            } else if (settingsLanguage.equals("en")) {
                applyLocale(new Locale("en"));

            } else if (settingsLanguage.equals("zh")) {
                applyLocale(new Locale("zh"));

            } else if (settingsLanguage.equals("ar")) {
                applyLocale(new Locale("ar"));

            } else if (settingsLanguage.equals("de")) {
                applyLocale(new Locale("de"));

            } else if (settingsLanguage.equals("es")) {
                applyLocale(new Locale("es"));

            } else if (settingsLanguage.equals("fr")) {
                applyLocale(new Locale("fr"));

            } else if (settingsLanguage.equals("hi")) {
                applyLocale(new Locale("hi"));

            } else if (settingsLanguage.equals("in")) {
                applyLocale(new Locale("in"));

            } else if (settingsLanguage.equals("it")) {
                applyLocale(new Locale("it"));

            } else if (settingsLanguage.equals("ja")) {
                applyLocale(new Locale("ja"));

            } else if (settingsLanguage.equals("ko")) {
                applyLocale(new Locale("ko"));

            } else if (settingsLanguage.equals("pt")) {
                applyLocale(new Locale("pt"));

            } else if (settingsLanguage.equals("ru")) {
                applyLocale(new Locale("ru"));

            } else if (settingsLanguage.equals("th")) {
                applyLocale(new Locale("th"));

            } else if (settingsLanguage.equals("tr")) {
                applyLocale(new Locale("tr"));

            } else if (settingsLanguage.equals("vi")) {
                applyLocale(new Locale("vi"));

            }
        }  catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Changes the Configuration object held by the Resources, then pushes it back with the current
     * display metrics so that only the locale changes.
     */
    private void applyLocale(Locale locale) {
        Configuration conf = getResources().getConfiguration();
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);
    }

    /**
     * Takes a View so it fits the public void method(View) shape that a layout's android:onClick
     * attribute needs.
     */
    public void doBack(View view){
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        TypedValue value = new TypedValue();
        // With resolveRefs set to true, value.data holds the final resolved value of the
        // background attribute, which is then saved under the "color" key.
        getTheme().resolveAttribute(R.attr.background, value, true);
        PrefsHelper.setInt("color", value.data);
        Analytics.onStartSession(BaseActivity.this);
        // Runs inside onCreate, so views inflated after super.onCreate returns use the chosen
        // locale.
        applyLanguagePreference();

        // Delays the caller logging by 1000 ms. logActivity is protected, so subclasses can change
        // what gets logged.
        TaskScheduler.schedule(1000L, new Runnable() {
            @Override
            public void run() {
                logActivity();
            }
        });

        RetentionReporter.reportActivity();
        RetentionReporter.reportRetention();

        Logger.d("memory_detect", getClass().getName() + "-" + StackTraceUtil._FUNC_());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only asks the runtime for a collection; nothing here waits for it.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reads the same extra that logActivity logged; a missing or empty value skips the end
        // event.
        String parentType = getIntent().getStringExtra("parent_type");
        if(!StringUtils.isEmpty(parentType)) {
            Analytics.endTimedEvent(parentType);
        }
        Analytics.onEndSession(BaseActivity.this);
        Logger.d("memory_detect", getClass().getName()+"-"+StackTraceUtil._FUNC_());
    }

    /**
     * Logs under the same "memory_detect" tag as onCreate and onDestroy, so the three entries show
     * whether an instance was ever collected.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Logger.d("memory_detect", getClass().getName()+"-"+StackTraceUtil._FUNC_());
    }

    /**
     * findViewById returns null for an id that is not in the current layout, and the next line
     * would then throw NullPointerException.
     */
    public final void bindClick(int viewId, View.OnClickListener onClickListener) {
        View view = findViewById(viewId);
        view.setOnClickListener(onClickListener);
    }

    public final void bindClicks(int[] viewIds, View.OnClickListener onClickListener) {
        for (int id: viewIds) {
            bindClick(id, onClickListener);
        }
    }

    protected void logActivity() {
        String parentType = getIntent().getStringExtra("parent_type");
        if(!StringUtils.isEmpty(parentType)) {
            Analytics.logEvent(parentType, true);
        }
    }

    /**
     * Any exception is swallowed, so a screen without tv_title just keeps no title.
     */
    protected void setPageTitle(int res) {
        try {
            findViewById(TextView.class, R.id.tv_title).setText(res);
            FontHelper.setFontType(findViewById(TextView.class, R.id.tv_title));
        } catch (Exception e)  {}
    }

    /**
     * Returns false whenever the extra is missing, even if parentType is null too.
     */
    protected boolean callerTypeEquals(String parentType) {
        return getIntent().getStringExtra("parent_type") != null && getIntent().getStringExtra("parent_type").equals(parentType);
    }

    protected boolean shouldBackToMain() {
        return getIntent().getBooleanExtra("back_to_main", false);
    }

    /**
     * The cast is unchecked, so a wrong class fails with ClassCastException at the caller's
     * assignment, not here. It returns null when the id is not found.
     */
    protected <T extends View> T findViewById(Class<T> clazz, int id) {
        View view = findViewById(id);
        if(view == null) {
            return null;
        }
        return (T)view;
    }
}
