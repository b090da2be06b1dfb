/*
 * Carries one battery reading. Percent, plug state and status are set by the constructor; voltage
 * and scale are added through chained setters.
 */
package smart.booster.antivirus.model.holder;

public class BatteryInfo {
    public boolean plugged = false;
    public int status = -1;
    public int percent;
    public int scale;
    public int voltage;


    public BatteryInfo(int percent, boolean plugged, int status) {
        this.percent = percent;
        this.plugged = plugged;
        this.status = status;
    }

    /**
     * Returns this so calls chain, as in new BatteryInfo(50, true,
     * 2).setVoltage(4000).setScale(100).
     */
    public BatteryInfo setVoltage(int voltage) {
        this.voltage = voltage;
        return this;
    }

    public int batteryPercent() {
        return this.percent;
    }


    public BatteryInfo setScale(int scale) {
        this.scale = scale;
        return this;
    }

}
