/*
 * Holds remote ad and feature switches in atomic flags, plus a language list, all seeded with
 * defaults. They are then overwritten from the config JSON cached by ServerConfigDao or, when
 * nothing is cached, fetched from the server. fetchConfigFromServer throttles by
 * config_update_last_time and updateIntervalMs and runs the request on TaskScheduler. On success
 * it applies the JSON, records the time and replaces the cached copy. applyConfigJson sets the
 * switches from the "data" object and posts ServerConfigUpdatedEvent so listeners can read the
 * getters again.
 */
package smart.booster.antivirus.manager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;
import smart.booster.antivirus.util.Logger;
import smart.booster.antivirus.model.dao.ServerConfigDao;
import smart.booster.antivirus.model.holder.ServerConfigUpdatedEvent;
import smart.booster.antivirus.model.pojo.ServerConfigInfo;
import smart.booster.antivirus.monitor.JsonUtil;
import smart.booster.antivirus.monitor.ServerConfigUtil;
import smart.booster.antivirus.thread.TaskScheduler;

public class ServerConfigManager {
    private static ServerConfigManager instance = null;

    private AtomicBoolean chargingPageScreenOnRefresh;
    private AtomicBoolean featureCardAdEnabled;
    private AtomicBoolean mainCleanAdEnabled;
    private AtomicBoolean mainBoostAdEnabled;
    private AtomicBoolean mainSecurityAdEnabled;
    private AtomicBoolean googleRateEnabled;
    private AtomicBoolean splashAdEnabled;
    /**
     * Guarded by its own monitor. Readers get a copy from getGoogleRateLanguageList instead of the
     * live list.
     */
    private ArrayList<String> googleRateLanguages;
    /**
     * Minimum gap between fetches. A positive update_interval, in hours, from the config replaces
     * it.
     */
    private long updateIntervalMs = 2 * 3600 * 1000L;//default 2h

    private ServerConfigManager() {

        googleRateEnabled = new AtomicBoolean(true);//default enable
        chargingPageScreenOnRefresh = new AtomicBoolean(false);//default disable
        splashAdEnabled = new AtomicBoolean(true);//default enable
        featureCardAdEnabled = new AtomicBoolean(true);//default enable
        mainCleanAdEnabled = new AtomicBoolean(true);//default enable
        mainBoostAdEnabled = new AtomicBoolean(true);//default enable
        mainSecurityAdEnabled = new AtomicBoolean(true);//default enable
        googleRateLanguages = new ArrayList<String>();

        // Runs after every flag and the list exist, because a cached JSON or a fetch callback may
        // set them.
        loadConfiguration();

    }

    /**
     * The instance is created under the class lock. Because the constructor reads the cache, the
     * first call may start a network fetch.
     */
    public static ServerConfigManager getInstance() {
        if (null == instance) {
            synchronized (ServerConfigManager.class) {
                if (null == instance) {
                    instance = new ServerConfigManager();
                }
            }
        }

        return instance;
    }

    public List<String> getGoogleRateLanguageList() {
        synchronized (googleRateLanguages) {
            // The clone is taken under the lock, so callers can iterate it while an update clears
            // and refills the list.
            return (List<String>) googleRateLanguages.clone();
        }
    }

    public boolean isGoogleRateEnable() {
        return googleRateEnabled.get();
    }

    public boolean isFeatureCardAdEnable() {
        return featureCardAdEnabled.get();
    }

    public boolean isSplashAdEnable() {
        return splashAdEnabled.get();
    }

    public boolean isMainCleanAdEnable() {
        return mainCleanAdEnabled.get();
    }

    public boolean isMainBoostAdEnable() {
        return mainBoostAdEnabled.get();
    }

    public boolean isMainSecurityAdEnable() {
        return mainSecurityAdEnabled.get();
    }

    /**
     * Goes through the same interval check, so calls within the interval do nothing.
     */
    public void tryRefreshServerConfig() {
        fetchConfigFromServer();
    }

