/*
 * Wraps a Connection and, after a successful connect, caches its port, service content, root
 * folder and a GetMOREF for subclasses to use. connect and disconnect catch every exception and
 * only log it, so callers learn of failure from the fields left unset rather than from a throw.
 */
package com.vmware.vlat.connection;

import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;
import com.vmware.vlat.logging.LoggerUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Connection to a vCenter. After connect() fails, serviceContent stays null.
 */
public class VCenterConnection {

    private static final Logger logger = LoggerUtils.getLogger(VCenterConnection.class);

    protected Connection connection;
    protected VimPortType vimPort;
    protected ServiceContent serviceContent;
    protected ManagedObjectReference rootRef;
    protected GetMOREF getMOREFs;

    public VCenterConnection(String address, String username, String password) {
        connection = new Connection(address, username, password);
    }

    public void connect() {
        try {
            // The fields are assigned only after login returns, so a failure leaves them as they
            // were before the call.
            connection.connect();
            vimPort = connection.getVimPort();
            serviceContent = connection.getServiceContent();
            rootRef = serviceContent.getRootFolder();
            getMOREFs = new GetMOREF(connection);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Failed to connect to " + connection.getUrl(), ex);
        }
    }

    public void disconnect() {
        // The null check skips logout when no connect has fully succeeded. serviceContent is not
        // cleared afterwards, so a second disconnect attempts logout again.
        if (serviceContent == null)
            return;
        try {
            connection.disconnect();
        } catch (Exception ex) {
            // A failed logout is logged as a warning only.
            logger.log(Level.WARNING, "Failed to log out from " + connection.getUrl(), ex);
        }
    }
}
