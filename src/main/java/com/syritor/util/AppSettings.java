package com.syritor.util;

/**
 * The one place that holds the addresses of the servers the app talks to. Each value is read from
 * the Java system property {@code syritor.<key>} and falls back to the code's own value, so an
 * unset property leaves the app as it was written. The start and the tests point the properties
 * at this machine (README lists the keys).
 */
public final class AppSettings {

    /** Base URL of the REST backend; default {@link Constants#BASE_URL}. */
    public static final String KEY_BASE_URL = "base_url";

    /** Address of the XMPP server's host (the XMPP domain stays the code's own). */
    public static final String KEY_XMPP_HOST_ADDRESS = "xmpp_host_address";

    /** URI of the MQTT broker that live location goes through. */
    public static final String KEY_MQTT_BROKER = "mqtt_broker";

    /**
     * Endpoint (host, or scheme and host) of the S3 service that media objects are deleted from.
     * {@code Constants.BASE_VIDEO_BUCKET_URL} puts the bucket after it, so give it with scheme;
     * there the default is {@code https://s3.eu-west-1.amazonaws.com}.
     */
    public static final String KEY_S3_ENDPOINT = "s3_endpoint";

    /**
     * Base URL of the image service that shows stored media by key (Utils.getImageUrlOfSize_Full,
     * getProfileImageUrlOfSize_100x100); default {@code https://image-api.example/Stage/}.
     */
    public static final String KEY_MEDIA_URL = "media_url";

    /**
     * Bucket URL of the chat media, read by ChatUtility.getAmazonImageURL; default
     * {@code ChatConstants.AMAZON_BUCKETURL}.
     */
    public static final String KEY_AMAZON_BUCKET_URL = "amazon_bucket_url";

    /** Bucket URL without scheme ({@code Constants.BASE_BUCKET_URL}, which the code puts after https://). */
    public static final String KEY_BASE_BUCKET_URL = "base_bucket_url";

    private AppSettings() {
    }

    /**
     * Reads the settings into the fields that the code reads them from. Called once by
     * {@code BaseApp.onCreate}.
     */
    public static void load() {
        Constants.BASE_URL = get(KEY_BASE_URL, Constants.BASE_URL);
    }

    /**
     * The value of {@code syritor.<key>}, or {@code codeDefault} when it is not set.
     */
    public static String get(String key, String codeDefault) {
        String value = System.getProperty("syritor." + key);
        return value == null || value.isEmpty() ? codeDefault : value;
    }
}
