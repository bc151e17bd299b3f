/* Stand-in for VMware's vim25 SDK binding (stubs/): only the members that this project calls. */
package com.vmware.vim25;

import java.util.List;

import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;

@WebService(name = "VimPortType", targetNamespace = "urn:vim25")
@XmlSeeAlso({ArrayOfLicenseManagerLicenseInfo.class, LicenseManagerEvaluationInfo.class,
        ArrayOfHostSystemIdentificationInfo.class})
public interface VimPortType {

    ServiceContent retrieveServiceContent(ManagedObjectReference _this) throws RuntimeFaultFaultMsg;

    // Unlike the SDK method, this stub login takes no locale argument and declares no
    // invalid-login or invalid-locale fault.
    UserSession login(ManagedObjectReference _this, String userName, String password) throws RuntimeFaultFaultMsg;

    void logout(ManagedObjectReference _this) throws RuntimeFaultFaultMsg;

    List<Boolean> hasPrivilegeOnEntity(ManagedObjectReference _this, ManagedObjectReference entity,
                                       String sessionId, List<String> privId) throws RuntimeFaultFaultMsg;

    ManagedObjectReference createContainerView(ManagedObjectReference _this, ManagedObjectReference container,
                                               List<String> type, boolean recursive) throws RuntimeFaultFaultMsg;

    List<ObjectContent> retrieveProperties(ManagedObjectReference _this, List<PropertyFilterSpec> specSet)
            throws RuntimeFaultFaultMsg;

    List<LicenseAssignmentManagerLicenseAssignment> queryAssignedLicenses(ManagedObjectReference _this,
                                                                           String entityId) throws RuntimeFaultFaultMsg;

    List<OptionValue> queryOptions(ManagedObjectReference _this, String name)
            throws InvalidNameFaultMsg, RuntimeFaultFaultMsg;
}
