package com.vmware.vlat.transformer.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.vmware.vim25.ArrayOfHostSystemIdentificationInfo;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vlat.logging.LoggerUtils;
import com.vmware.vlat.model.HostInfo;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Turns a host's property map into a flat JSON object. The fixed fields come first, in
 * namePathPair order, followed by one "hardware.<type>" key for each identifier type.
 */
public class HostInfoSerializer implements JsonSerializer<HostInfo> {
   private static final Logger logger = LoggerUtils.getLogger(HostInfoSerializer.class);
   private static final String otherIdsFieldName = "summary.hardware.otherIdentifyingInfo";
   /**
    * LinkedHashMap keeps the output key order identical to the insertion order in the static
    * block.
    */
   private static final Map<String, String> namePathPair = new LinkedHashMap<>();

   public JsonElement serialize(HostInfo hostInfo, Type type, JsonSerializationContext context) {
      JsonObject jsonObject = new JsonObject();
      Map<String, Object> hostProps = hostInfo.getProps();
      namePathPair.forEach((name, path) -> {
         Object propValue = hostProps.get(path);
         // A missing property is only logged. addAsPrimitive returns false for null, so no key is
         // written for that name.
         if (propValue == null) {
            logger.warning(String.format("Host property '%s' does not have propValue", path));
         }

         if (!JsonUtils.addAsPrimitive(jsonObject, name, propValue)) {
            // Managed object references are reduced to their value string.
            if (propValue instanceof ManagedObjectReference) {
               jsonObject.addProperty(name, ((ManagedObjectReference)propValue).getValue());
            } else if (propValue != null) {
               logger.warning(String.format("Unrecognized type: %s", propValue.getClass()));
            }
         }

      });
      // Any other type stored under this path makes the cast throw ClassCastException.
      ArrayOfHostSystemIdentificationInfo otherIdInfoArray = (ArrayOfHostSystemIdentificationInfo)hostProps.get(otherIdsFieldName);
      if (otherIdInfoArray != null) {
         // Identifiers are grouped by type key, and values keep their encounter order within each
         // group.
         Map<String, List<JsonPrimitive>> map = otherIdInfoArray.getHostSystemIdentificationInfo().stream().collect(Collectors.groupingBy((id) -> {
            return id.getIdentifierType().getKey();
         }, Collectors.mapping((id) -> {
            return new JsonPrimitive(id.getIdentifierValue());
         }, Collectors.toList())));
         map.forEach((key, value) -> {
            // JsonObject.add replaces an existing key, so a type key that collides with a fixed
            // "hardware." field overwrites it.
            String jsonKey = "hardware." + key;
            // A type key with one value becomes a scalar; two entries under the same type key
            // become a two-element array. Groups are never empty, so exactly one of these branches
            // runs.
            if (value.size() == 1) {
               jsonObject.add(jsonKey, value.get(0));
            }

            if (value.size() > 1) {
               jsonObject.add(jsonKey, value.stream().collect(JsonUtils.toArray()));
            }

         });
      }

      return jsonObject;
   }

   static {
      namePathPair.put("hostid", "summary.host");
      namePathPair.put("product.apiVersion", "summary.config.product.apiVersion");
      namePathPair.put("product.version", "summary.config.product.version");
      namePathPair.put("product.build", "summary.config.product.build");
      namePathPair.put("product.fullName", "summary.config.product.fullName");
      namePathPair.put("hardware.uuid", "summary.hardware.uuid");
      namePathPair.put("hardware.vendor", "summary.hardware.vendor");
      namePathPair.put("hardware.model", "summary.hardware.model");
      namePathPair.put("hardware.numCpuCores", "summary.hardware.numCpuCores");
      namePathPair.put("hardware.numCpuPkgs", "summary.hardware.numCpuPkgs");
      namePathPair.put("hardware.numCpuThreads", "summary.hardware.numCpuThreads");
      namePathPair.put("hardware.memorySize", "summary.hardware.memorySize");
      namePathPair.put("hardware.numNics", "summary.hardware.numNics");
   }
}
