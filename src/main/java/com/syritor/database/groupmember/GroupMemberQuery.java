/*
 * Builds a filter over the group_members content URI and runs it through a ContentResolver. Each
 * where method adds one condition through the inherited ChatQueryBase helpers and returns the same
 * builder, so calls chain. query and queryWithArgs then pass the collected selection and arguments
 * to the resolver and wrap any cursor in a GroupMemberCursor.
 */
package com.syritor.database.groupmember;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.syritor.database.base.ChatQueryBase;

public class GroupMemberQuery extends ChatQueryBase<GroupMemberQuery> {
  @Override
  protected Uri getUri() {
    return GroupMembers.CONTENT_URI;
  }

  public GroupMemberQuery whereTypingStatusIn(Integer... values) {
    whereIn("current_typing_status", values);
    return this;
  }

  public GroupMemberQuery whereEjabberdIdIn(String... values) {
    whereIn("ejabberd_id", values);
    return this;
  }

  public GroupMemberQuery whereGroupIdIn(String... values) {
    whereIn("group_id", values);
    return this;
  }

  public GroupMemberCursor query(ContentResolver contentResolver) {
    return queryWithArgs(contentResolver, null, null);
  }

  /**
   * A null cursor from the resolver comes back as null rather than wrapped, so callers must check
   * for it. A null projection or sortOrder, which query passes, asks for all columns in the
   * provider's default order.
   */
  public GroupMemberCursor queryWithArgs(ContentResolver contentResolver, String[] projection, String sortOrder) {
    Cursor cursor = contentResolver.query(getQueryUri(), projection, getSelection(), getSelectionArgs(), sortOrder);
    if (cursor == null) {
      return null;
    }
    return new GroupMemberCursor(cursor);
  }

}
