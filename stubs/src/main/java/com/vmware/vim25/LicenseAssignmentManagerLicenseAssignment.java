/* Stand-in for VMware's vim25 SDK binding (stubs/): only the members that this project calls. */
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK class, it has no setters; only reflection fills its fields.
 */
public class LicenseAssignmentManagerLicenseAssignment {

    protected String entityId;
    protected String scope;
    protected LicenseManagerLicenseInfo assignedLicense;
    protected List<KeyAnyValue> properties;

    public String getEntityId() {
        return entityId;
    }

    public String getScope() {
        return scope;
    }

    public LicenseManagerLicenseInfo getAssignedLicense() {
        return assignedLicense;
    }

    public List<KeyAnyValue> getProperties() {
        if (properties == null)
            properties = new ArrayList<>();
        return properties;
    }
}
