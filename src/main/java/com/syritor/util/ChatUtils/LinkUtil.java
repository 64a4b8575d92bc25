package com.syritor.util.ChatUtils;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;

import com.syritor.interfaces.chatinterface.LinkPreviewCallback;
import com.syritor.model.LinkPreview;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Builds link previews: finds the first web link in a message text, loads the page and reads its
 * title, description and image from the Open Graph / Twitter meta tags, falling back to the
 * {@code <title>} element and the "description" meta tag. The page is loaded on a background
 * thread and the callback is called on that thread.
 */
public final class LinkUtil {

    /** Only the head of a page is needed; larger pages are read up to this many bytes. */
    private static final long MAX_PAGE_BYTES = 512 * 1024;

    private static final Pattern META_TAG = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTRIBUTE = Pattern.compile(
            "([a-zA-Z_:][-a-zA-Z0-9_:.]*)\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+))");
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private static LinkUtil instance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .followRedirects(true)
            .build();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private LinkUtil() {
    }

    public static synchronized LinkUtil getInstance() {
        if (instance == null) {
            instance = new LinkUtil();
        }
        return instance;
    }

    /**
     * Fetches the preview of the first link in text. onLinkPreviewLoaded gets the link with
     * whatever title, description and image the page gives (each null when absent);
     * onLinkPreviewError gets the reason when the text holds no link or the page cannot be loaded.
     */
    public void getLinkPreview(Context context, String text, LinkPreviewCallback callback) {
        final String link = findLink(text);
        if (link == null) {
            executor.execute(() -> callback.onLinkPreviewError(new IllegalArgumentException("No link in the text")));
            return;
        }
        executor.execute(() -> {
            LinkPreview preview;
            try {
                preview = loadPreview(link);
            } catch (Exception e) {
                callback.onLinkPreviewError(e);
                return;
            }
            callback.onLinkPreviewLoaded(preview);
        });
    }

    /**
     * The first web address in the text, with "http://" added when it has no scheme; null when
     * there is none.
     */
    private static String findLink(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            String url = matcher.group();
            String lower = url.toLowerCase(Locale.ROOT);
            if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
                if (lower.contains("://")) {
                    continue;
                }
                url = "http://" + url;
            }
            if (HttpUrl.parse(url) != null) {
                return url;
            }
        }
        return null;
    }

    private LinkPreview loadPreview(String link) throws IOException {
        Request request = new Request.Builder()
                .url(link)
                .header("Accept", "text/html,application/xhtml+xml")
                .build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + link);
            }
            HttpUrl pageUrl = response.request().url();
            ResponseBody body = response.peekBody(MAX_PAGE_BYTES);
            String html = body.string();

            Map<String, String> meta = readMetaTags(html);
            String title = first(meta, "og:title", "twitter:title");
            if (title == null) {
                Matcher titleMatcher = TITLE.matcher(html);
                if (titleMatcher.find()) {
                    title = clean(titleMatcher.group(1));
                }
            }
            String description = first(meta, "og:description", "twitter:description", "description");
            String image = first(meta, "og:image", "og:image:url", "og:image:secure_url", "twitter:image", "twitter:image:src");
            if (image != null) {
                // Relative image addresses are taken from the page's final address.
                HttpUrl imageUrl = pageUrl.resolve(image);
                image = imageUrl != null ? imageUrl.toString() : null;
            }
            return new LinkPreview(link, title, description, image);
        }
    }

    /**
     * Content of each meta tag by its property or name (lower case); the first tag of a name wins.
     */
    private static Map<String, String> readMetaTags(String html) {
        Map<String, String> meta = new HashMap<>();
        Matcher tagMatcher = META_TAG.matcher(html);
        while (tagMatcher.find()) {
            String key = null;
            String content = null;
            Matcher attributeMatcher = ATTRIBUTE.matcher(tagMatcher.group());
            while (attributeMatcher.find()) {
                String name = attributeMatcher.group(1).toLowerCase(Locale.ROOT);
                String value = attributeMatcher.group(3) != null ? attributeMatcher.group(3)
                        : attributeMatcher.group(4) != null ? attributeMatcher.group(4) : attributeMatcher.group(5);
                if (name.equals("property") || name.equals("name")) {
                    key = value.trim().toLowerCase(Locale.ROOT);
                } else if (name.equals("content")) {
                    content = value;
                }
            }
            if (key != null && content != null && !meta.containsKey(key)) {
                String cleaned = clean(content);
                if (cleaned != null) {
                    meta.put(key, cleaned);
                }
            }
        }
        return meta;
    }

    private static String first(Map<String, String> meta, String... keys) {
        for (String key : keys) {
            if (meta.get(key) != null) {
                return meta.get(key);
            }
        }
        return null;
    }

    /**
     * HTML entities decoded and white space collapsed; null when nothing is left.
     */
    private static String clean(String value) {
        String text = Html.fromHtml(value, Html.FROM_HTML_MODE_LEGACY).toString()
                .replaceAll("\\s+", " ").trim();
        return text.isEmpty() ? null : text;
    }
}
