/* Part of the vSphere stand-in (stubs/, not VMware code): the vim25 port, answering from the data file. */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.vmware.vim25.ArrayOfHostSystemIdentificationInfo;
import com.vmware.vim25.ArrayOfLicenseManagerLicenseInfo;
import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.InvalidNameFaultMsg;
import com.vmware.vim25.LicenseAssignmentManagerLicenseAssignment;
import com.vmware.vim25.LicenseManagerEvaluationInfo;
import com.vmware.vim25.LicenseManagerLicenseInfo;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.OptionValue;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.RuntimeFault;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.TraversalSpec;
import com.vmware.vim25.UserSession;
import com.vmware.vim25.VimPortType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.annotation.Resource;
import javax.jws.WebService;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.handler.MessageContext;

@WebService(endpointInterface = "com.vmware.vim25.VimPortType", targetNamespace = "urn:vim25",
        serviceName = "VimService", portName = "VimPort")
public class VimStandIn implements VimPortType {

    private static final String SESSION_COOKIE = "vmware_soap_session";
    private static final Gson gson = new Gson();

    private final JsonObject data;
    private final ServiceContent serviceContent;
    private final Map<String, String> sessionUsers = new ConcurrentHashMap<>();
    private final Map<String, List<ManagedObjectReference>> views = new ConcurrentHashMap<>();

    @Resource
    private WebServiceContext context;

    // wsgen makes the WSDL from this class and needs a public no-argument constructor
    public VimStandIn() {
        this(new JsonObject());
    }

    public VimStandIn(JsonObject data) {
        this.data = data;
        this.serviceContent = gson.fromJson(data.get("serviceContent"), ServiceContent.class);
    }

    @Override
    public ServiceContent retrieveServiceContent(ManagedObjectReference _this) {
        return serviceContent;
    }

    @Override
    public UserSession login(ManagedObjectReference _this, String userName, String password) throws RuntimeFaultFaultMsg {
        JsonObject user = user(userName);
        if (user == null || !user.get("password").getAsString().equals(password))
            throw fault("Cannot complete login due to an incorrect user name or password.");
        UserSession session = new UserSession();
        session.setKey(UUID.randomUUID().toString());
        sessionUsers.put(session.getKey(), userName);
        context.getMessageContext().put(MessageContext.HTTP_RESPONSE_HEADERS,
                Map.of("Set-Cookie", List.of(SESSION_COOKIE + "=" + session.getKey())));
        return session;
    }

    @Override
    public void logout(ManagedObjectReference _this) {
        @SuppressWarnings("unchecked")
        Map<String, List<String>> headers = (Map<String, List<String>>) context.getMessageContext()
                .get(MessageContext.HTTP_REQUEST_HEADERS);
        headers.getOrDefault("Cookie", List.of()).stream()
                .flatMap(cookies -> List.of(cookies.split(";")).stream())
                .map(cookie -> cookie.trim().split("=", 2))
                .filter(cookie -> cookie[0].equals(SESSION_COOKIE))
                .forEach(cookie -> sessionUsers.remove(cookie[1].replace("\"", "")));
    }

    @Override
    public List<Boolean> hasPrivilegeOnEntity(ManagedObjectReference _this, ManagedObjectReference entity,
                                              String sessionId, List<String> privId) throws RuntimeFaultFaultMsg {
        String userName = sessionUsers.get(sessionId);
        if (userName == null)
            throw fault("The session is not authenticated.");
        // The entity is ignored: the answer comes from one flat privilege list per user, whereas
        // vSphere checks the roles granted on that entity and its parents.
        List<String> granted = strings(user(userName).getAsJsonArray("privileges"));
        return privId.stream().map(granted::contains).collect(Collectors.toList());
    }

    @Override
    public ManagedObjectReference createContainerView(ManagedObjectReference _this, ManagedObjectReference container,
                                                      List<String> type, boolean recursive) {
        // every host of the data stands directly or indirectly under the root folder
        List<ManagedObjectReference> entities = new ArrayList<>();
        // Container and recursive are ignored, and only HostSystem fills the view; any other type
        // gives an empty view, where vSphere lists matching objects below the container.
        if (type.contains("HostSystem"))
            data.getAsJsonArray("hosts").forEach(host -> entities.add(hostRef(host.getAsJsonObject())));
        ManagedObjectReference view = reference("ContainerView", "session[" + UUID.randomUUID() + "]");
        views.put(view.getValue(), entities);
        return view;
    }

    @Override
    public List<ObjectContent> retrieveProperties(ManagedObjectReference _this, List<PropertyFilterSpec> specSet) {
        List<ObjectContent> result = new ArrayList<>();
        for (PropertyFilterSpec spec : specSet) {
            for (ObjectSpec objectSpec : spec.getObjectSet()) {
                List<ManagedObjectReference> objects = new ArrayList<>();
                if (!Boolean.TRUE.equals(objectSpec.isSkip()))
                    objects.add(objectSpec.getObj());
                for (TraversalSpec traversal : objectSpec.getSelectSet()) {
                    // Only this one traversal is followed, not nested selectSet entries; the
                    // vSphere property collector follows any TraversalSpec chain.
                    if ("ContainerView".equals(traversal.getType()) && "view".equals(traversal.getPath()))
                        objects.addAll(views.getOrDefault(objectSpec.getObj().getValue(), List.of()));
                }
                for (ManagedObjectReference object : objects)
                    result.add(content(object, spec.getPropSet()));
            }
        }
        return result;
    }

