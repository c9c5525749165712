/*
 * Turns server JSON into ResponseInfo wrappers or plain objects with one shared Gson, building the
 * generic types at runtime.
 */
package com.braleno.garvovia.util;

import com.braleno.garvovia.base.ResponseInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Gson parsing of the server's responses.
 */
public class JsonUtil {
    private static final Gson gson = new Gson();

    /**
     * A response whose success_response is one T.
     */
    public static <T> ResponseInfo<T> parseResponse(String json, Class<T> clazz) {
        // Type erasure drops T, so the full ResponseInfo<T> type is built here; with the bare
        // class, Gson would fill the payload with maps.
        Type type = TypeToken.getParameterized(ResponseInfo.class, clazz).getType();
        return gson.fromJson(json, type);
    }

    /**
     * A response whose success_response is a list of T.
     */
    public static <T> ResponseInfo<List<T>> parseResponseList(String json, Class<T> clazz) {
        Type listType = TypeToken.getParameterized(List.class, clazz).getType();
        // Nests the list type inside ResponseInfo, e.g. clazz User gives ResponseInfo<List<User>>.
        Type type = TypeToken.getParameterized(ResponseInfo.class, listType).getType();
        return gson.fromJson(json, type);
    }

    /**
     * The whole JSON text as one T.
     */
    public static <T> T fromJson2(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }
}
