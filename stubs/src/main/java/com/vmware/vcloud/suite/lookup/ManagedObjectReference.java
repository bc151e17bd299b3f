/* Stand-in for VMware's lookup service SDK binding (stubs/): only the members that this project calls. */
package com.vmware.vcloud.suite.lookup;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

public class ManagedObjectReference {

    @XmlAttribute
    protected String type;
    @XmlValue
    protected String value;

    public void setType(String type) {
        this.type = type;
    }

    /**
     * This stub has setters only. The SDK's ManagedObjectReference also has getType and getValue.
     */
    public void setValue(String value) {
        this.value = value;
    }
}
