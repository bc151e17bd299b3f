/*
 * Holds one login session with the vSphere SOAP endpoint built from an address. connect must run
 * first: it creates the JAX-WS port, points it at the URL with HTTP session upkeep on, reads the
 * ServiceContent of ServiceInstance and logs in through its session manager. Until then the port,
 * content and session getters return null. disconnect logs out through the same session manager
 * and clears the session, so it needs an earlier successful connect.
 */
package com.vmware.vlat.connection;

import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.UserSession;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.VimService;
import com.vmware.vlat.logging.LoggerUtils;

import java.util.Map;
import java.util.logging.Logger;

import javax.xml.ws.BindingProvider;

/**
 * A session with the vSphere Web Services API of a vCenter or an ESXi host at https://address/sdk.
 */
public class Connection {

    private static final Logger logger = LoggerUtils.getLogger(Connection.class);
    private static final String SERVICE_INSTANCE = "ServiceInstance";

    private final String url;
    private final String username;
    private final String password;
    private VimPortType vimPort;
    private ServiceContent serviceContent;
    private UserSession userSession;

    public Connection(String address, String username, String password) {
        this.url = String.format("https://%s/sdk", address);
        this.username = username;
        this.password = password;
    }

    public void connect() throws RuntimeFaultFaultMsg {
        // ServiceInstance is the fixed root reference, with type and value both ServiceInstance;
        // reading its content is done before login.
        ManagedObjectReference serviceInstance = new ManagedObjectReference();
        serviceInstance.setType(SERVICE_INSTANCE);
        serviceInstance.setValue(SERVICE_INSTANCE);

        // Each connect replaces the port, content and session held from any earlier call.
        vimPort = new VimService().getVimPort();
        Map<String, Object> requestContext = ((BindingProvider) vimPort).getRequestContext();
        // Overrides the port's default address so every call goes to this server.
        requestContext.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, url);
        // the session cookie set by login identifies the later calls
        requestContext.put(BindingProvider.SESSION_MAINTAIN_PROPERTY, true);

        // The content supplies the session manager that login here and logout in disconnect both
        // use.
        serviceContent = vimPort.retrieveServiceContent(serviceInstance);
        // If login throws, vimPort and serviceContent are already replaced while userSession keeps
        // its earlier value.
        userSession = vimPort.login(serviceContent.getSessionManager(), username, password);
        logger.fine(String.format("User %s logged in to %s", username, url));
    }

    public void disconnect() throws RuntimeFaultFaultMsg {
        // Before connect, vimPort is null and this throws NullPointerException.
        vimPort.logout(serviceContent.getSessionManager());
        // This is reached only after logout returns; if logout throws, userSession keeps its
        // value.
        userSession = null;
        logger.fine(String.format("User %s logged out from %s", username, url));
    }

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }

    public VimPortType getVimPort() {
        return vimPort;
    }

    public ServiceContent getServiceContent() {
        return serviceContent;
    }

    public UserSession getUserSession() {
        return userSession;
    }
}
