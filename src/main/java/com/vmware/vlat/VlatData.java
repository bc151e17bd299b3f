/*
 * Builds the insertion-ordered map of collected data, either for a single host via HostManager or
 * for a vCenter via VcManager. The vCenter variant keeps only licenses and assignments whose
 * edition key starts with one of the expected prefixes. It also adds the ids of linked vCenters
 * found through the LookupService, whose address is taken from the vCenter's own settings.
 */
package com.vmware.vlat;

import com.vmware.vim25.AboutInfo;
import com.vmware.vim25.LicenseAssignmentManagerLicenseAssignment;
import com.vmware.vim25.LicenseManagerLicenseInfo;
import com.vmware.vlat.logging.LoggerUtils;
import com.vmware.vlat.model.HostInfo;
import com.vmware.vlat.model.LicenseInfo;
import com.vmware.vlat.model.VcInfo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Collects license data and host information from vSphere.
 */
public final class VlatData {

    private static final Logger logger = LoggerUtils.getLogger(VlatData.class);

    private static final int VERSION_6 = 6;

    /**
     * Edition key prefixes, compared against the lowercased key.
     */
    private static final String[] EXPECTED_LIC_TYPES = new String[]{"vc", "esx", "eval", "vsan", "tanzu"};

    private VlatData() {
    }

    /**
     * The host variant applies no license filtering, and the keys come out in the order they are
     * put.
     */
    public static Map<String, Object> toMap(HostManager hostManager) throws Exception {
        AboutInfo aboutInfo = hostManager.retrieveAboutInfo();
        LicenseInfo hostLicenseInfo = hostManager.retrieveLicenseInfo();
        HostInfo hostInfo = hostManager.retrieveHostInfo();

        Map<String, Object> data = new LinkedHashMap<>();
        data.put("esxi", aboutInfo);
        data.put("licenses", hostLicenseInfo.getLicenseInfo());
        data.put("host", hostInfo);
        return data;
    }

    public static Map<String, Object> toMap(VcManager vcManager) throws Exception {
        AboutInfo aboutInfo = vcManager.retrieveAboutInfo();
        LicenseInfo licenseInfo = vcManager.retrieveLicenseInfo();
        List<HostInfo> hostInfo = vcManager.retrieveHostInfo();

        VcInfo vcInfo = new VcInfo(aboutInfo, getLinkedVcenters(vcManager));

        Map<String, Object> data = new LinkedHashMap<>();

        // For example, an edition key of "esx.enterprisePlus.cpuPackage" is lowercased and starts
        // with "esx", so it is kept.
        List<LicenseManagerLicenseInfo> licenses = licenseInfo.getLicenseInfo().stream()
                .filter(l -> isExpectedLicense(l.getEditionKey()))
                .collect(Collectors.toList());

        List<LicenseAssignmentManagerLicenseAssignment> licenseAssignments = licenseInfo.getLicenseAssignment().stream()
                .filter(l -> isExpectedLicense(l.getAssignedLicense().getEditionKey()))
                .collect(Collectors.toList());

        data.put("vCenter", vcInfo);
        data.put("licenses", licenses);
        data.put("licenseAssignments", licenseAssignments);
        data.put("hosts", hostInfo);

        logger.info(String.format("%s qualified out of %s licenses will be handled",
                licenses.size(), licenseInfo.getLicenseInfo().size()));

        logger.info(String.format("%s qualified out of %s licenseAssignments will be handled",
                licenseAssignments.size(), licenseInfo.getLicenseAssignment().size()));

        return data;
    }

    /**
     * Returns null for versions below 6 or when no lookup service address is configured. Otherwise
     * it queries the first address and returns the remaining node keys after removing the entry
     * keyed by this vCenter's own instance UUID.
     */
    private static List<String> getLinkedVcenters(VcManager vcManager) {
        AboutInfo aboutInfo = vcManager.retrieveAboutInfo();
        if (isVcenter5(aboutInfo))
            return null;

        // For vCenter 6.0 and later, find linked vCenters via the LookupService.
        List<String> pscAddresses = vcManager.retrieveLookupServiceAddressInfo();
        if (pscAddresses.isEmpty()) {
            return null;
        }

        String pscAddress = pscAddresses.get(0);
        LookupService lookupService = new LookupService(pscAddress);
        Map<String, String> vcNodes = lookupService.findVcenterNodes();
        vcNodes.remove(aboutInfo.getInstanceUuid());
        return vcNodes.keySet().stream().collect(Collectors.toList());
    }

    private static boolean isVcenter5(AboutInfo aboutInfo) {
        // Only the first character of the version string is parsed, so "6.7.0" gives 6, which is
        // not below 6, and "5.5.0" gives 5.
        int vcVersion = Integer.parseInt(aboutInfo.getVersion().substring(0, 1));
        return vcVersion < VERSION_6;
    }

    private static boolean isExpectedLicense(String editionKey) {
        String ek = editionKey.toLowerCase();
        return Stream.of(EXPECTED_LIC_TYPES)
                .anyMatch(t -> ek.startsWith(t));
    }
}
