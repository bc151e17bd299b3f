/* Stand-in for VMware's vim25 SDK binding (stubs/): only the members that this project calls. */
package com.vmware.vim25;

/**
 * Unlike the vim25 SDK class, which extends SelectionSpec, this stub has no name, skip or
 * selectSet.
 */
public class TraversalSpec {

    protected String type;
    protected String path;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
