package com.syritor.util.camera;

import android.content.res.Resources;
import android.webkit.MimeTypeMap;

import java.net.URLConnection;
import java.util.Locale;

/**
 * Media type of gallery paths, told by their extension, and the cell size of the gallery grid.
 */
public final class MediaFileUtils {

    /**
     * Cells per row of the gallery grid; getWidth() divides the screen width by it.
     */
    private static final int GRID_COLUMNS = 4;

    private MediaFileUtils() {
    }

    /**
     * True when the extension's MIME type is a video type (mp4, 3gp, mkv, webm, ...).
     */
    public static boolean isVideoFile(String path) {
        String mimeType = getMimeType(path);
        return mimeType != null && mimeType.startsWith("video/");
    }

    /**
     * True for an animated-image file (.gif).
     */
    public static boolean isGifFile(String path) {
        return "image/gif".equals(getMimeType(path));
    }

    /**
     * Side in pixels of one square gallery cell: the screen width shared by GRID_COLUMNS cells.
     */
    public static int getWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels / GRID_COLUMNS;
    }

    /**
     * MIME type from the path's extension: the platform's table first, then the JDK's file-name map.
     */
    private static String getMimeType(String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < slash || dot == path.length() - 1) {
            return null;
        }
        String extension = path.substring(dot + 1).toLowerCase(Locale.ROOT);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mimeType == null) {
            mimeType = URLConnection.guessContentTypeFromName("file." + extension);
        }
        return mimeType;
    }
}