    @Override
    public List<LicenseAssignmentManagerLicenseAssignment> queryAssignedLicenses(ManagedObjectReference _this,
                                                                                  String entityId) {
        return StreamSupport.stream(data.getAsJsonArray("licenseAssignments").spliterator(), false)
                .map(a -> gson.fromJson(a, LicenseAssignmentManagerLicenseAssignment.class))
                .filter(a -> entityId == null || entityId.equals(a.getEntityId()))
                .collect(Collectors.toList());
    }

    @Override
    public List<OptionValue> queryOptions(ManagedObjectReference _this, String name) throws InvalidNameFaultMsg {
        JsonObject options = data.has("options") ? data.getAsJsonObject("options") : new JsonObject();
        // Only an exact key matches; vSphere also accepts a name ending in a dot and returns every
        // option below it.
        if (!options.has(name))
            throw new InvalidNameFaultMsg("A specified parameter was not correct: " + name, new RuntimeFault());
        OptionValue option = new OptionValue();
        option.setKey(name);
        // Values always come back as strings, whereas vSphere keeps each option's own type.
        option.setValue(options.get(name).getAsString());
        return List.of(option);
    }

    private ObjectContent content(ManagedObjectReference object, List<PropertySpec> propSet) {
        Map<String, Object> properties = properties(object);
        ObjectContent content = new ObjectContent();
        content.setObj(object);
        for (PropertySpec propertySpec : propSet) {
            if (!propertySpec.getType().equals(object.getType()))
                continue;
            for (String path : propertySpec.getPathSet()) {
                // A path with no value here is silently left out; vSphere rejects a path the type
                // does not define with InvalidProperty.
                if (properties.get(path) == null)
                    continue;
                DynamicProperty property = new DynamicProperty();
                property.setName(path);
                property.setVal(properties.get(path));
                content.getPropSet().add(property);
            }
        }
        return content;
    }

    private Map<String, Object> properties(ManagedObjectReference object) {
        Map<String, Object> properties = new HashMap<>();
        if (object.getValue().equals(serviceContent.getLicenseManager().getValue())) {
            ArrayOfLicenseManagerLicenseInfo licenses = new ArrayOfLicenseManagerLicenseInfo();
            licenses.getLicenseManagerLicenseInfo().addAll(List.of(gson.fromJson(data.get("licenses"),
                    LicenseManagerLicenseInfo[].class)));
            properties.put("licenses", licenses);
            properties.put("evaluation", gson.fromJson(data.get("evaluation"), LicenseManagerEvaluationInfo.class));
            properties.put("licenseAssignmentManager",
                    gson.fromJson(data.get("licenseAssignmentManager"), ManagedObjectReference.class));
        }
        for (JsonElement element : data.getAsJsonArray("hosts")) {
            JsonObject host = element.getAsJsonObject();
            if (!host.get("moid").getAsString().equals(object.getValue()))
                continue;
            host.getAsJsonObject("props").entrySet()
                    .forEach(p -> properties.put(p.getKey(), value(p.getValue().getAsJsonPrimitive())));
            properties.put("summary.host", hostRef(host));
            properties.put("summary.hardware.otherIdentifyingInfo",
                    gson.fromJson(host.get("otherIdentifyingInfo"), ArrayOfHostSystemIdentificationInfo.class));
        }
        return properties;
    }

    // numbers keep the SOAP types: int where they fit, long otherwise
    private static Object value(JsonPrimitive primitive) {
        if (primitive.isNumber()) {
            long number = primitive.getAsLong();
            return number == (int) number ? (Object) (int) number : (Object) number;
        }
        return primitive.isBoolean() ? (Object) primitive.getAsBoolean() : primitive.getAsString();
    }

    private JsonObject user(String userName) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("name").getAsString().equals(userName))
                return user.getAsJsonObject();
        }
        return null;
    }

    private static List<String> strings(Iterable<JsonElement> array) {
        List<String> strings = new ArrayList<>();
        array.forEach(element -> strings.add(element.getAsString()));
        return strings;
    }

    private static ManagedObjectReference hostRef(JsonObject host) {
        return reference("HostSystem", host.get("moid").getAsString());
    }

    private static ManagedObjectReference reference(String type, String value) {
        ManagedObjectReference reference = new ManagedObjectReference();
        reference.setType(type);
        reference.setValue(value);
        return reference;
    }

    private static RuntimeFaultFaultMsg fault(String message) {
        return new RuntimeFaultFaultMsg(message, new RuntimeFault());
    }
}
