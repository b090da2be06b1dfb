/*
 * Wraps a ConnectResult; the FAIL default is overwritten, since the only constructor assigns
 * result.
 */
package smart.booster.antivirus.model.holder;

public class ConnectionState {
    public enum ConnectResult {
        SUCCCESS,
        FAIL,
        HANGON,
        UNCONNECTED,
    }

    public ConnectResult result = ConnectResult.FAIL;

    public ConnectionState(ConnectResult result) {
        this.result = result;
    }
}
