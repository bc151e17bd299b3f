/*
 * Callback contract through which key store changes reach interested components.
 */
package com.vmware.vlat.ssl;

import java.util.EventListener;

public interface KeyStoreListener extends EventListener {
    void onKeyStoreChange(KeyStoreEvent event);
}
