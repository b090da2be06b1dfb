package smart.booster.antivirus.monitor;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.manager.PrefsHelper;

/**
 * The language chosen in the settings ("lion_language"; "DEFAULT" or missing follows the device).
 */
public class LocaleUtil {
    private static final LocaleUtil instance = new LocaleUtil();

    public static LocaleUtil get() {
        return instance;
    }

    /**
     * Language code such as "en", "zh" or "tr".
     */
    public String getLanguage() {
        String language = PrefsHelper.getString("lion_language", "DEFAULT");
        if (StringUtils.isEmpty(language) || language.equals("DEFAULT")) {
            return Locale.getDefault().getLanguage();
        }
        return language;
    }

    public void saveLanguage(String code) {
        PrefsHelper.setString("lion_language", code);
    }

    /**
     * Applies the saved language to the application's resources.
     */
    public void refreshLanguage() {
        updateLocaleIfNeed(ApplicationEx.getInstance());
    }

    /**
     * Switches the context's resources to the chosen language when they use another one, so
     * strings read through them (ResourceUtil, notifications) come out in that language.
     */
    public static void updateLocaleIfNeed(Context context) {
        String language = get().getLanguage();
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        if (conf.locale == null || !language.equals(conf.locale.getLanguage())) {
            conf.locale = new Locale(language);
            res.updateConfiguration(conf, res.getDisplayMetrics());
        }
    }
}
