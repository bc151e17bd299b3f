/* Stand-in for VMware's lookup service SDK binding (stubs/): only the members that this project calls. */
package com.vmware.vcloud.suite.lookup;

public class LookupServiceContent {

    protected ManagedObjectReference serviceRegistration;

    public ManagedObjectReference getServiceRegistration() {
        return serviceRegistration;
    }
}
