package com.vmware.vlat.ssl;

import java.security.cert.Certificate;

/**
 * This is invoked only after both the default and the vlat trust checks have rejected the server.
 */
public interface UserConfirmAction {
    /**
     * This should be implemented by intermediary user interface, like prompt dialog for GUI,
     * or request-response communication interface for CLI. And it is a blocking method.
     * @return 'true' if user confirms the resulting action; 'false' or exceptional otherwize.
     */
    boolean confirm(final Certificate[] serverCerts);
}
