/*
 * Loads chat rows for a search in the background as a UserCursor ordered by newest last message.
 * It applies the same own-username, "chat.example" and archive filters as the chat list, then
 * either matches the search text or, when StringUtility.validateString rejects it, falls back to a
 * plain list. The latest cursor is kept in a field that onReset closes; a cancelled result is
 * closed in onCanceled.
 */
package com.syritor.database.user;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.syritor.util.AppPref;
import com.syritor.util.StringUtility;

public class UserSearchLoader extends AsyncTaskLoader<UserCursor> {
    private boolean archived;
    private UserCursor cursor;
    private String searchText;

    public UserSearchLoader(Context context, boolean archived, String searchText) {
        super(context);
        this.archived = archived;
        this.searchText = searchText;
    }

    private void closeCursor(UserCursor userCursor) {
        if (userCursor != null && !userCursor.isClosed()) {
            userCursor.close();
        }
    }

    @Override
    public void deliverResult(UserCursor userCursor) {
        userCursor.setNotificationUri(getContext().getContentResolver(), UserContract.CONTENT_URI);
        super.deliverResult(userCursor);
    }

    @Override
    public UserCursor loadInBackground() {
        final String preferences = AppPref.getPreferences(getContext(), "user_xampname");
        final UserQuery userQuery = new UserQuery();
        // Rows other than the signed-in user's own and the chat server's, filtered by archive state
        userQuery.whereEjabberUsernameIs(new String[]{preferences, "chat.example"});
        userQuery.and();
        userQuery.whereIsArchievedIn(new String[]{(archived ? "yes" : "no")});
        userQuery.and();
        // Keeps rows whose display_name matches, or whose ejabber_username matches on a
        // non-broadcast USER row, and in either case the row must be a group or an app user.
        if (StringUtility.validateString(searchText)) {
            userQuery.openParen();
            userQuery.whereDisplayNameLike(this.searchText);
            userQuery.or();
            userQuery.openParen();
            userQuery.whereEjabberUsernameLike(this.searchText);
            userQuery.and();
            userQuery.whereTypeIn(new String[]{String.valueOf(RecordType.USER.ordinal())});
            userQuery.and();
            userQuery.whereIsBroadcastNot(new String[]{"yes"});
            userQuery.closeParen();
            userQuery.closeParen();
            userQuery.and();
            userQuery.openParen();
            userQuery.whereTypeIn(new String[]{String.valueOf(RecordType.GROUP.ordinal())});
            userQuery.or();
            userQuery.whereIsAppuserIn(new Integer[]{1});
            userQuery.closeParen();
        } else {
            // Leaves out rows whose display_name equals the rejected text, then keeps groups and
            // app users whose last_message is not 0.
            userQuery.whereDisplayNameIs(new String[]{searchText});
            userQuery.and();
            userQuery.openParen();
            userQuery.whereTypeIn(new String[]{String.valueOf(RecordType.GROUP.ordinal())});
            userQuery.or();
            userQuery.openParen();
            userQuery.whereIsAppuserIn(new Integer[]{1});
            userQuery.and();
            userQuery.whereLastMessageIs(0);
            userQuery.closeParen();
            userQuery.closeParen();
        }
        // Both branches share this projection and the newest-first sort.
        this.cursor = userQuery.query(getContext().getContentResolver(), UserContract.PROJECTION, "last_message_timestamp DESC");
        return this.cursor;
    }

    @Override
    public void onCanceled(UserCursor userCursor) {
        super.onCanceled(userCursor);
        closeCursor(userCursor);
    }

    @Override
    protected boolean onCancelLoad() {
        // Only defers to the base class; unlike the list loader, it does not close the cursor
        // field here.
        return super.onCancelLoad();
    }

    @Override
    public void onReset() {
        super.onReset();
        closeCursor(this.cursor);
    }
}
