/*
 * Connects to a single host when constructed and fails fast with a SERVER_UNAVAILABLE
 * VsphereException if no service content arrives; otherwise it caches the about info. Callers then
 * read license data from the license manager and one host's properties by property path, and close
 * disconnects. Being Closeable lets try-with-resources release the session.
 */
package com.vmware.vlat;

import com.vmware.vim25.AboutInfo;
import com.vmware.vim25.ArrayOfLicenseManagerLicenseInfo;
import com.vmware.vim25.LicenseManagerEvaluationInfo;
import com.vmware.vim25.LicenseManagerLicenseInfo;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vlat.connection.HostConnection;
import com.vmware.vlat.logging.LoggerUtils;
import com.vmware.vlat.model.Credentials;
import com.vmware.vlat.model.HostInfo;
import com.vmware.vlat.model.LicenseInfo;

import java.io.Closeable;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class HostManager extends HostConnection implements Closeable {

    private static final Logger logger = LoggerUtils.getLogger(HostManager.class);

    /**
     * Property names read from the license manager; the same constants pick the values back out of
     * the returned map.
     */
    private static final String LM_LI = "licenses";
    private static final String LM_EV = "evaluation";
    private static final String[] LM_PROPS = new String[]{LM_LI, LM_EV};

    private static final String HostSystem = "HostSystem";
    /**
     * Property paths requested for each HostSystem entity; the resulting property map is handed
     * whole to HostInfo.
     */
    private static final String[] HostAttributes = {
            "name",
            "config.product.productLineId", // esx, embeddedEsx for esxi
            "summary.host",
            "summary.config.name",
            "summary.config.product.osType",
            "summary.config.product.apiVersion",
            "summary.config.product.version",
            "summary.config.product.build",
            "summary.config.product.fullName",
            "summary.config.product.licenseProductName",
            "summary.config.product.licenseProductVersion",
            "summary.hardware.uuid",
            "summary.hardware.vendor",
            "summary.hardware.model",
            "summary.hardware.cpuModel",
            "summary.hardware.cpuMhz",
            "summary.hardware.numCpuCores",
            "summary.hardware.numCpuPkgs",
            "summary.hardware.numCpuThreads",
            "summary.hardware.memorySize",
            "summary.hardware.numNics",
            "summary.hardware.otherIdentifyingInfo",
            "summary.quickStats.overallCpuUsage", // MHz
            "summary.quickStats.overallMemoryUsage" // MB
    };

    private String address;
    private AboutInfo aboutInfo;

    public HostManager(Credentials credentials) {
        super(credentials);
        address = credentials.getAddress();
        logger.info("Connecting to host " + address);
        connect();

        // A null serviceContent after connect becomes SERVER_UNAVAILABLE carrying the address,
        // instead of a later NullPointerException on getAbout.
        if (serviceContent == null) {
            logger.severe("Host is not initialized");
            throw new VsphereException(VsphereException.ErrorCode.SERVER_UNAVAILABLE, address);
        }

        // Cached once, so retrieveAboutInfo answers without another server call.
        aboutInfo = serviceContent.getAbout();
        logger.info(String.format("Host %s is connected. Name:%s, ApiVersion:%s, Uuid:%s",
                address, aboutInfo.getFullName(), aboutInfo.getApiVersion(), aboutInfo.getInstanceUuid()));
    }

    @Override
    public void close() {
        // Called by try-with-resources in DataCollectorImpl; disconnect runs before the log line.
        disconnect();
        logger.info("Host " + address + " is disconnected");
    }

    public String getAddress() {
        return address;
    }

    public AboutInfo retrieveAboutInfo() {
        logger.info("Retrieving basic info from host");
        return aboutInfo;
    }

    public LicenseInfo retrieveLicenseInfo() throws Exception {
        logger.info("Retrieving license info from host");
        ManagedObjectReference licenseManager = serviceContent.getLicenseManager();

        // Both properties come back in one request as a map keyed by their names, and each value
        // is cast to the expected vim25 type.
        Map<String, Object> lmProps = getMOREFs.entityProps(licenseManager, LM_PROPS);
        ArrayOfLicenseManagerLicenseInfo licenseInfoArray = (ArrayOfLicenseManagerLicenseInfo)lmProps.get(LM_LI);
        LicenseManagerEvaluationInfo evaInfo = (LicenseManagerEvaluationInfo)lmProps.get(LM_EV);

        List<LicenseManagerLicenseInfo> licenseInfo = licenseInfoArray.getLicenseManagerLicenseInfo();
        logger.info(licenseInfo.size() + " licenses retrieved from host");
        // null is passed as the middle argument; the evaluation info and the license list both
        // come from this host.
        return new LicenseInfo(evaInfo, null, licenseInfo);
    }

    public HostInfo retrieveHostInfo() throws Exception {
        logger.info("Retrieving host info");
        Map<ManagedObjectReference, Map<String, Object>> hosts = getMOREFs.findEntities(HostSystem, HostAttributes);
        logger.info(hosts.size() + " hosts info retrieved from host");

        // Only the first entry's property map is used; an empty result makes next() throw
        // NoSuchElementException.
        return new HostInfo(hosts.values().iterator().next());
    }
}
