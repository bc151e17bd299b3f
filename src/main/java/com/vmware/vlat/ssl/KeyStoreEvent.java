package com.vmware.vlat.ssl;

import java.util.EventObject;

/**
 * Notify key store entry changes
 */
public class KeyStoreEvent extends EventObject {
    /**
     * The source is the KeyStoreManager that has just reloaded its key store.
     */
    public KeyStoreEvent(Object source) {
        super(source);
    }
}
