package com.syritor.database.message;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.syritor.util.ChatUtils.ChatConnectionHelper;

public class ChatMessageLoader extends AsyncTaskLoader<MessageCursor> {

    private MessageCursor cursor;
    private String  searchText;

    public ChatMessageLoader(Context context, String searchText) {
        super(context);
        this.searchText = searchText;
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
        // (text matches AND not a broadcast) AND (one of the text/reply message types)
        query.openParen().whereTextLike(searchText).and();


        query.whereIsBroadcastNotIn("yes").closeParen();
        // The group keeps the ORs together; without it, SQL would bind AND tighter and pull in
        // rows with any text. The sent _ME types match by their exact enum name and the received
        // _USER types in lower case, as ChatConnectionHelper stores them.
        query.and().openParen().whereMsgTypeIn(ChatConnectionHelper.Type.TEXT_ME.name()).or().whereMsgTypeIn(ChatConnectionHelper.Type.TEXT_USER.name().toLowerCase()).or().whereMsgTypeIn(ChatConnectionHelper.Type.REPLY_ME.name()).or().whereMsgTypeIn(ChatConnectionHelper.Type.REPLY_USER.name().toLowerCase()).closeParen();

        // Newest matches come first, with the full message projection.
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
