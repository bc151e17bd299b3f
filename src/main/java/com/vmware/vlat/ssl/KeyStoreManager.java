/*
 * Keeps one trusted-certificate key store of the platform default type at conf/.vsamcacerts under
 * the working directory, and every failure surfaces as the unchecked SecurityException.
 * Construction loads that file if it is a non-empty regular file; otherwise, or if loading fails,
 * it creates the folder and an empty file as needed and starts from an empty in-memory store. An
 * unreadable file is left as it is until the next install overwrites it. installCertToKeyStore
 * adds entries in memory, writes the whole store back with the same passphrase, reloads it from
 * disk as a new KeyStore object and then calls the registered listeners in the order they were
 * added. The lookup methods read whichever store object is current.
 */
package com.vmware.vlat.ssl;

import com.vmware.vlat.Utils;
import com.vmware.vlat.logging.LoggerUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Manage VLAT key store
 */
public class KeyStoreManager {
    private static final Logger logger = LoggerUtils.getLogger(KeyStoreManager.class);
    /**
     * Resolved against the process working directory; normalize drops the leading "." segment,
     * giving conf/.vsamcacerts.
     */
    private static final Path certsPath = Paths.get(".", "conf", ".vsamcacerts").normalize();
    /**
     * Computed once when the class loads and used only in log and exception messages.
     */
    private static final String certsAbsolutePath = certsPath.toFile().getAbsolutePath();

    /**
     * The same passphrase protects the file on load and on store, and VlatKeyManager also uses it
     * as the key password.
     */
    private char[] passphrase;
    /**
     * Replaced by a new object after each install, so a reference taken earlier from
     * getVlatKeyStore keeps showing the old contents.
     */
    private KeyStore vlatKeyStore;
    private List<KeyStoreListener> keyStoreListeners;

    public KeyStoreManager(char[] passphrase) throws SecurityException {
        Utils.requireNonEmpty(passphrase);
        this.passphrase = passphrase;
        // The store is loaded before the listener list exists; this works because initVlatKeyStore
        // never notifies listeners.
        this.vlatKeyStore = initVlatKeyStore();
        this.keyStoreListeners = new ArrayList<>();
    }

    private KeyStore initVlatKeyStore() throws SecurityException {
        final String type = KeyStore.getDefaultType();
        logger.fine("Vlat keyStore type: " + type);

        // verify no symbolic link before operation file, which is security vulnerability
        if (Files.isSymbolicLink(certsPath)) {
            throw new SecurityException("Failed to initialize vlat keystore as its a symbolic link "
                    + certsAbsolutePath);
        }

        try {
            KeyStore ks = KeyStore.getInstance(type);
            if (vlatCertsFileExists(certsPath)) {
                File certsFile = certsPath.toFile();
                // A zero-length file, such as the one createVlatCertsFile writes, cannot be
                // parsed, so it is treated as absent.
                if (certsFile.length() > 0) {
                    logger.info("Initializing vlat keystore file with " + certsAbsolutePath);
                    try (InputStream in = new FileInputStream(certsFile)) {
                        // A wrong passphrase or a corrupt file throws here; the catch below turns
                        // that into an empty store while leaving the file untouched.
                        ks.load(in, passphrase);
                        logger.fine("Vlat keystore file initialized with " + certsAbsolutePath);
                        return ks;
                    } catch (Exception ex) {
                        // in case anything happened to current file, we will create and load a new one
                        logger.log(Level.INFO, String.format("Vlat keystore invalid: %s. Will create a new one",
                                certsPath), ex);
                    }
                }
            }
            // If the path is a directory this throws, and the outer catch rewraps it; an existing
            // regular file is left unchanged.
            createVlatCertsFile(certsPath);
            // Loading with null initializes an empty store, which is required before
            // setCertificateEntry can be used on it.
            ks.load(null, null);
            logger.fine("Vlat keystore initialized with empty keystore file");
            return ks;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Failed to initialize vlat keystore", ex);
            // The original exception is logged but not chained, so only its message reaches the
            // caller.
            throw new SecurityException("Failed to initialize vlat keystore: " + ex.getMessage());
        }
    }

