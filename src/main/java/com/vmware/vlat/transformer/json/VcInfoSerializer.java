/*
 * Converts vCenter info to JSON by copying the about-info fields as strings, then appending the
 * linked vCenters as an array under linkedVcenters.
 */
package com.vmware.vlat.transformer.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.vmware.vim25.AboutInfo;
import com.vmware.vlat.logging.LoggerUtils;
import com.vmware.vlat.model.VcInfo;

import java.lang.reflect.Type;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

public class VcInfoSerializer implements JsonSerializer<VcInfo> {
   private static final Logger logger = LoggerUtils.getLogger(VcInfoSerializer.class);
   private static final String LVC_FIELD_NAME = "linkedVcenters";

   public JsonElement serialize(VcInfo vcInfo, Type type, JsonSerializationContext context) {
      JsonObject jsonObject = new JsonObject();
      AboutInfo aboutInfo = vcInfo.getAboutInfo();
      // Copy every non-null AboutInfo field via reflection; linked vCenters are added separately below
      Stream.of(AboutInfo.class.getDeclaredFields()).filter((field) -> {
         return !field.getName().equalsIgnoreCase(LVC_FIELD_NAME);
      }).forEach((field) -> {
         try {
            // Accessibility is switched on just for the read and then put back to its earlier
            // state.
            boolean accessible = field.isAccessible();
            field.setAccessible(true);
            // Every value is written with toString, so each copied value becomes a JSON string
            // whatever its type.
            Optional.ofNullable(field.get(aboutInfo)).ifPresent((value) -> jsonObject.addProperty(field.getName(), value.toString()));
            field.setAccessible(accessible);
         } catch (IllegalAccessException e) {
            logger.log(Level.SEVERE, e.getMessage());
         }

      });
      // With a null list the field is left out entirely instead of being written as an empty
      // array.
      Optional.ofNullable(vcInfo.getLinkedVcenters()).ifPresent((vcs) -> {
         jsonObject.add(LVC_FIELD_NAME, vcs.stream().map(JsonPrimitive::new).collect(JsonUtils.toArray()));
      });
      return jsonObject;
   }
}
