/*
 * Collects column values for group_members rows and applies them with ContentResolver.update. Each
 * setter puts one column into the inherited values and returns the builder, so calls chain; a
 * second call for the same column replaces the first value. update then sends those values with
 * the selection of an optional GroupMemberQuery.
 */
package com.syritor.database.groupmember;

import android.content.ContentResolver;
import android.net.Uri;

import com.syritor.database.base.ValuesBuilder;

public class GroupMemberUpdate extends ValuesBuilder {
  @Override
  public Uri getUri() {return GroupMembers.CONTENT_URI;}

  public GroupMemberUpdate setAffiliation(String affiliation) {
    values.put("affiliation", affiliation);
    return this;
  }

  public GroupMemberUpdate setCurrentTypingStatus(Integer currentTypingStatus) {
    values.put("current_typing_status", currentTypingStatus);
    return this;
  }

  public GroupMemberUpdate setEjabberdId(String ejabberdId) {
    values.put("ejabberd_id", ejabberdId);
    return this;
  }

  public GroupMemberUpdate setGroupId(String groupId) {
    values.put("group_id", groupId);
    return this;
  }

  public GroupMemberUpdate setNickName(String nickName) {
    values.put("nick_name", nickName);
    return this;
  }

  public GroupMemberUpdate setRole(String role) {
    values.put("role", role);
    return this;
  }

  /**
   * Returns the row count the provider reports. A null query sends a null selection and null
   * arguments, so the provider gets no filter at all.
   */
  public int update(ContentResolver contentResolver, GroupMemberQuery query) {
    return contentResolver.update(getUri(), getValues(), query == null ? null : query.getSelection(), query == null ? null : query.getSelectionArgs());
  }
}
