/*
 * Supplies Gson instances that pretty-print and use custom serializers for VC info, host info,
 * license info and license assignment objects.
 */
package com.vmware.vlat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vmware.vim25.LicenseAssignmentManagerLicenseAssignment;
import com.vmware.vim25.LicenseManagerLicenseInfo;
import com.vmware.vlat.model.HostInfo;
import com.vmware.vlat.model.VcInfo;
import com.vmware.vlat.transformer.json.HostInfoSerializer;
import com.vmware.vlat.transformer.json.LicenseAssignmentSerializer;
import com.vmware.vlat.transformer.json.LicenseInfoSerializer;
import com.vmware.vlat.transformer.json.VcInfoSerializer;

public final class GsonUtil {
    /**
     * Configured once at class load and shared; each createGson call builds a new Gson from this
     * same configuration, so adding a type adapter here affects every caller.
     */
    private static final GsonBuilder gsonBuilder = new GsonBuilder()
            .setPrettyPrinting()
            .registerTypeAdapter(VcInfo.class, new VcInfoSerializer())
            .registerTypeAdapter(HostInfo.class, new HostInfoSerializer())
            .registerTypeAdapter(LicenseManagerLicenseInfo.class, new LicenseInfoSerializer())
            .registerTypeAdapter(LicenseAssignmentManagerLicenseAssignment.class, new LicenseAssignmentSerializer());

    private GsonUtil() {
    }

    public static Gson createGson() {
        return gsonBuilder.create();
    }
}
