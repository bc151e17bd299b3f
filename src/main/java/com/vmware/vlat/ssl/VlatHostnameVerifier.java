package com.vmware.vlat.ssl;

import com.vmware.vlat.logging.LoggerUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

/**
 * When the default hostname verification fails, this verifier will double check if the server
 * certificate is in vlat key store.
 */
public class VlatHostnameVerifier implements HostnameVerifier {
    /**
     * Messages from this class are logged under the VlatTrustManager logger name.
     */
    private static final Logger logger = LoggerUtils.getLogger(VlatTrustManager.class);

    private KeyStoreManager keyStoreManager;
    private HostnameVerifier defaultHostnameVerifier;

    public VlatHostnameVerifier(KeyStoreManager keyStoreManager) {
        this.keyStoreManager = keyStoreManager;
        // The default is captured once. A later HttpsURLConnection.setDefaultHostnameVerifier does
        // not affect this instance.
        this.defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // firstly invoke default hostname verifier
        if (defaultHostnameVerifier.verify(hostname, session)) {
            return true;
        }

        // then invoke vlat hostname verifier
        try {
            // Only the peer's own leaf certificate is compared, and it must equal a stored entry
            // exactly. The hostname is not checked again.
            return keyStoreManager.isCertInKeyStore(session.getPeerCertificates()[0]);
        } catch (SSLPeerUnverifiedException ex) {
            logger.log(Level.WARNING, "Failed to get certificate from " + hostname, ex);
            return false;
        }
    }
}
