/* Stand-in for VMware's vim25 SDK binding (stubs/): only the members that this project calls. */
package com.vmware.vim25;

import javax.xml.ws.WebFault;

@WebFault(name = "InvalidNameFault", targetNamespace = "urn:vim25")
public class InvalidNameFaultMsg extends Exception {

    private final RuntimeFault faultInfo;

    public InvalidNameFaultMsg(String message, RuntimeFault faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    public RuntimeFault getFaultInfo() {
        return faultInfo;
    }
}
