/* Stand-in for VMware's vim25 SDK binding (stubs/): only the members that this project calls. */
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class ArrayOfLicenseManagerLicenseInfo {

    protected List<LicenseManagerLicenseInfo> licenseManagerLicenseInfo;

    public List<LicenseManagerLicenseInfo> getLicenseManagerLicenseInfo() {
        if (licenseManagerLicenseInfo == null)
            licenseManagerLicenseInfo = new ArrayList<>();
        return licenseManagerLicenseInfo;
    }
}
