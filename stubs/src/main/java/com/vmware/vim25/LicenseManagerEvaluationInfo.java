/* Stand-in for VMware's vim25 SDK binding (stubs/): only the members that this project calls. */
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class LicenseManagerEvaluationInfo {

    protected List<KeyAnyValue> properties;

    public List<KeyAnyValue> getProperties() {
        if (properties == null)
            properties = new ArrayList<>();
        return properties;
    }
}
