/*
 * Adapts integer server types and plain credentials to the vlat library. Construction initialises
 * the process-wide TLS environment and sets up the host and VC connection validators. validate
 * delegates to those validators, while collectData opens a manager for the server type, turns it
 * into a map and serializes the map to JSON bytes. Collection failures are logged rather than
 * thrown, so callers get an empty array instead.
 */
package com.vmware.licenseenforcement;

import com.vmware.vlat.Environment;
import com.vmware.vlat.HostManager;
import com.vmware.vlat.Persistence;
import com.vmware.vlat.VcManager;
import com.vmware.vlat.VlatData;
import com.vmware.vlat.logging.LoggerUtils;
import com.vmware.vlat.model.Credentials;
import com.vmware.vlat.model.ServerType;
import com.vmware.vlat.ssl.UserConfirmAction;
import com.vmware.vlat.validator.HostConnectionValidator;
import com.vmware.vlat.validator.Validators;
import com.vmware.vlat.validator.VcConnectionValidator;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DataCollectorImpl implements DataCollector {

    private static final Logger logger = LoggerUtils.getLogger(DataCollectorImpl.class);
    private static final char[] DEFAULT_VLAT_CACERTS_PASSPHRASE = "vlatchangeit".toCharArray();
    private static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * Holds the validator chain built in the constructor; validate passes each request's
     * credentials to it.
     */
    private Validators validators;

    /**
     * Delegates with the built-in default passphrase, so the key store is set up before the log
     * line runs.
     */
    public DataCollectorImpl(UserConfirmAction userAction) {
        this(DEFAULT_VLAT_CACERTS_PASSPHRASE, userAction);
        logger.info("Using default passphrase to setup vlat keystore");
    }

    public DataCollectorImpl(char[] passphrase, UserConfirmAction userAction) {
        // Runs first because it replaces the JVM-wide HTTPS socket factory and hostname verifier
        // that later connections use; each new instance reinstalls them.
        Environment.init(passphrase, userAction);
        validators = Validators.instance()
                .add(new HostConnectionValidator())
                .add(new VcConnectionValidator());
    }

    @Override
    public boolean validate(int type, String targetUrl, String username, String passwd) {
        logger.info("Validating " + targetUrl);
        // The int type is converted to its decimal string, so 2 becomes "2", before
        // ServerType.from maps it.
        Credentials credentials = new Credentials(ServerType.from(String.valueOf(type)), targetUrl, username, passwd);
        return validators.validate(credentials);
    }

    @Override
    public byte[] collectData(int type, String targetUrl, String username, String passwd) {
        logger.info("Collecting data from " + targetUrl);
        Credentials credentials = new Credentials(ServerType.from(String.valueOf(type)), targetUrl, username, passwd);
        // Stays empty when connecting or collecting fails, which leads to the warning and the
        // empty result below.
        Map<String, Object> data = Collections.emptyMap();
        switch (credentials.getServerType()) {
            case vCenter:
                // Try-with-resources disconnects the manager once the map is built, including when
                // toMap throws; if the constructor itself throws, there is nothing to close.
                try (VcManager vcManager = new VcManager(credentials)) {
                    data = VlatData.toMap(vcManager);
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, String.format("Error occurs when operating %s %s",
                            credentials.getServerType(), credentials.getAddress()), ex);
                }
                break;
            case ESXi:
                try (HostManager hostManager = new HostManager(credentials)) {
                    data = VlatData.toMap(hostManager);
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, String.format("Error occurs when operating %s %s",
                            credentials.getServerType(), credentials.getAddress()), ex);
                }
                break;
            default:
                // Server types other than vCenter and ESXi are the only case that throws to the
                // caller.
                throw new IllegalArgumentException(credentials.getServerType().name());
        }
        if (!data.isEmpty()) {
            try {
                return Persistence.asJsonObject(data);
            } catch (IOException ex) {
                logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
        }
        logger.warning(String.format("No data populated from %s %s", credentials.getServerType(), targetUrl));
        // Returned both for empty data and after a serialization IOException, so the caller always
        // receives a non-null array.
        return EMPTY_BYTES;
    }
}
