/*
 * Names the provider URI and projection for messages. MessageQuery, MessageUpdate and both loaders
 * address the provider through CONTENT_URI, and the loaders pass COLUMNS as their projection, so
 * the MessageCursor getters can find these columns by name.
 */
package com.syritor.database.message;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Accesses data in the {@code message} database
 */
public class Messages implements BaseColumns {

    /**
     * Shares its authority with GroupMembers.CONTENT_URI; only the final path segment, message,
     * differs.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.syritor.provider/message");

    /**
     * Projection used for message queries.
     */
    public static final String[] COLUMNS = {"_id", "stanza_id", "user", "from_user", "to_user", "resource", "text",
            "action", "timestamp", "incoming", "is_read", "is_sent", "is_error", "tag", "utc_date",
            "utc_timestamp", "is_block", "is_deleted", "secret_time", "msg_type", "is_group", "is_broadcast",
            "stared", "is_start_location", "current_lat", "current_lon", "mqtt_id","duration"};

}
