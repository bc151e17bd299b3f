package com.vmware.vlat.ssl;

/**
 * Runtime ssl security exception if failed to load/create/persist keyStore, or failed to populate
 * keyStore with given cert.
 */
public class SecurityException extends RuntimeException {
    /**
     * Inside this package, this class shadows java.lang.SecurityException.
     */
    public SecurityException(String message) {
        super(message);
    }
}
