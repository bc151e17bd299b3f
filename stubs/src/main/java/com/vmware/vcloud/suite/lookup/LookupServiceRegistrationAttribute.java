/* Stand-in for VMware's lookup service SDK binding (stubs/): only the members that this project calls. */
package com.vmware.vcloud.suite.lookup;

public class LookupServiceRegistrationAttribute {

    protected String key;
    protected String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
