/*
 * ActiveAndroid row in table checked_wifi storing a Wi-Fi network's SSID and BSSID, neither of
 * which may be null.
 */
package smart.booster.antivirus.model.pojo;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "checked_wifi")
public class WifiInfo extends Model {
    @Column(name = "ssid", notNull = true)
    public String ssid;

    @Column(name = "bssid", notNull = true)
    public String bssid;
}
