package com.lorriria.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.json.JSONObject;

/**
 * JSON helpers over Gson. toJson gives a JsonObject (a value that is not an object comes wrapped
 * as {"data": value}); fromJson reads a JsonElement, a JSON text, or any object (through its tree).
 */
public class JsonUtil {

    private static final Gson gson = new Gson();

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
