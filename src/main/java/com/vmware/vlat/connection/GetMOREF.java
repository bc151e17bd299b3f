/*
 * Reads named properties through the property collector of a connected session, either of one
 * given managed object or of every object of a type found through a container view over the root
 * folder. Both public methods build an ObjectSpec and pass it to retrieve, which pairs it with a
 * PropertySpec for the type and paths and makes a single RetrieveProperties call. toMap then turns
 * each returned object's property set into a path-to-value map. The port and content are captured
 * at construction, so the Connection must already be connected.
 */
package com.vmware.vlat.connection;

import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.TraversalSpec;
import com.vmware.vim25.VimPortType;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads properties of managed objects through the property collector.
 */
public class GetMOREF {

    private final VimPortType vimPort;
    private final ServiceContent serviceContent;

    /**
     * Copies the port and content references once: building this before connect leaves both null,
     * and a later reconnect is not seen here.
     */
    public GetMOREF(Connection connection) {
        this.vimPort = connection.getVimPort();
        this.serviceContent = connection.getServiceContent();
    }

    /**
     * @return the given properties of one managed object, keyed by property path
     */
    public Map<String, Object> entityProps(ManagedObjectReference entity, String[] paths) throws RuntimeFaultFaultMsg {
        ObjectSpec objectSpec = new ObjectSpec();
        objectSpec.setObj(entity);
        Map<String, Object> props = new HashMap<>();
        // The PropertySpec uses the entity's own type, so every requested path applies to it; if
        // several contents come back, their maps are merged and later keys overwrite earlier ones.
        retrieve(entity.getType(), paths, objectSpec).forEach(content -> props.putAll(toMap(content)));
        return props;
    }

    /**
     * @return every entity of the type under the root folder, with the given properties keyed by path
     */
    public Map<ManagedObjectReference, Map<String, Object>> findEntities(String type, String[] paths)
            throws RuntimeFaultFaultMsg {
        // The view is recursive from the root folder, so objects of the type inside nested folders
        // count too; a new view is created on each call.
        ManagedObjectReference view = vimPort.createContainerView(serviceContent.getViewManager(),
                serviceContent.getRootFolder(), Collections.singletonList(type), true);
        // Steps from the view to its view property, the list of contained objects; without it only
        // the view object itself would be examined.
        TraversalSpec traversalSpec = new TraversalSpec();
        traversalSpec.setType("ContainerView");
        traversalSpec.setPath("view");
        ObjectSpec objectSpec = new ObjectSpec();
        objectSpec.setObj(view);
        // skip keeps the view out of the results, so only the contained entities come back.
        objectSpec.setSkip(true);
        objectSpec.getSelectSet().add(traversalSpec);

        // LinkedHashMap keeps entities in the order the property collector returned them.
        Map<ManagedObjectReference, Map<String, Object>> entities = new LinkedHashMap<>();
        retrieve(type, paths, objectSpec).forEach(content -> entities.put(content.getObj(), toMap(content)));
        return entities;
    }

    private List<ObjectContent> retrieve(String type, String[] paths, ObjectSpec objectSpec) throws RuntimeFaultFaultMsg {
        PropertySpec propertySpec = new PropertySpec();
        propertySpec.setType(type);
        // All paths share the one type; passing {"name", "summary.hardware.model"} asks for those
        // two on each matching object.
        propertySpec.getPathSet().addAll(Arrays.asList(paths));
        PropertyFilterSpec filterSpec = new PropertyFilterSpec();
        filterSpec.getPropSet().add(propertySpec);
        filterSpec.getObjectSet().add(objectSpec);
        return vimPort.retrieveProperties(serviceContent.getPropertyCollector(), Collections.singletonList(filterSpec));
    }

    private static Map<String, Object> toMap(ObjectContent content) {
        Map<String, Object> props = new HashMap<>();
        for (DynamicProperty property : content.getPropSet())
            props.put(property.getName(), property.getVal());
        return props;
    }
}
