/*
 * Immutable holder of a server type, address, user name and password, read back through getters.
 * HostConnection takes its address, user name and password from it. A ServerType is stored as
 * given, without checks.
 */
package com.vmware.vlat.model;

public class Credentials {

    private final ServerType serverType;
    private final String address;
    private final String username;
    private final String password;

    public Credentials(ServerType serverType, String address, String username, String password) {
        this.serverType = serverType;
        this.address = address;
        this.username = username;
        this.password = password;
    }

    public ServerType getServerType() {
        return serverType;
    }

    public String getAddress() {
        return address;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
