/*
 * Immutable pair of a server's AboutInfo and a list of linked vCenter entries as strings. Both are
 * kept as passed to the constructor; the list is not copied.
 */
package com.vmware.vlat.model;

import com.vmware.vim25.AboutInfo;

import java.util.List;

public class VcInfo {

    private final AboutInfo aboutInfo;
    private final List<String> linkedVcenters;

    public VcInfo(AboutInfo aboutInfo, List<String> linkedVcenters) {
        this.aboutInfo = aboutInfo;
        this.linkedVcenters = linkedVcenters;
    }

    public AboutInfo getAboutInfo() {
        return aboutInfo;
    }

    public List<String> getLinkedVcenters() {
        return linkedVcenters;
    }
}
