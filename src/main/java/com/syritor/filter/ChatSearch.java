/*
 * Static search helpers. Two of them filter in-memory message and file lists by substring, and
 * four build a UserQuery over the user records, run it through the content resolver and turn each
 * cursor row into a ChatDBUser. UserQuery calls are made in sequence, so the order of the where,
 * and(), or() and paren calls fixes how the clauses group, and each openParen is matched by a
 * closeParen. Each query helper lowercases the search text, drops rows that ChatUtility.getUser
 * returns as null, and closes its cursor before returning the list.
 */
package com.syritor.filter;

import android.content.Context;

import com.syritor.database.user.RecordType;
import com.syritor.database.user.UserCursor;
import com.syritor.database.user.UserQuery;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.model.chatmodel.Message;
import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.StringUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChatSearch {

    /**
     * Returns a new list and leaves orig untouched; matching messages keep their original order.
     */
    public static ArrayList<Message> filterMessages(String query, List<Message> orig) {
        String constraint = query;
        ArrayList<Message> filterMsgList = new ArrayList<>();

        // Each message text is parsed as JSON. Text that is not JSON, or that lacks
        // amazone_image_key, throws, and that message is skipped.
        for (Message message : orig) {
            try {
                JSONObject mJson = new JSONObject(message.getMsg());
                String fileName = mJson.getString("amazone_image_key");
                String imageTitle = mJson.optString("fname");
                // A fname accepted by StringUtility.validateString replaces the key as the text
                // being matched.
                if (StringUtility.validateString(imageTitle)) {
                    fileName = imageTitle;
                }
                // contains is case-sensitive: a query of trip does not match a title of Trip.jpg.
                // A null query makes contains throw inside the try, so every message is skipped
                // and the list comes back empty.
                if (fileName.contains(constraint)) filterMsgList.add(message);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return filterMsgList;
    }

    public static  ArrayList<File> filterFiles(String query, List<File> orig) {
        String constraint = query;
        ArrayList<File> filterFileList = new ArrayList<>();

        for (File file : orig) {
            try {
                // Matches on the bare file name only, case-sensitively. As above, a null query is
                // caught for each file and yields an empty list.
                if (file.getName().contains(constraint)) filterFileList.add(file);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return filterFileList;
    }

    /**
     * Searches the contact database for the given text.
     * <p>
     * mode = 2 --> groups
     * mode = 1 --> new contacts
     * mode = 0 --> contacts
     *
     * @param context
     * @param temp
     * @param mode
     * @return
     */

    public static List<ChatDBUser> searchContacts(Context context, String temp, int mode) {
        // Lowercased so the like clauses below receive lowercase text; a null temp throws here.
        String constraint = temp.toLowerCase();

        ArrayList<ChatDBUser> contactList = new ArrayList<>();
        UserQuery contactSearch = new UserQuery();

        // Each mode adds its own clause set, ending in and() so the text group below must match
        // too. A mode other than 0, 1 or 2 adds nothing, and only the text group applies.
        if (mode == 0) {
            contactSearch.openParen();
            contactSearch.whereTypeIn("");
            contactSearch.or();
            // Records typed with the empty value or with the USER ordinal both pass this group.
            contactSearch.whereTypeIn(String.valueOf(RecordType.USER.ordinal()));
            contactSearch.closeParen();
            contactSearch.and();
        } else if (mode == 1) {
            contactSearch.openParen();
            contactSearch.whereTypeIn("");
            contactSearch.or();
            contactSearch.whereTypeIn(String.valueOf(RecordType.USER.ordinal()));
            contactSearch.closeParen();

            contactSearch.and();
            // Passes mode itself, which is always 1 in this branch.
            contactSearch.whereIsAppuserIn(mode);

            contactSearch.and();

            // Mode 1 also and-s a gender clause with the value BLOCK before the text group.
            contactSearch.whereGenderIs("BLOCK");
            contactSearch.and();
        } else if (mode == 2) {
            contactSearch.openParen();
            contactSearch.whereTypeIn(String.valueOf(RecordType.GROUP.ordinal()));
            contactSearch.or();
            // Mode 2 accepts group records or records whose last message value is 0.
            contactSearch.whereLastMessageIs(0);
            contactSearch.closeParen();

            contactSearch.and();

            // Only mode 2 is limited to archived entries, marked "yes".
            contactSearch.whereIsArchievedIn("yes");
            contactSearch.and();
        }

        // The text group always comes last and matches the text against display name, phone or
        // username.
        contactSearch.openParen();
        contactSearch.whereDisplayNameLike(constraint);
        contactSearch.or();
        contactSearch.wherePhoneLike(constraint);
        contactSearch.or();
        contactSearch.whereUsernameLike(constraint);
        contactSearch.closeParen();

        UserCursor mCursor = contactSearch.query(context.getContentResolver());

        // moveToFirst returns false on an empty result, which skips the loop and leaves the list
        // empty.
        if (mCursor.moveToFirst()) {
            do {
                // getUser reads the current row; a null result drops that row without stopping the
                // loop.
                ChatDBUser contact = ChatUtility.getUser(mCursor);
                if (contact != null) {
                    // Modes 0 and 1 report every match with an unread count of 0; other modes keep
                    // the stored count.
                    if (mode == 0 || mode == 1) {
                        contact.setUnreadCount(0l);
                    }
                    contactList.add(contact);
                }
            } while (mCursor.moveToNext());
        }

        if (!mCursor.isClosed()) {
            mCursor.close();
        }

        return contactList;
    }

    /**
     * Same query and row handling as searchContacts, except that mode 2 has no archived clause, so
     * mode 2 matches entries whatever their archived value.
     */
    public static List<ChatDBUser> searchContactsLite(Context context, String temp, int mode) {
        String constraint = temp.toLowerCase();

        ArrayList<ChatDBUser> contactList = new ArrayList<>();
        UserQuery contactSearch = new UserQuery();

        if (mode == 0) {
            contactSearch.openParen();
            contactSearch.whereTypeIn("");
            contactSearch.or();
            contactSearch.whereTypeIn(String.valueOf(RecordType.USER.ordinal()));
            contactSearch.closeParen();
            contactSearch.and();
        } else if (mode == 1) {
            contactSearch.openParen();
            contactSearch.whereTypeIn("");
            contactSearch.or();
            contactSearch.whereTypeIn(String.valueOf(RecordType.USER.ordinal()));
            contactSearch.closeParen();

            contactSearch.and();
            contactSearch.whereIsAppuserIn(mode);

            contactSearch.and();

            contactSearch.whereGenderIs("BLOCK");
            contactSearch.and();
        } else if (mode == 2) {
            contactSearch.openParen();
            contactSearch.whereTypeIn(String.valueOf(RecordType.GROUP.ordinal()));
            contactSearch.or();
            contactSearch.whereLastMessageIs(0);
            contactSearch.closeParen();

            contactSearch.and();
        }

        contactSearch.openParen();
        contactSearch.whereDisplayNameLike(constraint);
        contactSearch.or();
        contactSearch.wherePhoneLike(constraint);
        contactSearch.or();
        contactSearch.whereUsernameLike(constraint);
        contactSearch.closeParen();

        UserCursor mCursor = contactSearch.query(context.getContentResolver());

        if (mCursor.moveToFirst()) {
            do {
                ChatDBUser contact = ChatUtility.getUser(mCursor);
                if (contact != null) {
                    if (mode == 0 || mode == 1) {
                        contact.setUnreadCount(0l);
                    }
                    contactList.add(contact);
                }
            } while (mCursor.moveToNext());
        }

        if (!mCursor.isClosed()) {
            mCursor.close();
        }

        return contactList;
    }


    /**
     * Searches user records for the given text, skipping the current user and broadcast entries.
     *
     * @param context
     * @param temp
     * @return
     */
    public static ArrayList<ChatDBUser> searchNonBroadcastUsers(Context context, String temp, int mode) {
        String constraint = temp.toLowerCase();

        ArrayList<ChatDBUser> contactList = new ArrayList<>();
        UserQuery contactSearch = new UserQuery();

        // Only user-type records are queried, with no mode clauses; mode only decides whether
        // unread counts are cleared.
        contactSearch.whereTypeIn(RecordType.USER.ordinal() + "");
        contactSearch.and();
        contactSearch.openParen();
        contactSearch.whereDisplayNameLike(constraint);
        contactSearch.or();
        contactSearch.wherePhoneLike(constraint);
        contactSearch.or();
        contactSearch.whereUsernameLike(constraint);
        contactSearch.closeParen();

        UserCursor mCursor = contactSearch.query(context.getContentResolver());

        if (mCursor.moveToFirst()) {
            do {
                ChatDBUser contact = ChatUtility.getUser(mCursor);
                if (contact != null) {
                    if (mode == 0 || mode == 1) {
                        contact.setUnreadCount(0l);
                    }
                    // The empty branch drops the current user: an app user whose jabber name
                    // equals the stored user_xampname, ignoring case. A record with that name but
                    // an isAppUser other than 1 falls through to the broadcast check.
                    if (contact.isAppUser() == 1 && contact.getJabberUserName().equalsIgnoreCase(AppPref.getPreferences(context, "user_xampname"))) {
                        ;
                    } else if (!contact.getIsBroadcast().equalsIgnoreCase("yes")) {
                        contactList.add(contact);
                    }
                }
            } while (mCursor.moveToNext());
        }

        if (!mCursor.isClosed()) {
            mCursor.close();
        }

        return contactList;
    }


    /**
     * Searches users for the given text, skipping the current user.
     *
     * @param context
     * @param temp
     * @return
     */
    public static ArrayList<ChatDBUser> searchAppUsers(Context context, String temp, int mode) {
        // temp must be non-null. The text group is and-ed with app users (value 1), and mode only
        // decides whether unread counts are cleared.
        String constraint = temp.toLowerCase();

        ArrayList<ChatDBUser> contactList = new ArrayList<>();

        UserQuery queryForPersonPost = new UserQuery();
        queryForPersonPost.openParen();
        queryForPersonPost.whereDisplayNameLike(constraint);
        queryForPersonPost.or();
        queryForPersonPost.wherePhoneLike(constraint);
        queryForPersonPost.or();
        queryForPersonPost.whereUsernameLike(constraint);
        queryForPersonPost.closeParen();
        queryForPersonPost.and();
        queryForPersonPost.whereIsAppuserIn(1);

        UserCursor mCursor = queryForPersonPost.query(context.getContentResolver());

        // Same cursor walk as searchContacts: an empty result skips the loop and null rows are
        // dropped.
        if (mCursor.moveToFirst()) {
            do {
                ChatDBUser contact = ChatUtility.getUser(mCursor);
                if (contact != null) {
                    if (mode == 0 || mode == 1) {
                        contact.setUnreadCount(0l);
                    }

                    // Drops the current user, found by comparing the jabber name with the stored
                    // user_xampname and ignoring case; every other row is kept.
                    if ((contact.isAppUser() == 1 && contact.getJabberUserName().equalsIgnoreCase(AppPref.getPreferences(context, "user_xampname")))) {
                        ;
                    } else {
                        contactList.add(contact);
                    }
                }
            } while (mCursor.moveToNext());
        }

        if (!mCursor.isClosed()) {
            mCursor.close();
        }

        return contactList;
    }
}
