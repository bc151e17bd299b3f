package com.vmware.vlat.model;

/**
 * The kind of vSphere server; callers name it by its number, the order of the constants.
 */
public enum ServerType {
    vCenter,
    ESXi;

    public static ServerType from(String value) {
        for (ServerType type : values()) {
            if (String.valueOf(type.ordinal()).equals(value))
                return type;
        }
        throw new IllegalArgumentException("Unknown server type: " + value);
    }
}
