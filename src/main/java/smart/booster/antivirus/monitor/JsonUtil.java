package smart.booster.antivirus.monitor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads of optional JSON fields: a missing field or one of another type gives the default.
 */
public class JsonUtil {

    public static JSONObject getJSONObject(JSONObject o, String key, JSONObject def) {
        JSONObject value = o.optJSONObject(key);
        return value != null ? value : def;
    }

    public static JSONArray getJSONArray(JSONObject o, String key, JSONArray def) {
        JSONArray value = o.optJSONArray(key);
        return value != null ? value : def;
    }

    public static int getInt(JSONObject o, String key, int def) {
        return o.optInt(key, def);
    }
}
