package smart.booster.antivirus.model.holder;

import com.clientlib.net.Client;

/**
 * Wraps a Client; the public field can be replaced at any time.
 */
public class ClientHolder {
    public Client client;

    public ClientHolder(Client client) {
        this.client = client;
    }
}
