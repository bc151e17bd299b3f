/* Stand-in for VMware's vim25 SDK binding (stubs/): only the members that this project calls. */
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class PropertySpec {

    protected String type;
    protected List<String> pathSet;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<String> getPathSet() {
        if (pathSet == null)
            pathSet = new ArrayList<>();
        return pathSet;
    }
}
