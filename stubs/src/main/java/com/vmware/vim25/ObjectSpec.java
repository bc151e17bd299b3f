/* Stand-in for VMware's vim25 SDK binding (stubs/): only the members that this project calls. */
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class ObjectSpec {

    protected ManagedObjectReference obj;
    protected Boolean skip;
    protected List<TraversalSpec> selectSet;

    public ManagedObjectReference getObj() {
        return obj;
    }

    public void setObj(ManagedObjectReference obj) {
        this.obj = obj;
    }

    public Boolean isSkip() {
        return skip;
    }

    public void setSkip(Boolean skip) {
        this.skip = skip;
    }

    public List<TraversalSpec> getSelectSet() {
        if (selectSet == null)
            selectSet = new ArrayList<>();
        return selectSet;
    }
}
