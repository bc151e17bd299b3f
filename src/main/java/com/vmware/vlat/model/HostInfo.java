package com.vmware.vlat.model;

import java.util.Map;

/**
 * Properties of one host, keyed by their property path.
 */
public class HostInfo {

    private final Map<String, Object> props;

    public HostInfo(Map<String, Object> props) {
        this.props = props;
    }

    public Map<String, Object> getProps() {
        return props;
    }
}
