/* Stand-in for VMware's lookup service SDK binding (stubs/): only the members that this project calls. */
package com.vmware.vcloud.suite.lookup;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceClient;

/**
 * Client of the lookup service port; its WSDL is made at build time (jaxws-maven-plugin wsgen).
 */
@WebServiceClient(name = "LsService", targetNamespace = "urn:lookup")
public class LsService extends Service {

    public LsService() {
        super(LsService.class.getResource("/wsdl/LsService.wsdl"), new QName("urn:lookup", "LsService"));
    }

    public LsPortType getLsPort() {
        return getPort(new QName("urn:lookup", "LsPort"), LsPortType.class);
    }
}
