package com.vmware.vlat.ssl;

import com.vmware.vlat.logging.LoggerUtils;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * VlatTrustManager initiates both default trust manager an internal trust manager with keyStore
 * loaded from .vsamcacerts.
 * Server certs trusted by neither of them need the user's confirmation before being installed.
 */
public class VlatTrustManager implements X509TrustManager, KeyStoreListener {
    private static final Logger logger = LoggerUtils.getLogger(VlatTrustManager.class);
    private static final String alg = TrustManagerFactory.getDefaultAlgorithm();

    private X509TrustManager defaultTrustManager;
    private X509TrustManager vlatTrustManager;
    private KeyStoreManager keyStoreManager;
    private UserConfirmAction userAction;

    // Util method to create X509TrustManager
    private static X509TrustManager createTrustManager(KeyStore keyStore) {
        // A null key store makes the factory use the platform's default trust store.
        TrustManagerFactory tmf = null;
        try {
            // create trust manager factory
            tmf = TrustManagerFactory.getInstance(alg);
            tmf.init(keyStore);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Failed to initialize TrustManager", ex);
            throw new SecurityException("Failed to initialize TrustManager: " + ex.getMessage());
        }

        return Stream.of(tmf.getTrustManagers())
                .filter(tm -> tm instanceof X509TrustManager)
                .findFirst()
                .map(X509TrustManager.class::cast)
                .orElseThrow(() -> new SecurityException("TrustManager not found by algorithm: " + alg));
    }

    public VlatTrustManager(KeyStoreManager keyStoreManager, UserConfirmAction userAction) {
        this.keyStoreManager = keyStoreManager;
        // Registering keeps the vlat trust manager in step with each install.
        this.keyStoreManager.addKeyStoreListener(this);
        this.userAction = userAction;

        // create default X509TrustManager
        logger.fine("Initializing default X509TrustManager");
        defaultTrustManager = createTrustManager(null);

        // create vlatTrustManager initiated with loaded key store
        logger.fine("Initializing vlat X509TrustManager");
        vlatTrustManager = createTrustManager(keyStoreManager.getVlatKeyStore());
    }

    @Override
    public void checkClientTrusted(X509Certificate[] serverCerts, String authType)
        throws CertificateException {

        // delegate it to default trust manager since we mainly focus for server trust chain
        try {
            // There is no user prompt for clients. If the vlat manager also rejects, its
            // CertificateException propagates.
            defaultTrustManager.checkClientTrusted(serverCerts, authType);
        } catch (CertificateException x) {
            // delegate it to vlat trust manager
            vlatTrustManager.checkClientTrusted(serverCerts, authType);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] serverCerts, String authType) throws CertificateException {
        // serverCerts must be non-null; its length is read before any delegation.
        logger.fine("There are " + serverCerts.length + " cert(s) from remote server to be checked");

        // firstly try to trust by default trust manager
        try {
            defaultTrustManager.checkServerTrusted(serverCerts, authType);
        } catch (CertificateException x) {
            // The order is default, then stored certificates, then the user. Only the user step
            // writes to the key store file.
            if (trustedByVlat(serverCerts, authType)) {
                return;
            }

            // target server is not trusted until now, we will need giving a try for user interface
            boolean userConfirmed = userAction.confirm(serverCerts);
            if (!userConfirmed) {
                // Refusal fails the handshake.
                throw new CertificateException("Remote server is not trusted by user");
            }

            // user decides to trust target server conservatively,
            // will install its certs to vlat keyStore and persist to file.
            logger.info("User confirms to trust remote server, installing its certs to vlat keystore");
            // The whole presented chain is installed. If installation fails, an unchecked
            // SecurityException escapes instead of a CertificateException. If it succeeds, the
            // method returns normally and the connection proceeds.
            keyStoreManager.installCertToKeyStore(serverCerts);
        }
    }

    private boolean trustedByVlat(X509Certificate[] serverCerts, String authType) {
        // secondly try to trust by internal trust manager,
        // but only if key store is not empty
        if (keyStoreManager.isKeyStoreEmpty()) {
            return false;
        }
        try {
            vlatTrustManager.checkServerTrusted(serverCerts, authType);
            return true;
        } catch (CertificateException ignored) {
            // finally it's not trusted by vlat key store
            return false;
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // The default issuers come first and duplicates are kept.
        return Stream.of(defaultTrustManager.getAcceptedIssuers(), vlatTrustManager.getAcceptedIssuers())
                .flatMap(Stream::of)
                .toArray(X509Certificate[]::new);
    }

    @Override
    public void onKeyStoreChange(KeyStoreEvent event) {
        // update keyStore of vlatTrustManager
        logger.fine("Refreshing vlatTrustManager...");
        // The new manager is built from the store KeyStoreManager reloaded before firing the
        // event.
        vlatTrustManager = createTrustManager(keyStoreManager.getVlatKeyStore());
    }
}
