/* Stand-in for VMware's vim25 SDK binding (stubs/): only the members that this project calls. */
package com.vmware.vim25;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceClient;

/**
 * Client of the vim25 port; its WSDL is made at build time (jaxws-maven-plugin wsgen).
 */
@WebServiceClient(name = "VimService", targetNamespace = "urn:vim25")
public class VimService extends Service {

    public VimService() {
        super(VimService.class.getResource("/wsdl/VimService.wsdl"), new QName("urn:vim25", "VimService"));
    }

    public VimPortType getVimPort() {
        return getPort(new QName("urn:vim25", "VimPort"), VimPortType.class);
    }
}
