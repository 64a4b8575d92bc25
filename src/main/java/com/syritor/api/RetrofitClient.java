/*
 * Builds Retrofit service proxies from HttpClientProvider's clients with Gson converters.
 * getApiService, getCachedApiService and getFreshApiService share one lazily built Retrofit
 * instance, so whichever runs first fixes its client, cache and converter for all three.
 * createServiceWithCache builds a new Retrofit against the second base URL on every call.
 * createPlainService uses a default client with no extra headers.
 */
package com.syritor.api;

import com.syritor.BaseApp;
import com.syritor.util.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import java.io.File;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    /**
     * Both URLs are read once, at class initialization, so later changes in Utils are not seen.
     */
    private static final String apiUrl = Utils.getAPIUrl();
    private static final String btcApiUrl = Utils.getBTCAPIUrl();
    private static Retrofit retrofit;
    private static OkHttpClient.Builder httpClient;
    /**
     * Created once and reused by both cached paths: 10 * 1024 * 1024 = 10,485,760 bytes in the app
     * cache directory's "http" folder.
     */
    private static Cache httpCache;
    /**
     * The GsonBuilder is static and is changed by every call below.
     */
    private static GsonBuilder gsonBuilder = new GsonBuilder();

    /**
     * Uses the same base URL as the API services, but never gets the custom client.
     */
    private static Retrofit.Builder plainRetrofitBuilder = new Retrofit.Builder().baseUrl(apiUrl)
            .addConverterFactory(GsonConverterFactory.create());

    public static <S> S createServiceWithCache(Class<S> serviceClass) {
        httpClient = HttpClientProvider.getClient();
        if (httpCache == null) {
            httpCache = new Cache(new File(BaseApp.getInstance().getCacheDir(), "http"), 10 * 1024L * 1024L);
        }
        httpClient.cache(httpCache);
        gsonBuilder.setLenient();
        // After any getApiService or getFreshApiService call, the shared builder also has
        // serializeNulls set, so this Gson writes null fields from then on.
        Gson gson = gsonBuilder.create();
        // A new Retrofit is built on every call, from a fresh builder, so only this lenient
        // converter applies.
        return new Retrofit.Builder().baseUrl(btcApiUrl).client(httpClient.build()).addConverterFactory(GsonConverterFactory.create(gson)).build().create(serviceClass);
    }

    public static <S> S createPlainService(Class<S> serviceClass) {
        // The Retrofit.Builder is shared, but each build() returns a new Retrofit with OkHttp's
        // default client.
        return plainRetrofitBuilder.build().create(serviceClass);
    }

    public static <S> S getApiService(Class<S> serviceClass) {
        httpClient = HttpClientProvider.getAuthenticatedClient();
        gsonBuilder.setLenient();
        gsonBuilder.serializeNulls();
        Gson gson = gsonBuilder.create();
        // Only the first call among the three shared getters gets here. A later call's new client
        // and Gson are built and then discarded.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder().baseUrl(apiUrl).client(httpClient.build()).addConverterFactory(GsonConverterFactory.create(gson)).build();
        }
        return retrofit.create(serviceClass);
    }

    public static <S> S getCachedApiService(Class<S> serviceClass) {
        httpClient = HttpClientProvider.getAuthenticatedClient();
        if (httpCache == null) {
            httpCache = new Cache(new File(BaseApp.getInstance().getCacheDir(), "http"), 10 * 1024L * 1024L);
        }
        httpClient.cache(httpCache);
        gsonBuilder.setLenient();
        Gson gson = gsonBuilder.create();
        // If getApiService ran first, this cache never takes effect, because the existing Retrofit
        // keeps its uncached client.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder().baseUrl(apiUrl).client(httpClient.build()).addConverterFactory(GsonConverterFactory.create(gson)).build();
        }
        return retrofit.create(serviceClass);
    }

    public static <S> S getFreshApiService(Class<S> serviceClass) {
        httpClient = HttpClientProvider.getAuthenticatedClient();
        gsonBuilder.setLenient();
        gsonBuilder.serializeNulls();
        Gson gson = gsonBuilder.create();
        if (retrofit == null) {
            retrofit = new Retrofit.Builder().baseUrl(apiUrl).client(httpClient.build()).addConverterFactory(GsonConverterFactory.create(gson)).build();
        }
        return retrofit.create(serviceClass);
    }


}
