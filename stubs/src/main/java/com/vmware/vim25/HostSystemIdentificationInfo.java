/* Stand-in for VMware's vim25 SDK binding (stubs/): only the members that this project calls. */
package com.vmware.vim25;

public class HostSystemIdentificationInfo {

    protected String identifierValue;
    protected ElementDescription identifierType;

    public String getIdentifierValue() {
        return identifierValue;
    }

    public ElementDescription getIdentifierType() {
        return identifierType;
    }
}
