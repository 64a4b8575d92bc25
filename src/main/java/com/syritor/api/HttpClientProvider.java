/*
 * Holds one shared OkHttpClient.Builder with 2-minute connect, read and write timeouts. Hands it
 * out for anonymous calls, or derives an authorized copy from it.
 */
package com.syritor.api;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

public class HttpClientProvider {
    private static OkHttpClient.Builder clientBuilder;

    private static synchronized OkHttpClient.Builder createClientBuilder() {
        if (clientBuilder != null) return clientBuilder;
        clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(2, TimeUnit.MINUTES);
        clientBuilder.readTimeout(2, TimeUnit.MINUTES);
        clientBuilder.writeTimeout(2, TimeUnit.MINUTES);
        return clientBuilder;
    }

    public static synchronized OkHttpClient.Builder getClient() {
        createClientBuilder();
        // Adds the default interceptor to the shared builder on every call. After three calls it
        // holds three copies, and each request passes through all of them.
        clientBuilder.addInterceptor(HeaderInterceptors.defaultInterceptor());
        return clientBuilder;
    }

    static synchronized OkHttpClient.Builder getAuthenticatedClient() {
        // build().newBuilder() gives a separate builder, so the auth interceptor never reaches the
        // shared one. The copy does inherit any default interceptors already added by getClient.
        OkHttpClient.Builder authBuilder = createClientBuilder().build().newBuilder();
        authBuilder.addInterceptor(HeaderInterceptors.authInterceptor());
        return authBuilder;
    }
}
