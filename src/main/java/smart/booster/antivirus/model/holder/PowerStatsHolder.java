package smart.booster.antivirus.model.holder;

import com.batterystats.model.PowerStatsData;

/**
 * Wraps a real-time PowerStatsData reading; the public field can be replaced at any time.
 */
public class PowerStatsHolder {
    public PowerStatsData stats;

    public PowerStatsHolder(PowerStatsData stats) {
        this.stats = stats;
    }
}
