/*
 * Builds a key store manager from the passphrase and shares it between a key manager, a trust
 * manager that can ask the user through the given action, and a hostname verifier. It then
 * installs these as the defaults for every HttpsURLConnection in the JVM. Failures while creating
 * the TLS context are rethrown as a VsphereException with the NO_TRUST_ENVIRONMENT code.
 */
package com.vmware.vlat;

import com.vmware.vlat.logging.LoggerUtils;
import com.vmware.vlat.ssl.KeyStoreManager;
import com.vmware.vlat.ssl.UserConfirmAction;
import com.vmware.vlat.ssl.VlatHostnameVerifier;
import com.vmware.vlat.ssl.VlatKeyManager;
import com.vmware.vlat.ssl.VlatTrustManager;

import java.security.SecureRandom;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public final class Environment {
    private static final Logger logger = LoggerUtils.getLogger(Environment.class);

    public static void init(char[] passphrase, UserConfirmAction userAction) {
        // A null passphrase fails here with NullPointerException before any global setting
        // changes.
        Objects.requireNonNull(passphrase);
        logger.fine("Initializing KeyStoreManager, VlatKeyManager, VlatTrustManager and VlatHostnameVerifier...");
        KeyStoreManager keyStoreManager = new KeyStoreManager(passphrase);
        VlatKeyManager vlatKeyManager = new VlatKeyManager(keyStoreManager);
        VlatTrustManager vlatTrustManager = new VlatTrustManager(keyStoreManager, userAction);
        // Only the TLS setup is wrapped; exceptions from the three constructors above propagate
        // unchanged.
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(createSocketFactory(vlatKeyManager, vlatTrustManager));
            HttpsURLConnection.setDefaultHostnameVerifier(new VlatHostnameVerifier(keyStoreManager));
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Failed to initialize trust environment", ex);
            throw new VsphereException(VsphereException.ErrorCode.NO_TRUST_ENVIRONMENT, ex.getMessage());
        }
    }

    private static SSLSocketFactory createSocketFactory(KeyManager keyManager,
                                                        TrustManager trustManager) throws Exception {
        SSLContext context = SSLContext.getInstance("TLS");
        // Uses a single key manager, a single trust manager and a fresh SecureRandom; the returned
        // factory is bound to this context.
        context.init(new KeyManager[]{keyManager}, new TrustManager[]{trustManager}, new SecureRandom());
        return context.getSocketFactory();
    }
}
