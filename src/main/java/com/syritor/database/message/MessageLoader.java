/*
 * Loads the messages exchanged with one peer on a background thread and hands the MessageCursor to
 * the loader framework, newest first by utc_timestamp. loadInBackground builds a MessageQuery from
 * the constructor values and keeps the cursor in a field. The cancel and reset callbacks close
 * that stored cursor if it is still open.
 */
package com.syritor.database.message;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

public class MessageLoader extends AsyncTaskLoader<MessageCursor> {

    private MessageCursor cursor;
    private String peerId, searchText;
    private int chatId;

    public MessageLoader(Context context, String peerId, String searchText, int chatId) {
        super(context);
        this.peerId = peerId;
        this.searchText = searchText;
        this.chatId = chatId;
    }

    private void closeCursor(MessageCursor cursor){
        if (cursor != null && !cursor.isClosed()){
            cursor.close();
        }
    }

    @Override
    public void onCanceled(MessageCursor cursor) {
        super.onCanceled(cursor);
    }




    @Override
    public MessageCursor loadInBackground() {

        MessageQuery query = new MessageQuery();
        // Both branches filter on from_user or to_user equal to peerId and on is_group equal to
        // chatId. Only the search branch also passes searchText to limit. The conditions are
        // appended in the order written, with no openParen grouping.
        if (searchText != null){
            query.whereFromUserIn(peerId).or();
            query.whereToUserIn(peerId).limit(searchText);
            // chatId + "" turns the int into its decimal text, for example 1 becomes "1", because
            // whereIsGroupIn takes String values.
            query.and().whereIsGroupIn(chatId+"");
        }
        else {
            query.whereFromUserIn(peerId).or();
            query.whereToUserIn(peerId).and();
            query.whereIsGroupIn(chatId+"");
        }
        // The cursor is stored in the field as well as returned, so onCancelLoad and onReset can
        // close it later.
        cursor = query.queryWithArgs(getContext().getContentResolver(),Messages.COLUMNS,"utc_timestamp DESC");

        return cursor;
    }

    /**
     * The delivered cursor belongs to the receiver, which reads and closes it; a delivery held
     * back while the screen is stopped reaches it later.
     */
    @Override
    public void deliverResult(MessageCursor data) {
        super.deliverResult(data);
    }

    @Override
    protected boolean onCancelLoad() {
        closeCursor(cursor);
        return super.onCancelLoad();
    }

    @Override
    public void onReset() {
        super.onReset();
        closeCursor(cursor);
    }
}
