/* Stand-in for VMware's vim25 SDK binding (stubs/): only the members that this project calls. */
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class ArrayOfHostSystemIdentificationInfo {

    protected List<HostSystemIdentificationInfo> hostSystemIdentificationInfo;

    public List<HostSystemIdentificationInfo> getHostSystemIdentificationInfo() {
        if (hostSystemIdentificationInfo == null)
            hostSystemIdentificationInfo = new ArrayList<>();
        return hostSystemIdentificationInfo;
    }
}