    private void loadConfiguration() {
        List<ServerConfigInfo> configs = ServerConfigDao.getConfiguration();

        // Only the first cached row is applied. A null or empty result triggers a fetch instead.
        if (null == configs || configs.size() == 0) {
            fetchConfigFromServer();
        } else {
            applyConfigJson(configs.get(0).dataJson);
        }
    }

    private void fetchConfigFromServer() {
        // With the default 2 h, a call 90 minutes after the last success returns at once. The time
        // is written only on success, so after a failure the next call tries again.
        if (System.currentTimeMillis() - PrefsHelper.getLong("config_update_last_time", 0) < updateIntervalMs) {
            return;
        }

        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                ServerConfigUtil.sendUpdateRequestPost(new ServerConfigUtil.DataCallback() {

                    @Override
                    public void onDataUpdated(boolean serviceError, String jsonText) {
                        if (serviceError) {
                            Logger.d("ServerConfigManager", "getConfigFromServer fail");
                        } else {
                            Logger.d("ServerConfigManager", "getConfigFromServer Suc");
                            applyConfigJson(jsonText);
                            PrefsHelper.setLong("config_update_last_time", System.currentTimeMillis());
                            // The old row is removed before the new text is saved, so the cache
                            // holds only this response.
                            ServerConfigDao.removeConfigurationInfo();
                            ServerConfigDao.saveConfiguration(jsonText);
                        }
                    }

                });
            }
        });
    }

    private void applyConfigJson(String jsonText) {
        JSONObject allConfig;
        try {
            // A JSONException, such as a missing "data" object, stops the remaining updates and
            // skips the event. Values set earlier in this call keep their new values.
            allConfig = new JSONObject(jsonText);
            JSONObject dataObj = allConfig.getJSONObject("data");
            JSONObject googleRateObj = JsonUtil.getJSONObject(dataObj, "google_play_rate", null);
            if (null != googleRateObj) {
                JSONArray langObj = JsonUtil.getJSONArray(googleRateObj, "lang", new JSONArray());
                // The language list is replaced only when "google_play_rate" is present; otherwise
                // the previous list stays. Without "lang" it is emptied.
                synchronized (googleRateLanguages) {
                    googleRateLanguages.clear();
                    for (int i = 0; i < langObj.length(); ++i) {
                        googleRateLanguages.add(langObj.getString(i));
                    }
                }
                // A missing "enable" reads as 1, so the flag stays on.
                googleRateEnabled.set(JsonUtil.getInt(googleRateObj, "enable", 1) == 1);
            }

            int updateHours = JsonUtil.getInt(dataObj, "update_interval", 2);
            // Zero or negative hours keep the current interval. The hours are multiplied as long,
            // so 6 gives 21,600,000 ms.
            if (updateHours > 0) {
                updateIntervalMs = updateHours * 3600L * 1000L;
            }

            // This key defaults to off, while every ad flag below defaults to on when its key is
            // absent.
            chargingPageScreenOnRefresh.set(JsonUtil.getInt(dataObj, "charging_page_screen_on_refresh", 0) == 1);

            splashAdEnabled.set(JsonUtil.getInt(dataObj, "splash_page_advertisement", 1) == 1);
            featureCardAdEnabled.set(JsonUtil.getInt(dataObj, "feature_card_ad", 1) == 1);
            mainCleanAdEnabled.set(JsonUtil.getInt(dataObj, "main_clean_ad", 1) == 1);
            mainBoostAdEnabled.set(JsonUtil.getInt(dataObj, "main_boost_ad", 1) == 1);
            mainSecurityAdEnabled.set(JsonUtil.getInt(dataObj, "main_security_ad", 1) == 1);

            // Reached only when nothing above threw.
            EventBus.getDefault().post(new ServerConfigUpdatedEvent());

        } catch (JSONException e) {
            Logger.error(e);
        }
    }

}
