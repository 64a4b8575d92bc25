/*
 * Loads the chat list in the background as a UserCursor, rebuilding a UserQuery each time from the
 * flags fixed in the constructor. loadInBackground keeps its cursor in a field, deliverResult ties
 * the result to CONTENT_URI for change notices, and the cancel and reset hooks close that field or
 * the cancelled result. Each query leaves out the signed-in user's own ejabber_username and
 * "chat.example" and keeps only rows whose is_archieved matches the archived flag.
 */
package com.syritor.database.user;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatConstants;

public class UserListLoader extends AsyncTaskLoader<UserCursor> {
    /**
     * Last cursor from loadInBackground; closed on cancel and on reset.
     */
    private UserCursor cursor;
    private boolean groupsOnly;
    private int offset;
    private boolean pinnedFirst;
    private boolean archived;

    public UserListLoader(Context context, boolean groupsOnly, int offset, boolean archived, boolean pinnedFirst) {
        super(context);
        this.offset = offset;
        this.groupsOnly = groupsOnly;
        this.archived = archived;
        this.pinnedFirst = pinnedFirst;
    }

    private void closeCursor(UserCursor userCursor) {
        if (userCursor != null && !userCursor.isClosed()) {
            userCursor.close();
        }
    }

    @Override
    public void deliverResult(UserCursor userCursor) {
        // The cursor notifies its observers when data under CONTENT_URI changes, so later inserts
        // and updates reach the list.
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
        // true matches "yes", false matches "no"; rows holding any other value never appear.
        userQuery.whereIsArchievedIn(new String[]{(archived ? "yes" : "no")});
        userQuery.and();
        // Opens the outer group each branch closes last, so the OR inside cannot bypass the
        // username and archive filters.
        userQuery.openParen();
        // Checked first, so it wins when pinnedFirst is also true; keeps unpinned group rows plus
        // unpinned app users whose last_message is not 0.
        if (this.groupsOnly) {
            userQuery.openParen();
            userQuery.whereTypeIn(new String[]{String.valueOf(RecordType.GROUP.ordinal())});
            userQuery.and();
            userQuery.whereIsPinnedIn("no");
            userQuery.closeParen();
            userQuery.or();
            userQuery.openParen();
            userQuery.whereIsAppuserIn(new Integer[]{1});
            userQuery.and();
            userQuery.whereIsPinnedIn("no");
            userQuery.and();
            userQuery.whereLastMessageIs(0);
            userQuery.closeParen();
            userQuery.closeParen();
            // SQL "offset,count" form: an offset of 20 skips twenty rows and returns up to
            // TOTALRECORDS more.
            userQuery.limit(this.offset + "," + ChatConstants.TOTALRECORDS);
            this.cursor = userQuery.query(getContext().getContentResolver(), UserContract.PROJECTION, "last_message_timestamp DESC");
        } else if (this.pinnedFirst) {
            userQuery.openParen();
            userQuery.whereTypeIn(new String[]{String.valueOf(RecordType.GROUP.ordinal())});
            userQuery.and();
            userQuery.whereIsPinnedIn("yes");
            userQuery.closeParen();
            userQuery.or();
            userQuery.openParen();
            userQuery.whereIsAppuserIn(new Integer[]{1});
            userQuery.and();
            userQuery.whereIsPinnedIn("yes");
            userQuery.and();
            userQuery.whereLastMessageIs(0);
            userQuery.closeParen();
            userQuery.closeParen();
            this.cursor = userQuery.query(getContext().getContentResolver(), UserContract.PROJECTION, "is_pinned_priority ASC");
        } else {
            // This branch keeps the rows whose zextra1 (unread count) is not "0" where the other
            // branches filter on is_pinned.
            userQuery.whereTypeIn(new String[]{String.valueOf(RecordType.GROUP.ordinal())});
            userQuery.and();
            userQuery.whereZextra1Is("0");
            userQuery.or();
            userQuery.openParen();
            userQuery.whereIsAppuserIn(new Integer[]{1});
            userQuery.and();
            userQuery.whereZextra1Is("0");
            userQuery.and();
            userQuery.whereLastMessageIs(0);
            userQuery.closeParen();
            // Closes the outer group; AND binds tighter than OR, so the group term in this branch
            // needs no inner parentheses.
            userQuery.closeParen();
            this.cursor = userQuery.query(getContext().getContentResolver(), UserContract.PROJECTION, "last_message_timestamp DESC");
        }
        return this.cursor;
    }

    @Override
    public void onCanceled(UserCursor userCursor) {
        super.onCanceled(userCursor);
        closeCursor(userCursor);
    }

    @Override
    protected boolean onCancelLoad() {
        closeCursor(this.cursor);
        return super.onCancelLoad();
    }

    @Override
    public void onReset() {
        // Closes the last loaded cursor once the loader is reset.
        super.onReset();
        closeCursor(this.cursor);
    }
}
