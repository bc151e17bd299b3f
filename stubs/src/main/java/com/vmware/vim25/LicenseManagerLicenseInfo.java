/* Stand-in for VMware's vim25 SDK binding (stubs/): only the members that this project calls. */
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK class, this stub has no setters; only reflection fills its fields.
 */
public class LicenseManagerLicenseInfo {

    protected String licenseKey;
    protected String editionKey;
    protected String name;
    protected int total;
    protected Integer used;
    protected String costUnit;
    protected List<KeyAnyValue> properties;

    public String getLicenseKey() {
        return licenseKey;
    }

    public String getEditionKey() {
        return editionKey;
    }

    public String getName() {
        return name;
    }

    public int getTotal() {
        return total;
    }

    public Integer getUsed() {
        return used;
    }

    public String getCostUnit() {
        return costUnit;
    }

    public List<KeyAnyValue> getProperties() {
        if (properties == null)
            properties = new ArrayList<>();
        return properties;
    }
}
