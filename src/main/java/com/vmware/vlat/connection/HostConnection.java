package com.vmware.vlat.connection;

import com.vmware.vlat.model.Credentials;

/**
 * Connection to an ESXi host, which serves the same vSphere API as a vCenter.
 */
public class HostConnection extends VCenterConnection {

    public HostConnection(Credentials credentials) {
        super(credentials.getAddress(), credentials.getUsername(), credentials.getPassword());
    }
}
