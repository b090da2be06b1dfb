/*
 * Serializable running-task record of name, process id and memory size, enabled by default.
 */
package smart.booster.antivirus.model.pojo;

import java.io.Serializable;

public class TaskRecord implements Serializable {

    public String name;
    public int pid;
    public long memorySize;

    public boolean enabled = true;
}
