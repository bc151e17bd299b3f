/* Stand-in for VMware's lookup service SDK binding (stubs/): only the members that this project calls. */
package com.vmware.vcloud.suite.lookup;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK class, this stub has no setters, so only reflection, such as JSON
 * deserialization, fills its fields.
 */
public class LookupServiceRegistrationInfo {

    protected String serviceId;
    protected LookupServiceRegistrationServiceType serviceType;
    protected List<LookupServiceRegistrationEndpoint> serviceEndpoints;
    protected List<LookupServiceRegistrationAttribute> serviceAttributes;

    public String getServiceId() {
        return serviceId;
    }

    public LookupServiceRegistrationServiceType getServiceType() {
        return serviceType;
    }

    public List<LookupServiceRegistrationEndpoint> getServiceEndpoints() {
        if (serviceEndpoints == null)
            serviceEndpoints = new ArrayList<>();
        return serviceEndpoints;
    }

    public List<LookupServiceRegistrationAttribute> getServiceAttributes() {
        if (serviceAttributes == null)
            serviceAttributes = new ArrayList<>();
        return serviceAttributes;
    }
}
