/*
 * Converts a license assignment to a JSON object with its entity id, scope and license key, then
 * copies the costUnit, entityCost and evaluation properties. Those names are matched ignoring
 * case, but other keys keep their source spelling. The evaluation property is flattened into a
 * single EvaluationExpirationDate string.
 */
package com.vmware.vlat.transformer.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.vmware.vim25.LicenseAssignmentManagerLicenseAssignment;
import com.vmware.vim25.LicenseManagerEvaluationInfo;
import com.vmware.vlat.logging.LoggerUtils;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class LicenseAssignmentSerializer implements JsonSerializer<LicenseAssignmentManagerLicenseAssignment> {
   private static final Logger logger = LoggerUtils.getLogger(LicenseAssignmentSerializer.class);
   private static final String costUnit = "costUnit";
   private static final String entityCost = "entityCost";
   private static final String evaluation = "evaluation";

   public JsonElement serialize(LicenseAssignmentManagerLicenseAssignment assignment, Type type, JsonSerializationContext context) {
      JsonObject jsonObject = new JsonObject();
      jsonObject.addProperty("entityId", assignment.getEntityId());
      // A null scope becomes an empty string rather than a missing field.
      jsonObject.addProperty("scope", JsonUtils.strValue(assignment.getScope()));
      jsonObject.addProperty("licenseKey", assignment.getAssignedLicense().getLicenseKey());
      Map<String, List<Object>> props = JsonUtils.getProperties(assignment.getProperties(), costUnit, entityCost, evaluation);
      props.forEach((key, valueList) -> {
         // Only the first value of each key is used; groupingBy never yields an empty list, so
         // get(0) always finds one.
         Object value = valueList.get(0);
         String jsonValue;
         if (evaluation.equalsIgnoreCase(key)) {
            if (value instanceof LicenseManagerEvaluationInfo) {
               LicenseManagerEvaluationInfo ei = (LicenseManagerEvaluationInfo)value;
               // Reads the expirationDate property of the evaluation info, or "" when it has none.
               jsonValue = JsonUtils.getPropertyAsString(ei.getProperties(), "expirationDate");
            } else {
               logger.warning(String.format("Expected type of %s should be LicenseManagerEvaluationInfo but %s", key, value.getClass()));
               jsonValue = JsonUtils.strValue(value);
            }

            jsonObject.addProperty("EvaluationExpirationDate", jsonValue);
         } else if (!JsonUtils.addAsPrimitive(jsonObject, key, value)) {
            logger.warning(String.format("Expected type of %s should be primitive but %s", key, value.getClass()));
         }

      });
      return jsonObject;
   }
}
