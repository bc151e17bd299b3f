/*
 * Opens a session to one vCenter in the constructor, checks that the user holds the required
 * privileges, and caches the server's about info. After that, the retrieve methods read license
 * data, host properties and the lookup service host through the connection, service content, port
 * and property helpers inherited from VCenterConnection. Every retrieve method depends on the
 * constructor having completed, because a failed connection or privilege check throws
 * VsphereException. close ends the session.
 */
package com.vmware.vlat;

import com.vmware.vim25.AboutInfo;
import com.vmware.vim25.ArrayOfLicenseManagerLicenseInfo;
import com.vmware.vim25.InvalidNameFaultMsg;
import com.vmware.vim25.LicenseAssignmentManagerLicenseAssignment;
import com.vmware.vim25.LicenseManagerEvaluationInfo;
import com.vmware.vim25.LicenseManagerLicenseInfo;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.OptionValue;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vlat.connection.VCenterConnection;
import com.vmware.vlat.logging.LoggerUtils;
import com.vmware.vlat.model.Credentials;
import com.vmware.vlat.model.HostInfo;
import com.vmware.vlat.model.LicenseInfo;

import java.io.Closeable;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class VcManager extends VCenterConnection implements Closeable {

    private static final Logger logger = LoggerUtils.getLogger(VcManager.class);

    /**
     * Names of the three license manager properties that retrieveLicenseInfo reads in a single
     * property call and then looks up from the returned map.
     */
    private static final String LM_LAM = "licenseAssignmentManager";
    private static final String LM_LI = "licenses";
    private static final String LM_EV = "evaluation";

    private static final String[] LM_PROPS = {LM_LAM, LM_LI, LM_EV};

    /**
     * Property paths read for every HostSystem; each host's map of these values is handed to the
     * HostInfo constructor.
     */
    private static final String[] hostAttributes = {"name",
            "config.product.productLineId",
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
            "summary.quickStats.overallCpuUsage",
            "summary.quickStats.overallMemoryUsage"};

    /**
     * All three privileges must be granted on the root entity, otherwise construction fails.
     */
    private static final List<String> requiredPrivileges = Arrays.asList(
            "System.Read",
            "System.View",
            "Global.Licenses");

    private String address;
    // Store about info of vCenter for later use.
    private AboutInfo aboutInfo;

    /**
     * Connects immediately. A null serviceContent after connect is reported as SERVER_UNAVAILABLE
     * with the address, and insufficient privileges throw from checkPrivileges before the success
     * log.
     */
    public VcManager(Credentials credentials) {
        super(credentials.getAddress(),
                credentials.getUsername(),
                credentials.getPassword());
        this.address = credentials.getAddress();

        logger.info("Connecting to vCenter " + address);
        connect();
        if (serviceContent == null) {
            logger.severe("vCenter is not initialized");
            throw new VsphereException(VsphereException.ErrorCode.SERVER_UNAVAILABLE, address);
        }
        // Cached here, so retrieveAboutInfo needs no further server call.
        aboutInfo = serviceContent.getAbout();
        checkPrivileges();
        logger.info(String.format("vCenter %s is connected. Name:%s, ApiVersion:%s, Uuid:%s",
                address, aboutInfo.getFullName(), aboutInfo.getApiVersion(), aboutInfo.getInstanceUuid()));
    }

    public String getAddress() {
        return address;
    }

    @Override
    public void close() {
        disconnect();
        logger.info("Disconnected from vCenter " + address);
    }

    /**
     * Asks the authorization manager whether the current session user holds each required
     * privilege on the root entity; the answer is one boolean per privilege. A runtime fault is
     * only logged, and it leaves result null.
     */
    private void checkPrivileges() {
        logger.fine("Checking privileges granted");
        List<Boolean> result = null;
        ManagedObjectReference authorizationManager = serviceContent.getAuthorizationManager();
        try {
            result = vimPort.hasPrivilegeOnEntity(authorizationManager,
                    rootRef,
                    connection.getUserSession().getKey(),
                    requiredPrivileges);
        } catch (RuntimeFaultFaultMsg ex) {
            logger.log(Level.SEVERE, "Error happened when retrieving required privileges from vCenter", ex);
        }

        // A null result, a list of the wrong length or any false value all count as missing
        // privileges, and lead to VC_INSUFFICIENT_PRIVILEGES with the user name and address.
        boolean hasPrivileges = result != null && result.size() == requiredPrivileges.size()
                && result.stream().allMatch(Boolean::booleanValue);
        if (!hasPrivileges)
            throw new VsphereException(VsphereException.ErrorCode.VC_INSUFFICIENT_PRIVILEGES,
                    connection.getUsername(), address);
    }

    public AboutInfo retrieveAboutInfo() {
        logger.info("Retrieving basic info from vCenter");
        // It is already retrieved before. Just return it back.
        return aboutInfo;
    }

    /**
     * Reads the assignment manager reference, the license list and the evaluation info in one
     * property call and casts each by key; then it logs licenses, flags invalid ones, and queries
     * all assignments through the assignment manager.
     */
    public LicenseInfo retrieveLicenseInfo() throws Exception {
        logger.info("Retrieving license info from vCenter");
        ManagedObjectReference licenseManager = serviceContent.getLicenseManager();
        Map<String, Object> lmProps = getMOREFs.entityProps(licenseManager, LM_PROPS);
        ManagedObjectReference licenseAssignmentManagerRef = (ManagedObjectReference) lmProps.get(LM_LAM);
        ArrayOfLicenseManagerLicenseInfo licenseInfoArray = (ArrayOfLicenseManagerLicenseInfo) lmProps.get(LM_LI);
        LicenseManagerEvaluationInfo evaInfo = (LicenseManagerEvaluationInfo) lmProps.get(LM_EV);
        List<LicenseManagerLicenseInfo> licenseInfo = licenseInfoArray.getLicenseManagerLicenseInfo();
        logger.info(licenseInfo.size() + " licenses retrieved from vCenter");
        licenseInfo.forEach(l -> logger.fine(String.format("License:%s, %s, %s, costUnit:%s, total:%s, used:%s",
                l.getName(), l.getEditionKey(), l.getLicenseKey(), l.getCostUnit(), l.getTotal(), l.getUsed())));

        logInvalidLicense(licenseInfo);

        // No entity id is passed, and the whole returned list is kept and logged.
        List<LicenseAssignmentManagerLicenseAssignment> licenseAssignment = vimPort.queryAssignedLicenses(licenseAssignmentManagerRef, null);
        logger.info(licenseAssignment.size() + " license assignment retrieved from vCenter");
        licenseAssignment.forEach(l -> logger.fine(String.format("LicenseAssignment:%s, entity:%s, scope: %s, %s, %s, costUnit:%s, total:%s, used:%s",
                l.getAssignedLicense().getName(), l.getEntityId(), l.getScope(),
                l.getAssignedLicense().getEditionKey(),
                l.getAssignedLicense().getLicenseKey(),
                l.getAssignedLicense().getCostUnit(),
                l.getAssignedLicense().getTotal(),
                l.getAssignedLicense().getUsed())));
        return new LicenseInfo(evaInfo, licenseAssignment, licenseInfo);
    }

    /**
     * Logs a warning, with the full reflective rendering, for each license that has a property
     * whose key is lc_error, with any letter case.
     */
    private void logInvalidLicense(List<LicenseManagerLicenseInfo> licenseInfo) {
        licenseInfo.stream()
                .filter(l -> l.getProperties()
                        .stream()
                        .anyMatch(p -> "lc_error".equalsIgnoreCase(p.getKey())))
                .forEach(l -> logger.warning(String.format("Invalid license: %s", Utils.toString(l))));
    }

    /**
     * findEntities yields one property map per HostSystem, keyed by its reference; only the maps
     * are used, one HostInfo each, in the map's iteration order.
     */
    public List<HostInfo> retrieveHostInfo() throws Exception {
        logger.info("Retrieving host info from vCenter");
        Map<ManagedObjectReference, Map<String, Object>> hosts = getMOREFs.findEntities("HostSystem", hostAttributes);
        logger.info(hosts.size() + " hosts retrieved from vCenter");
        return hosts.values().stream()
                .map(HostInfo::new)
                .collect(Collectors.toList());
    }

    public List<String> retrieveLookupServiceAddressInfo() {
        logger.info("Retrieving LookupService info from vCenter");
        ManagedObjectReference optionManager = serviceContent.getSetting();
        try {
            List<OptionValue> values = vimPort.queryOptions(optionManager, "config.vpxd.sso.admin.uri");
            return values.stream()
                    .map(Utils.wrap(v -> new URL(v.getValue().toString()).getHost()))
                    .collect(Collectors.toList());
        } catch (InvalidNameFaultMsg | RuntimeFaultFaultMsg | UnsupportedOperationException ex) {
            logger.log(Level.SEVERE, "Cannot find LookupService address", ex);
            throw new VsphereException(VsphereException.ErrorCode.LOOKUP_SERVICE_NOT_SUPPORTED, ex.getMessage());
        }
    }
}
