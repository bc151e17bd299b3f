/* Stand-in for VMware's lookup service SDK binding (stubs/): only the members that this project calls. */
package com.vmware.vcloud.suite.lookup;

public class LookupServiceRegistrationEndpointType {

    protected String protocol;
    protected String type;

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
