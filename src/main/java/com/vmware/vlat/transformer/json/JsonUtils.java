/*
 * Helpers that pick vSphere key/value properties by case-insensitive key and turn values into
 * strings or Gson primitives for the JSON serializers. The property lookups share one filter, a
 * key match ignoring case plus dropping null values, and differ only in how the matches are
 * gathered. The string helpers return defaults instead of null.
 */
package com.vmware.vlat.transformer.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.vmware.vim25.KeyAnyValue;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class JsonUtils {
   private JsonUtils() {
   }

   /**
    * Groups matching values under the key as spelled in the input, so "costUnit" and "COSTUNIT"
    * become two map entries; every list holds at least one value.
    */
   public static Map<String, List<Object>> getProperties(List<KeyAnyValue> props, String... keys) {
      return props.stream().filter((kav) -> {
         return Stream.of(keys).anyMatch(kav.getKey()::equalsIgnoreCase);
      }).filter((kav) -> {
         return Objects.nonNull(kav.getValue());
      }).collect(Collectors.groupingBy(KeyAnyValue::getKey, Collectors.mapping(KeyAnyValue::getValue, Collectors.toList())));
   }

   /**
    * Two matches with exactly the same key make toMap throw IllegalStateException.
    */
   public static Map<String, Object> getUniqueProperties(List<KeyAnyValue> props, String... keys) {
      return props.stream().filter((kav) -> {
         return Stream.of(keys).anyMatch(kav.getKey()::equalsIgnoreCase);
      }).filter((kav) -> {
         return Objects.nonNull(kav.getValue());
      }).collect(Collectors.toMap(KeyAnyValue::getKey, KeyAnyValue::getValue));
   }

   /**
    * Flattens the grouped lists, so every non-null value whose key matches in any case ends up in
    * one list.
    */
   public static List<Object> getProperty(List<KeyAnyValue> props, String propKey) {
      Map<String, List<Object>> result = getProperties(props, propKey);
      return result.values().stream().flatMap(List::stream).collect(Collectors.toList());
   }

   /**
    * Gives "" when nothing matches; with several spellings of the key it takes whichever entry the
    * map iterates first.
    */
   public static String getPropertyAsString(List<KeyAnyValue> props, String propKey) {
      Map<String, Object> result = getUniqueProperties(props, propKey);
      return result.isEmpty() ? "" : result.values().iterator().next().toString();
   }

   /**
    * Null becomes -1, and the result stays an Integer despite the name.
    */
   public static Integer strValue(Integer n) {
      return n == null ? -1 : n;
   }

   public static String strValue(Object s) {
      return strValue(s, "");
   }

   public static String strValue(Object s, String defaultString) {
      return s == null ? defaultString : s.toString().trim();
   }

   /**
    * Returns false and adds nothing for null or any other type, leaving the caller to decide what
    * to do.
    */
   public static boolean addAsPrimitive(JsonObject result, String name, Object value) {
      Objects.requireNonNull(name);
      if (value instanceof Boolean) {
         result.addProperty(name, (Boolean)value);
         return true;
      } else if (value instanceof Number) {
         result.addProperty(name, (Number)value);
         return true;
      } else if (value instanceof Character) {
         result.addProperty(name, (Character)value);
         return true;
      } else if (value instanceof String) {
         result.addProperty(name, (String)value);
         return true;
      } else {
         return false;
      }
   }

   public static JsonArrayCollector<JsonElement> toArray() {
      return new JsonArrayCollector<>();
   }
}
