/*
 * Provides two OkHttp interceptors that stamp outgoing requests with device and language headers.
 * One also adds the Authorization header. Each is created once on first request and then reused.
 * Header values are read from AppPref and Utils each time a request passes through, not when the
 * interceptor is built.
 */
package com.syritor.api;

import com.syritor.util.AppPref;
import com.syritor.util.Utils;

import okhttp3.Interceptor;
import okhttp3.Request;

public class HeaderInterceptors {
    /**
     * Both fields are filled lazily inside the synchronized getters, so concurrent first calls
     * still produce a single instance each.
     */
    private static Interceptor defaultInterceptor;
    private static Interceptor authInterceptor;

    static synchronized Interceptor defaultInterceptor() {
        if (defaultInterceptor != null) return defaultInterceptor;
        defaultInterceptor = chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();
            // header() replaces any value the request already had for this name instead of adding
            // a second one.
            requestBuilder.header("device-id", AppPref.getDeviceId());
            requestBuilder.header("lang", AppPref.getSelectedLanguage());
            // Keeps the original method and body, so POST payloads survive the rebuild.
            requestBuilder.method(original.method(), original.body());
            return chain.proceed(requestBuilder.build());
        };
        return defaultInterceptor;
    }

    static synchronized Interceptor authInterceptor() {
        if (authInterceptor != null) return authInterceptor;
        authInterceptor = chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.header("device-id", AppPref.getDeviceId());
            // A token equal to "Bearer 1" (any letter case) means no Authorization header is sent
            // at all. Any other value, including an empty bearer, is sent as is.
            if (!Utils.getAuthHeader().equalsIgnoreCase("Bearer 1")) {
                requestBuilder.header("Authorization", Utils.getAuthHeader());
            }
            String l = "lang" + AppPref.getSelectedLanguage();
            requestBuilder.header("lang", AppPref.getSelectedLanguage());
            requestBuilder.method(original.method(), original.body());
            return chain.proceed(requestBuilder.build());
        };
        return authInterceptor;
    }

}
