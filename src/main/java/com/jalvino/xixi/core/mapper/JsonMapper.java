package com.jalvino.xixi.core.mapper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Reads and writes JSON with Gson. Only fields marked @Expose take part, so UI state kept in the
 * response classes stays out of the JSON.
 */
public class JsonMapper {
    private static final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    /**
     * Returns null for null, "" or text that does not decode into cls; it never throws.
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJson(Object o) {
        return gson.toJson(o);
    }
}
