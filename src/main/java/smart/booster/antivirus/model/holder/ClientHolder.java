package smart.booster.antivirus.model.holder;

import com.batterystats.model.PowerStatsData;

/**
 * Wraps a real-time PowerStatsData reading; the public field can be replaced at any time.
 */
public class ClientHolder {
    public PowerStatsData client;

    public ClientHolder(PowerStatsData client) {
        this.client = client;
    }
}
