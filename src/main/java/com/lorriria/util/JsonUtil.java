package com.lorriria.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializer;
import com.google.gson.ToNumberPolicy;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON helpers over Gson. toJson gives a JsonObject (a value that is not an object comes wrapped
 * as {"data": value}); fromJson reads a JsonElement, a JSON text, or any object (through its tree).
 * org.json objects and arrays are written as the JSON they hold; a number read into an Object field
 * comes as Integer when whole (Long when too large for one), else Double.
 */
public class JsonUtil {

    private static final JsonSerializer<Object> ORG_JSON = (src, type, context) -> JsonParser.parseString(src.toString());

    private static final Gson gson = new GsonBuilder()
            .registerTypeHierarchyAdapter(JSONObject.class, ORG_JSON)
            .registerTypeHierarchyAdapter(JSONArray.class, ORG_JSON)
            .setObjectToNumberStrategy(in -> {
                Number n = ToNumberPolicy.LONG_OR_DOUBLE.readNumber(in);
                return n instanceof Long && n.longValue() == n.intValue() ? (Number) n.intValue() : n;
            })
            .create();

    public static Gson getGson() {
        return gson;
    }

    public static JsonObject toJson(Object obj) {
        if (obj == null) return null;
        JsonElement element = obj instanceof JsonElement ? (JsonElement) obj : gson.toJsonTree(obj);
        if (element == null || element.isJsonNull()) return null;
        if (element.isJsonObject()) return element.getAsJsonObject();
        JsonObject wrap = new JsonObject();
        wrap.add("data", element);
        return wrap;
    }

    public static <T> T fromJson(Object json, Class<T> clazz) {
        if (json == null || json instanceof JsonNull) return null;
        if (json instanceof JsonElement) return gson.fromJson((JsonElement) json, clazz);
        if (json instanceof String) return gson.fromJson((String) json, clazz);
        return gson.fromJson(gson.toJsonTree(json), clazz);
    }

    public static <T> T parse(String json, Class<T> clazz) {
        return fromJson(json, clazz);
    }

    public static String stringify(Object obj) {
        return gson.toJson(obj);
    }

    /** org.json object of a JSON text; an empty object when the text is empty or not an object. */
    public static JSONObject jsonToJSONObject(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
