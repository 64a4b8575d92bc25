package com.syritor.database.groupmember;

import android.database.Cursor;

import com.syritor.database.base.RowCursor;

/**
 * Wrapper for {@code group_members} provider that mimics {@link android.database.Cursor}.
 */
public class GroupMemberCursor extends RowCursor {
  /**
   * Package-private, so only code in this package, such as GroupMemberQuery, wraps cursors in this
   * type.
   */
  GroupMemberCursor(Cursor cursor) {
    super(cursor);
  }

  /**
   * Can be {@code null}.
   */
  public String getEjabberdId() {
    return getString("ejabberd_id");
  }
}
