/*
 * Names the provider URI and columns for group members; GroupMemberQuery and GroupMemberUpdate
 * address the provider through CONTENT_URI.
 */
package com.syritor.database.groupmember;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Accesses data for group members
 */
public class GroupMembers implements BaseColumns{

    public static final Uri CONTENT_URI = Uri.parse("content://com.syritor.provider/group_members");

    public static final String[] COLUMNS = {"_id", "ejabberd_id", "group_id", "nick_name", "role", "affiliation", "current_typing_status"};
}
