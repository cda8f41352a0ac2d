/*
 * Serializable value object pairing a process id with a business process name. ProcessBean stores
 * it through Castor JDO and returns it as the entity's state.
 */
package es.calteto.mare.enterprise.dts;

import java.io.Serializable;

public class ProcessDTO implements Serializable  {

    public String businessProcess;
    private String id;

    public ProcessDTO() {}

    public String getBusinessProcess() {
        return businessProcess;
    }
    public String getId () {
        return id;
    }

    public void setBusinessProcess(String name) {
        this.businessProcess = name;
    }
    public void setId (String id) {
        this.id = id;
    }
}
