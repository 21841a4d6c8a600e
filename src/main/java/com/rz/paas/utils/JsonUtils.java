/*
 * Shares one Gson instance for turning objects into JSON text.
 */
package com.rz.paas.utils;

import com.google.gson.Gson;

public class JsonUtils {
    private static final Gson gson = new Gson();

    /**
     * The object as JSON text.
     */
    public static String GsonString(Object object) {
        return gson.toJson(object);
    }
}
