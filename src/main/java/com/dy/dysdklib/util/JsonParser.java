package com.dy.dysdklib.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Turns JSON text into beans with Gson.
 */
public class JsonParser {

    /**
     * One Gson instance is reused for every call.
     */
    private static final Gson GSON = new Gson();

    /** Returns null when json is null or not valid JSON for cls. */
    public static <T> T fromJson(String json, Class<T> cls) {
        if (json == null) {
            return null;
        }
        try {
            // Malformed text throws a JsonParseException subtype, and the catch turns it into
            // null, so callers must check the result for null.
            return GSON.fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
