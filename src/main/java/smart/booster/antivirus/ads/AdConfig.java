/*
 * Global ad switches plus the two AdMob type codes the ad controller switches on.
 */
package smart.booster.antivirus.ads;

public class AdConfig {
    public static boolean adsEnabled = true;

    public static final int ADMOB_PUBLISHER_AD = 0x01;
    public static final int ADMOB_ADVANCED_AD = 0x02;

    public static boolean isFacebookEnable() {

        return false;
    }


}
