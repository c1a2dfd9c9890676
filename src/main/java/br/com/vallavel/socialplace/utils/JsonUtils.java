/*
 * Converts objects to and from JSON text, building a new Gson instance for every call.
 */
package br.com.vallavel.socialplace.utils;

import com.google.gson.Gson;

public class JsonUtils {

    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return new Gson().fromJson(json, cls);
    }
}
