/* Stand-in for VMware's lookup service SDK binding (stubs/): only the members that this project calls. */
package com.vmware.vcloud.suite.lookup;

public class LookupServiceRegistrationFilter {

    protected LookupServiceRegistrationServiceType serviceType;
    protected LookupServiceRegistrationEndpointType endpointType;

    public LookupServiceRegistrationServiceType getServiceType() {
        return serviceType;
    }

    public void setServiceType(LookupServiceRegistrationServiceType serviceType) {
        this.serviceType = serviceType;
    }

    public LookupServiceRegistrationEndpointType getEndpointType() {
        return endpointType;
    }

    public void setEndpointType(LookupServiceRegistrationEndpointType endpointType) {
        this.endpointType = endpointType;
    }
}
