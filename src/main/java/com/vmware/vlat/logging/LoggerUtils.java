/*
 * Returns a java.util.logging Logger named by the class's fully qualified name.
 */
package com.vmware.vlat.logging;

import java.util.logging.Logger;

public final class LoggerUtils {

    private LoggerUtils() {
    }

    public static Logger getLogger(Class<?> clazz) {
        return Logger.getLogger(clazz.getName());
    }
}