    /**
     * Create cacerts folder and/or file if any of them not exists
     */
    private void createVlatCertsFile(Path certsPath) throws IOException, SecurityException {
        Path parentPath = certsPath.getParent();
        if (Files.notExists(parentPath)) {
            // Creates a single level, which is enough because conf sits directly under the working
            // directory.
            Files.createDirectory(parentPath);
            logger.info(String.format("Creating vlat keystore folder '%s'", parentPath));
        }
        if (Files.notExists(certsPath)) {
            Files.createFile(certsPath);
            logger.info("Creating empty vlat keystore at " + certsAbsolutePath);
        } else if (Files.isDirectory(certsPath)) {
            logger.severe("Expect " + certsAbsolutePath + " is a file but a folder");
            throw new SecurityException(certsAbsolutePath + " is a directory not a file");
        }
    }

    private boolean vlatCertsFileExists(Path certsPath) {
        return Files.exists(certsPath) && Files.isRegularFile(certsPath);
    }

    /**
     * Returns the held array itself, so a caller that clears it changes what later loads and
     * stores use.
     */
    public char[] getPassphrase() {
        return passphrase;
    }

    public KeyStore getVlatKeyStore() {
        return vlatKeyStore;
    }

    /**
     * Add given certificates to key store, firstly trying to set certificate entries.
     * If succeeded, will store to certsPath and trigger KeyStoreEvent.
     *
     * @param certs One or multiple certs to install
     * @throws SecurityException if failed to load existing certs or install new certs, or
     *          persist to certsPath
     */
    public void installCertToKeyStore(X509Certificate... certs) throws SecurityException {
        // An empty array still rewrites the file, reloads the store and notifies the listeners.
        Objects.requireNonNull(certs);
        logger.fine(certs.length + " cert(s) will be installed");

        try {
            for (int i = 0; i < certs.length; i++) {
                final X509Certificate cert = certs[i];
                // The suffix is the position within this call; for example, a first cert with
                // subject "CN=host" gets the alias "CN=host-1". Installing the same chain again
                // therefore overwrites the entries with equal aliases instead of adding new ones.
                final String alias = cert.getSubjectDN().getName() + "-" + (i + 1);
                logger.fine(String.format("Installing certificate %s to vlat keystore", alias));
                // If a later entry fails, the earlier entries stay in the in-memory store, but the
                // file is not written and no event is sent.
                vlatKeyStore.setCertificateEntry(alias, cert);
            }
            // persist updated keyStore to certsPath
            try (OutputStream out = new FileOutputStream(certsPath.toFile())) {
                vlatKeyStore.store(out, passphrase);
                out.flush();
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Failed to install certs", ex);
            throw new SecurityException("Failed to install certs: " + ex.getMessage());
        }

        // finally notify event
        triggerKeyStoreEvent();
    }

    private void triggerKeyStoreEvent() {
        logger.fine("KeyStore entry changed, refreshing vlat keystore...");
        // reload key store
        this.vlatKeyStore = initVlatKeyStore();

        // notify event
        KeyStoreEvent event = new KeyStoreEvent(this);
        // A listener that throws stops the remaining listeners and propagates out of
        // installCertToKeyStore.
        keyStoreListeners.forEach(listener -> listener.onKeyStoreChange(event));
    }

    public void addKeyStoreListener(KeyStoreListener listener) {
        keyStoreListeners.add(listener);
    }

    public boolean isCertInKeyStore(Certificate serverCert) {
        try {
            Enumeration<String> aliases = vlatKeyStore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                Certificate ksCert = vlatKeyStore.getCertificate(alias);
                // Certificate.equals compares encoded forms, so only the identical certificate
                // matches; a cert that merely shares the subject does not. An empty store yields
                // false.
                if (ksCert.equals(serverCert)) {
                    logger.fine("Found server cert from vlat keystore with alias " + alias);
                    return true;
                }
            }
            return false;
        } catch (KeyStoreException ex) {
            logger.log(Level.SEVERE, "Cert not found in vlat keystore", ex);
            // KeyStore throws KeyStoreException from aliases or getCertificate only when the store
            // was not loaded.
            throw new SecurityException("Cert not found in keystore: " + ex.getMessage());
        }
    }

    /**
     * Will return true if key store contains no entries.
     * Will return false if key store contains 1 or more entries, or key store size cannot be get.
     * @return true or false
     */
    public boolean isKeyStoreEmpty() {
        try {
            return vlatKeyStore.size() == 0;
        } catch (KeyStoreException ex) {
            logger.log(Level.WARNING, "Failed to operate vlat keystore", ex);
            return false;
        }
    }
}
