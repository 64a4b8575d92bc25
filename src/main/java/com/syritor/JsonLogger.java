package com.syritor;

import com.google.gson.Gson;

/**
 * Debug logging helper: renders an object as JSON for log strings.
 */
public final class JsonLogger {

    private static final Gson GSON = new Gson();

    private JsonLogger() {
    }

    /**
     * The object as a JSON string. Objects that Gson cannot walk (framework types such as a
     * Retrofit Response, which holds class and method references) fall back to their toString(),
     * so logging never breaks the caller.
     */
    public static String toJson(Object object) {
        try {
            return GSON.toJson(object);
        } catch (RuntimeException | StackOverflowError e) {
            return String.valueOf(object);
        }
    }
}
