/*
 * Finds registered VC instances through a lookup service endpoint. A static filter and
 * service-instance reference are built once. The constructor derives the SDK URL from the given
 * address, points a JAX-WS port at it, and fetches the service content and registration reference.
 * findVcenterNodes then lists matching registrations and maps each service ID to its instance
 * name. Lookup faults become a VsphereException with a lookup-specific error code.
 */
package com.vmware.vlat;

import com.vmware.vcloud.suite.lookup.LookupServiceContent;
import com.vmware.vcloud.suite.lookup.LookupServiceRegistrationEndpointType;
import com.vmware.vcloud.suite.lookup.LookupServiceRegistrationFilter;
import com.vmware.vcloud.suite.lookup.LookupServiceRegistrationInfo;
import com.vmware.vcloud.suite.lookup.LookupServiceRegistrationServiceType;
import com.vmware.vcloud.suite.lookup.LsPortType;
import com.vmware.vcloud.suite.lookup.LsService;
import com.vmware.vcloud.suite.lookup.ManagedObjectReference;
import com.vmware.vcloud.suite.lookup.RuntimeFaultFaultMsg;
import com.vmware.vlat.logging.LoggerUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.xml.ws.BindingProvider;

public class LookupService {

    private static final Logger logger = LoggerUtils.getLogger(LookupService.class);
    private static final String VC_INSTANCE_KEY = "com.vmware.vim.vcenter.instanceName";
    /**
     * Shared across instances and filled in by the static block; only registrations matching both
     * the service type and the endpoint type are listed.
     */
    private static final LookupServiceRegistrationFilter vcFilter = new LookupServiceRegistrationFilter();
    private static final ManagedObjectReference serviceInstanceRef;

    static {
        LookupServiceRegistrationServiceType serviceType = new LookupServiceRegistrationServiceType();
        serviceType.setProduct("com.vmware.cis");
        serviceType.setType("vcenterserver");
        LookupServiceRegistrationEndpointType endpointType = new LookupServiceRegistrationEndpointType();
        endpointType.setProtocol("vmomi");
        endpointType.setType("com.vmware.vim");
        vcFilter.setServiceType(serviceType);
        vcFilter.setEndpointType(endpointType);
        // Fixed reference passed to retrieveServiceContent to obtain the service content.
        serviceInstanceRef = new ManagedObjectReference();
        serviceInstanceRef.setType("LookupServiceInstance");
        serviceInstanceRef.setValue("ServiceInstance");
    }

    private final String lookupServiceUrl;
    private final LsPortType lsPort;
    private final LookupServiceContent lookupServiceContent;
    private final ManagedObjectReference serviceRegistration;

    public LookupService(String pscAddress) {
        // Computed before the port exists, so a malformed address fails without creating a
        // web-service client.
        lookupServiceUrl = generateAndValidate(pscAddress);
        lsPort = new LsService().getLsPort();
        ((BindingProvider)lsPort).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, lookupServiceUrl);
        try {
            lookupServiceContent = lsPort.retrieveServiceContent(serviceInstanceRef);
            serviceRegistration = lookupServiceContent.getServiceRegistration();
            logger.info("LookupService " + lookupServiceUrl + " is connected");
        } catch (RuntimeFaultFaultMsg ex) {
            logger.log(Level.SEVERE, "LookupService is not available", ex);
            throw new VsphereException(VsphereException.ErrorCode.LOOKUP_SERVICE_UNAVAILABLE, pscAddress, ex.getMessage());
        }
    }

    private static String generateAndValidate(String pscAddress) {
        // The address is inserted unchanged between the scheme and the fixed path, so it may
        // include a port.
        String lsUrl = String.format("https://%s/lookupservice/sdk", pscAddress);
        try {
            // Constructing a URL only checks its syntax; no connection is made here.
            new URL(lsUrl);
            logger.fine(() -> lsUrl + " is a legal look up service url");
            return lsUrl;
        } catch (MalformedURLException ex) {
            logger.log(Level.SEVERE, "Lookup service url is malformed: " + lsUrl, ex);
            throw new VsphereException(VsphereException.ErrorCode.LOOKUP_SERVICE_URL_MALFORMED, lsUrl);
        }
    }

    public String getLookupServiceUrl() {
        return lookupServiceUrl;
    }

    public LsPortType getLsPort() {
        return lsPort;
    }

    public LookupServiceContent getLookupServiceContent() {
        return lookupServiceContent;
    }

    public ManagedObjectReference getServiceRegistration() {
        return serviceRegistration;
    }

    public Map<String, String> findVcenterNodes() {
        logger.info("Finding all registered vCenters");
        List<LookupServiceRegistrationInfo> results = null;
        try {
            // Faults abort the method with a VsphereException carrying the lookup URL.
            results = lsPort.list(serviceRegistration, vcFilter);
        } catch (RuntimeFaultFaultMsg ex) {
            logger.log(Level.SEVERE, "LookupService operation failed", ex);
            throw new VsphereException(
                    VsphereException.ErrorCode.LOOKUP_SERVICE_OPERATION_FAILED, lookupServiceUrl, ex.getMessage());
        }
        // Each registration contributes one entry per attribute whose key is the instance-name
        // key, so registrations without that attribute are dropped; for example, service ID s1
        // with instance name vc1 gives {s1=vc1}. Collectors.toMap throws IllegalStateException
        // when a service ID appears twice and NullPointerException on a null attribute value.
        return results.stream()
                .flatMap(service -> service.getServiceAttributes().stream()
                        .filter(attr -> VC_INSTANCE_KEY.equals(attr.getKey()))
                        .map(attr -> new AbstractMap.SimpleImmutableEntry<>(
                                service.getServiceId(), attr.getValue())))
                .peek(e -> logger.fine(String.format("vCenter instanceUuid: %s, name: %s", e.getKey(), e.getValue())))
                .collect(Collectors.toMap(
                        AbstractMap.SimpleImmutableEntry::getKey, AbstractMap.SimpleImmutableEntry::getValue));
    }
}
