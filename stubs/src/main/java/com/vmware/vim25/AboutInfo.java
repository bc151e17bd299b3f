/* Stand-in for VMware's vim25 SDK binding (stubs/): only the members that this project calls. */
package com.vmware.vim25;

public class AboutInfo {

    protected String fullName;
    protected String version;
    protected String apiVersion;
    protected String instanceUuid;

    public String getFullName() {
        return fullName;
    }

    public String getVersion() {
        return version;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public String getInstanceUuid() {
        return instanceUuid;
    }
}
