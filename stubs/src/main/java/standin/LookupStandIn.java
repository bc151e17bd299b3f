/* Part of the vSphere stand-in (stubs/, not VMware code): the lookup service port, answering from the data file. */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.vmware.vcloud.suite.lookup.LookupServiceContent;
import com.vmware.vcloud.suite.lookup.LookupServiceRegistrationEndpointType;
import com.vmware.vcloud.suite.lookup.LookupServiceRegistrationFilter;
import com.vmware.vcloud.suite.lookup.LookupServiceRegistrationInfo;
import com.vmware.vcloud.suite.lookup.LookupServiceRegistrationServiceType;
import com.vmware.vcloud.suite.lookup.LsPortType;
import com.vmware.vcloud.suite.lookup.ManagedObjectReference;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.jws.WebService;

@WebService(endpointInterface = "com.vmware.vcloud.suite.lookup.LsPortType", targetNamespace = "urn:lookup",
        serviceName = "LsService", portName = "LsPort")
public class LookupStandIn implements LsPortType {

    private static final Gson gson = new Gson();

    private final JsonObject data;

    // wsgen makes the WSDL from this class and needs a public no-argument constructor
    public LookupStandIn() {
        this(new JsonObject());
    }

    public LookupStandIn(JsonObject data) {
        this.data = data;
    }

    @Override
    public LookupServiceContent retrieveServiceContent(ManagedObjectReference _this) {
        return gson.fromJson(data.get("lookupServiceContent"), LookupServiceContent.class);
    }

    @Override
    public List<LookupServiceRegistrationInfo> list(ManagedObjectReference _this,
                                                    LookupServiceRegistrationFilter filterCriteria) {
        LookupServiceRegistrationServiceType serviceType = filterCriteria.getServiceType();
        LookupServiceRegistrationEndpointType endpointType = filterCriteria.getEndpointType();
        // Only the service type and endpoint type of the filter are applied here; the real lookup
        // service also filters on site, node and other criteria.
        return Stream.of(gson.fromJson(data.get("registrations"), LookupServiceRegistrationInfo[].class))
                .filter(r -> serviceType == null || matches(serviceType, r.getServiceType()))
                .filter(r -> endpointType == null || r.getServiceEndpoints().stream()
                        .anyMatch(e -> matches(endpointType, e.getEndpointType())))
                .collect(Collectors.toList());
    }

    private static boolean matches(LookupServiceRegistrationServiceType wanted, LookupServiceRegistrationServiceType type) {
        return Objects.equals(wanted.getProduct(), type.getProduct()) && Objects.equals(wanted.getType(), type.getType());
    }

    private static boolean matches(LookupServiceRegistrationEndpointType wanted, LookupServiceRegistrationEndpointType type) {
        return Objects.equals(wanted.getProtocol(), type.getProtocol()) && Objects.equals(wanted.getType(), type.getType());
    }
}
