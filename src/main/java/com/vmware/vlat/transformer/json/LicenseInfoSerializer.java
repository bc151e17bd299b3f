/*
 * Converts license info to a flat JSON object of its fixed fields plus the ExpirationDate,
 * FileVersion and ProductVersion properties, each written as a trimmed string under the key as
 * spelled in the source.
 */
package com.vmware.vlat.transformer.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.vmware.vim25.LicenseManagerLicenseInfo;

import java.lang.reflect.Type;

public class LicenseInfoSerializer implements JsonSerializer<LicenseManagerLicenseInfo> {
   public JsonElement serialize(LicenseManagerLicenseInfo licenseInfo, Type type, JsonSerializationContext context) {
      JsonObject result = new JsonObject();
      result.addProperty("licenseKey", licenseInfo.getLicenseKey());
      result.addProperty("editionKey", licenseInfo.getEditionKey());
      result.addProperty("name", licenseInfo.getName());
      result.addProperty("total", licenseInfo.getTotal());
      // A null used count is written as -1.
      result.addProperty("used", JsonUtils.strValue(licenseInfo.getUsed()));
      result.addProperty("costUnit", licenseInfo.getCostUnit());
      // Two properties with exactly the same key would make getUniqueProperties throw.
      JsonUtils.getUniqueProperties(licenseInfo.getProperties(), "ExpirationDate", "FileVersion", "ProductVersion").forEach((key, value) -> {
         result.addProperty(key, JsonUtils.strValue(value));
      });
      return result;
   }
}
