/*
 * Wraps one Manager in a private field, exposed only through a getter and with no setter.
 */
package smart.booster.antivirus.model.holder;

import com.managerlib.core.api.Manager;

public class ManagerHolder {
    private Manager manager;
    public ManagerHolder(Manager manager){
        this.manager = manager;
    }

    public Manager getManager() {
        return manager;
    }
}
