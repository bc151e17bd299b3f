/*
 * Serves X509KeyManager lookups from two managers: one initialized with a null key store and one
 * built from the shared store with its passphrase. The class registers itself as a
 * KeyStoreListener so that the second manager is rebuilt after each install. Single-value lookups
 * ask the first manager, then the second, and return the first non-null answer. Alias lists
 * concatenate both results.
 */
package com.vmware.vlat.ssl;

import com.vmware.vlat.logging.LoggerUtils;

import java.net.Socket;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.X509KeyManager;

/**
 * Supports both default and vlat certs.
 */
public class VlatKeyManager implements X509KeyManager, KeyStoreListener {
    private static final Logger logger = LoggerUtils.getLogger(VlatKeyManager.class);

    /**
     * Returned when neither manager knows an alias, so callers get a zero-length chain instead of
     * null.
     */
    private static final X509Certificate[] EMPTY_CERTS = new X509Certificate[0];
    /**
     * Read once when the class loads, from the ssl.KeyManagerFactory.algorithm security property.
     */
    private static final String alg = KeyManagerFactory.getDefaultAlgorithm();

    private X509KeyManager defaultKeyManager;
    /**
     * The only manager that changes; it is replaced in onKeyStoreChange, while defaultKeyManager
     * stays fixed.
     */
    private X509KeyManager vlatKeyManager;
    private KeyStoreManager keyStoreManager;

    // Util method to create X509KeyManager
    private static X509KeyManager createX509KeyManager(KeyStore keyStore, char[] passphrase)
        throws SecurityException {

        KeyManagerFactory kmFactory = null;
        try {
            // create default key manager factory
            kmFactory = KeyManagerFactory.getInstance(alg);
            // The passphrase is used as the password for the private keys; a store holding only
            // trusted-certificate entries gives a manager with no aliases.
            kmFactory.init(keyStore, passphrase);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Failed to initialize KeyManager", ex);
            throw new SecurityException("Failed to initialize KeyManager: " + ex.getMessage());
        }

        // Takes the first X509KeyManager the factory offers; if there is none, a SecurityException
        // is thrown.
        return (X509KeyManager) Stream.of(kmFactory.getKeyManagers())
                .filter(km -> km instanceof X509KeyManager)
                .findFirst()
                .orElseThrow(() -> new SecurityException("KeyManager not found by algorithm: " + alg));
    }

    public VlatKeyManager(KeyStoreManager keyStoreManager) {
        Objects.requireNonNull(keyStoreManager);
        this.keyStoreManager = keyStoreManager;
        // Registration happens before the managers are built, so a later install causes
        // onKeyStoreChange to rebuild vlatKeyManager.
        this.keyStoreManager.addKeyStoreListener(this);

        // create default X509KeyManager
        defaultKeyManager = createX509KeyManager(null, null);

        // create vlat keyManager initialed with given key store
        vlatKeyManager = createX509KeyManager(keyStoreManager.getVlatKeyStore(),
                keyStoreManager.getPassphrase());
    }

    // Util method to return two key managers, default and vlat
    private Stream<X509KeyManager> kmStream() {
        // This order sets the precedence: the default manager always answers first.
        return Stream.of(defaultKeyManager, vlatKeyManager);
    }

    @Override
    public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
        // Once the default manager picks an alias, the vlat manager is not consulted at all.
        return kmStream()
                .map(km -> km.chooseClientAlias(keyType, issuers, socket))
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);
    }

    @Override
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        return kmStream()
                .map(km -> km.chooseServerAlias(keyType, issuers, socket))
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);
    }

    @Override
    public PrivateKey getPrivateKey(String alias) {
        // If both managers know the same alias, the default manager's key is returned and the vlat
        // one is shadowed.
        return kmStream()
                .map(km -> km.getPrivateKey(alias))
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);
    }

    @Override
    public X509Certificate[] getCertificateChain(String alias) {
        // An alias known only to the vlat manager gets null from the default manager, which is
        // filtered out, so the vlat chain is returned; an unknown alias gets EMPTY_CERTS.
        return kmStream()
                .map(km -> km.getCertificateChain(alias))
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(EMPTY_CERTS);
    }

    @Override
    public String[] getClientAliases(String keyType, Principal[] issuers) {
        // Null arrays are skipped, so two null results give an empty array instead of null;
        // aliases present in both are kept twice.
        return kmStream()
                .map(km -> km.getClientAliases(keyType, issuers))
                .filter(Objects::nonNull)
                .flatMap(Arrays::stream)
                .toArray(String[]::new);
    }

    @Override
    public String[] getServerAliases(String keyType, Principal[] issuers) {
        return kmStream()
                .map(km -> km.getServerAliases(keyType, issuers))
                .filter(Objects::nonNull)
                .flatMap(Arrays::stream)
                .toArray(String[]::new);
    }

    @Override
    public void onKeyStoreChange(KeyStoreEvent event) {
        // update keyStore of vlatKeyManager
        logger.fine("Refreshing vlatKeyManager...");
        // Runs after KeyStoreManager has reloaded its store, so this picks up the new object; a
        // creation failure propagates to the installer.
        vlatKeyManager = createX509KeyManager(keyStoreManager.getVlatKeyStore(),
                keyStoreManager.getPassphrase());
    }
}
