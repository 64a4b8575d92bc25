package com.syritor.util;

import com.google.gson.Gson;

/**
 * Small shared helpers for turning models into JSON.
 */
public final class BaseUtil {

    private static final Gson GSON = new Gson();

    private BaseUtil() {
    }

    /**
     * The model serialised by Gson, field by field; null gives "null".
     */
    public static String jsonFromModel(Object model) {
        return GSON.toJson(model);
    }
}
