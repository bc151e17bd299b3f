/* Stand-in for VMware's vim25 SDK binding (stubs/): only the members that this project calls. */
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class ObjectContent {

    protected ManagedObjectReference obj;
    protected List<DynamicProperty> propSet;

    public ManagedObjectReference getObj() {
        return obj;
    }

    public void setObj(ManagedObjectReference obj) {
        this.obj = obj;
    }

    public List<DynamicProperty> getPropSet() {
        if (propSet == null)
            propSet = new ArrayList<>();
        return propSet;
    }
}
