/* Stand-in for VMware's lookup service SDK binding (stubs/): only the members that this project calls. */
package com.vmware.vcloud.suite.lookup;

import java.util.List;

import javax.jws.WebService;

@WebService(name = "LsPortType", targetNamespace = "urn:lookup")
public interface LsPortType {

    LookupServiceContent retrieveServiceContent(ManagedObjectReference _this) throws RuntimeFaultFaultMsg;

    List<LookupServiceRegistrationInfo> list(ManagedObjectReference _this,
                                             LookupServiceRegistrationFilter filterCriteria) throws RuntimeFaultFaultMsg;
}
