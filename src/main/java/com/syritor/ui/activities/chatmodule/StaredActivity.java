/*
 * Shows starred chat messages in a list, optionally only those exchanged with one user passed in
 * the launch intent, and lets the user select some to copy, forward, unstar or delete. onCreate
 * first loads matching rows from the message content provider into messages, then setupViews
 * builds the adapter over that list, so the load must come first. The adapter's selectedMessages
 * list is state shared with this activity: the public show and update methods read it to set the
 * long-press menu, and setHeaderoptionsClick acts on it and then clears it. Forwarding goes
 * through ForwardContactActivity and returns in onActivityResult, which sends each selected
 * message to every chosen contact.
 */
package com.syritor.ui.activities.chatmodule;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.CursorWrapper;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syritor.R;
import com.syritor.chat.adapter.StarredMessageAdapter;
import com.syritor.database.message.MessageCursor;
import com.syritor.database.message.MessageQuery;
import com.syritor.database.message.MessageUpdate;
import com.syritor.database.message.Messages;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.model.chatmodel.Message;
import com.syritor.services.chathelper.ChatHelperService;
import com.syritor.ui.activities.MainActivity;
import com.syritor.util.ChatUtils.ChatConnectionHelper;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.StringUtility;
import com.syritor.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StaredActivity extends ChatBaseActivity implements View.OnClickListener {

    /**
     * Holds the displayed list and the selectedMessages list that every menu action reads and
     * clears.
     */
    private StarredMessageAdapter adapter;

    /**
     * Its visibility acts as the long-press mode flag; onBackPressed checks it to decide whether
     * back only ends the selection or leaves the screen.
     */
    public RelativeLayout longPressWrapper;
    private ImageView forwardButton, copyButton,
            replyButton, selectAllButton;
    private LinearLayout searchLayout, emptyView;
    private TextView counterText;
    /**
     * When true, pressing back outside long-press mode also starts MainActivity with
     * FLAG_ACTIVITY_CLEAR_TOP before the default back handling.
     */
    private boolean openMainOnBack;

    /**
     * Called after the first setup and after each removal, so the no-data view appears as soon as
     * the last row is unstarred or deleted.
     */
    private void updateEmptyView(){
        if(adapter.getMessages().size() == 0){
            emptyView.setVisibility(View.VISIBLE);
        }else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Filled newest first by loadStaredMessages and handed to the adapter in setupViews.
     */
    private ArrayList<Message> messages;

    /**
     * get Intent
     *
     * @param context Context
     * @param message ChatDBUser model
     * @return Intent
     */
    public static Intent createIntent(Context context, ChatDBUser message) {

        // The user goes under "chat_user", the key loadStaredMessages reads; a null user still
        // creates the extras bundle and leaves the list unfiltered.
        Intent i = new Intent(context, StaredActivity.class);
        i.putExtra("chat_user", message);

        return i;
    }

    /**
     * Builds a query for rows whose starred flag is "message_stared", sorted by utc_timestamp DESC
     * so the newest come first, and turns each cursor row into a Message with
     * ChatUtility.getMessageFromCursor.
     */
    private void loadStaredMessages(){
        messages = new ArrayList<>();

        Bundle bundle = getIntent().getExtras();
        // Requires the launch intent to carry extras, as createIntent always does.
        ChatDBUser chatUser = (ChatDBUser) bundle.get("chat_user");

        MessageQuery query = new MessageQuery();
        query.whereStaredIn("message_stared");
        if (chatUser != null) {
            // restrict to messages exchanged with this user, in either direction
            query.and();
            // The parentheses group the two user conditions, so the query means starred AND (from
            // OR to) rather than letting the OR swallow the starred condition.
            query.openParen();
            query.whereFromUserIn(chatUser.getJabberUserName());
            query.or();
            query.whereToUserIn(chatUser.getJabberUserName());
            query.closeParen();
        }
        MessageCursor c = query.queryWithArgs(this.getContentResolver(),
                Messages.COLUMNS, "utc_timestamp DESC");

        // An empty cursor makes moveToFirst return false, leaving messages as an empty list and
        // showing the empty view later.
        if (c.moveToFirst()) {

            do {
                Message message = ChatUtility.getMessageFromCursor(c, this);
                messages.add(message);
            } while (c.moveToNext());
        }
        // Closed only after every row has been copied into Message objects, which no longer depend
        // on the cursor.
        c.close();
    }

    /**
     * setup views
     */
    private void setupViews() {

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.stared_messges);
        AppCompatImageButton backBtn = (AppCompatImageButton) findViewById(R.id.toolbar_back);
        TextView main_title = (TextView) findViewById(R.id.action_bar_title);
        emptyView = findViewById(R.id.tv_no_data);
        backBtn.setOnClickListener(this);

        // The adapter is built over the list loaded in onCreate, so loadStaredMessages must
        // already have run.
        adapter = new StarredMessageAdapter(this, messages);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getBaseContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        main_title.setText(R.string.stared_messages);

        longPressWrapper = findViewById(R.id.longpress_wrapper);
        searchLayout = findViewById(R.id.ll_search);
        copyButton = findViewById(R.id.lp_copy);
        forwardButton = findViewById(R.id.lp_forward);
        replyButton = findViewById(R.id.lp_replay);
        selectAllButton = findViewById(R.id.lp_selectall);

        ImageView starButton = findViewById(R.id.lp_star);
        ImageView deleteButton = findViewById(R.id.lp_delete);

        // Copy, forward, delete and star start out visible; showLongPressMenu and
        // updateForwardButtonVisibility later narrow copy and forward by message type.
        copyButton.setVisibility(View.VISIBLE);
        forwardButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
        starButton.setVisibility(View.VISIBLE);

        // Every loaded row is starred, so the star action here unstars and shows the destar icon.
        starButton.setImageResource(R.drawable.ic_destar);
        ImageView headerOptionsClose= findViewById(R.id.options_header_back);
        headerOptionsClose.setOnClickListener(this);

        counterText = findViewById(R.id.tv_counter);

        updateEmptyView();
    }

    /**
     * Checks the selection in three passes by priority. Any audio, video or document type (3, 4,
     * 8, 103, 104, 111, per the lp_forward mapping) hides both buttons. Otherwise any image type
     * (2, 102) shows forward only. Otherwise any text type (1, 101) shows both. Example: a text
     * plus an image selection stops at the second pass, leaving forward visible and copy hidden. A
     * selection matching no pass, such as locations only, leaves both buttons as they were.
     */
    public void updateForwardButtonVisibility(){

        boolean flag = false;
        for(Message message: adapter.selectedMessages){
            if(message.getViewType() == 4 || message.getViewType() == 104 ||
                    message.getViewType() == 3 || message.getViewType() == 103 ||
                    message.getViewType() == 8 || message.getViewType() == 111){

                forwardButton.setVisibility(View.GONE);
                copyButton.setVisibility(View.GONE);
                flag = true;
                break;
            }
        }
        if(!flag) {
            for(Message message: adapter.selectedMessages) {
                if (message.getViewType() == 2 || message.getViewType() == 102) {
                    forwardButton.setVisibility(View.VISIBLE);
                    copyButton.setVisibility(View.GONE);
                    flag = true;
                    break;
                }
            }
        }
        if(!flag){
            for(Message message: adapter.selectedMessages) {
                if (message.getViewType() == 1 || message.getViewType() == 101) {
                    forwardButton.setVisibility(View.VISIBLE);
                    copyButton.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }

    /**
     * Copy is hidden once more than one message is selected, because the copy action copies only
     * the first selected message. Select-all shows as checked when the selection size equals the
     * list size.
     */
    public void updateSelectionCount(){

        if(adapter.selectedMessages.size() > 1){
            copyButton.setVisibility(View.GONE);
        }

        counterText.setText(String.valueOf(adapter.selectedMessages.size()));

        if(adapter.selectedMessages.size() == adapter.getMessages().size()){
            setSelectAllChecked();
        }else {
            setSelectAllUnchecked();
        }
    }

    /**
     * Resets only the views; callers clear adapter.selectedMessages and notify the adapter
     * themselves.
     */
    public void exitLongPressMode(){
        longPressWrapper.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
        setSelectAllUnchecked();
    }

    /**
     * The tag holds the toggle state that the lp_selectall case reads, and the tint shows it.
     */
    public void setSelectAllUnchecked(){
        selectAllButton.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.warm_grey)));
        selectAllButton.setTag(false);
    }

    public void setSelectAllChecked(){
        selectAllButton.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
        selectAllButton.setTag(true);
    }

    /**
     * Types 1 and 101 (text) allow copy and forward, the listed media types allow neither, and any
     * other type, such as 2 or 5, allows forward only.
     */
    public void showLongPressMenu(int viewType){
        longPressWrapper.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.GONE);

        switch (viewType){
            case 1:
                copyButton.setVisibility(View.VISIBLE);
                forwardButton.setVisibility(View.VISIBLE);
                break;

            case 8:
            case 3:
            case 4:
            case 103:
            case 104:
            case 111:
                copyButton.setVisibility(View.GONE);
                forwardButton.setVisibility(View.GONE);
                break;

            case 101:
                copyButton.setVisibility(View.VISIBLE);
                forwardButton.setVisibility(View.VISIBLE);
                break;

            default:
                copyButton.setVisibility(View.GONE);
                forwardButton.setVisibility(View.VISIBLE);
        }

        // The counter shows selectedMessages size plus one. Select-all starts checked only when
        // the list holds a single message.
        counterText.setText(String.valueOf(adapter.selectedMessages.size() + 1));
        if(adapter.getMessages().size() == 1){
            setSelectAllChecked();
        }else {
            setSelectAllUnchecked();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 35 is the request code the lp_forward case passes to startActivityForResult; any other
        // code, or a result other than OK, is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 35) {

            // Recipients chosen in ForwardContactActivity; each selected message goes to every one
            // of them.
            List<ChatDBUser> chatDBUsersList = data.getParcelableArrayListExtra("to_user");
            Bundle bundle = data.getBundleExtra("ford_details");
            String type = "";
            List<Message> selectedList = (List<Message>) bundle.get("selectedMsg");

            if (bundle != null) {
                type = (String) bundle.getString("forward_type");
            }

            // A non-empty forward type allows the send loop; otherwise the user sees the
            // multi-message denial text.
            if (bundle != null && StringUtility.validateString(type)) {

                for (int i = 0; i < selectedList.size(); i++) {
                    Message message = selectedList.get(i);
                    String forward_type = null;
                    // Text types send the raw message body. Every other type is sent as
                    // multimedia: the message JSON gets a "localurl" field and is written back
                    // into the shared bundle's "msg" key, overwriting the previous message's value
                    // before each send.
                    if (message.getViewType() == 101 || message.getViewType() == 1) {

                        forward_type = "text";
                    } else {
                        forward_type = "multimedia";

                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(message.getMsg());
                            obj.put("localurl", message.getLocalFileUrl());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        bundle.putString("msg", obj.toString());
                    }

                    if (forward_type.compareTo("text") == 0) {

                        for (ChatDBUser user : chatDBUsersList) {

                            ChatHelperService.sendChatMessage(this.getBaseContext(), -1, user.getJabberUserName(), message.getMsg(), false);

                        }

                    } else if (forward_type.compareTo("multimedia") == 0) {

                        for (ChatDBUser user : chatDBUsersList) {

                            ChatHelperService.sendMessageFromBundle(this.getBaseContext(), user.getJabberUserName(), bundle, false);

                        }

                    }
                }

                // With exactly one recipient the app opens that chat; with several it just closes
                // this screen.
                if (chatDBUsersList.size() == 1) {
                    ChatUtility.redirectedToChat(StaredActivity.this, chatDBUsersList.get(0).getJabberUserName());
                } else {
                    this.finish();
                }
            }else{
                Utils.showMessage(getString(R.string.multimsg_forward_to_denial));
            }
        }

    }

    @Override
    public void onBackPressed() {

        Utils.hideVirtualKeyboard(this);
        // In long-press mode back only ends the selection and redraws the rows; the screen stays
        // open.
        if(longPressWrapper.getVisibility() == View.VISIBLE){
            exitLongPressMode();
            adapter.selectedMessages.clear();
            adapter.notifyDataSetChanged();
        }else {
            if(openMainOnBack){
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The toolbar arrow behaves like the back key, and the options header close leaves
        // selection mode without acting on the selection.
        switch (v.getId()){
            case R.id.toolbar_back:
            {
                onBackPressed();
                break;
            }

            case R.id.options_header_back:{

                exitLongPressMode();
                adapter.selectedMessages.clear();
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stared_messages);

        // Order matters: setupViews passes messages to the adapter, so it must already be loaded.
        loadStaredMessages();
        setupViews();
    }

    public void setHeaderoptionsClick(View view) {

        int caseid = view.getId();
        // Every button except select-all ends long-press mode first; the selection itself stays
        // until the clear at the end of this method, so each case can still read it.
        if(view.getId() != R.id.lp_selectall){
            exitLongPressMode();
        }

        switch (caseid) {

            case R.id.lp_copy: {

                ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies only the first selected message's text, which is why copy is hidden for
                // multi-selections.
                ClipData clip = ClipData.newPlainText("CHAT LABEL", adapter.selectedMessages.get(0).getMsg());
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }

                Toast.makeText(this, getResources().getString(R.string.message_copied), Toast.LENGTH_LONG).show();

                break;
            }

            case R.id.lp_star: {

                // For each selected message, looks up its row by id and writes the opposite
                // starred flag to both the database row and the object, but only if the row
                // exists. The message is then removed from the list either way, because this
                // screen lists only starred messages.
                for(Message message: adapter.selectedMessages){
                    MessageQuery query = new MessageQuery();
                    query.whereId(message.get_id());

                    CursorWrapper c = query.query(this.getContentResolver());

                    if (message.getStared().equals("message_unstared")) {
                        if (c.moveToFirst()) {
                            MessageUpdate update = new MessageUpdate();
                            update.setStared("message_stared");
                            update.update(this.getContentResolver(), query);

                            message.setStared("message_stared");
                        }
                    } else {
                        if (c.moveToFirst()) {

                            MessageUpdate update = new MessageUpdate();
                            update.setStared("message_unstared");
                            update.update(this.getContentResolver(), query);


                            message.setStared("message_unstared");
                        }
                    }

                    if (!c.isClosed()) {
                        c.close();
                    }

                    int removedPosition = adapter.getMessages().indexOf(message);
                    adapter.getMessages().remove(message);
                    // The position comes from a fresh lookup in the list, taken just before removal.
                    adapter.notifyItemRemoved(removedPosition);
                    updateEmptyView();
                }
                break;
            }

            case R.id.lp_delete:{
                // The count is taken before the loop for the toast text.
                int size = adapter.selectedMessages.size();
                List<Message> messageList = adapter.getMessages();
                for(Message message: adapter.selectedMessages) {

                    int position = messageList.indexOf(message);
                    int newPosition = position -1;

                    // The message just above in the list, before removal, is passed to
                    // ChatUtility.messageDelete; deleting row 0 gives newPosition -1 and a null
                    // previous message.
                    Message previousMessage = newPosition >= 0 && newPosition < messageList.size() ? messageList.get(newPosition): null;

                    adapter.getMessages().remove(message);
                    adapter.notifyItemRemoved(position);

                    ChatUtility.messageDelete(message, StaredActivity.this, previousMessage);
                    updateEmptyView();
                }
                Toast.makeText(this, size + " " + getResources().getString(R.string.message_deleted), Toast.LENGTH_LONG).show();

                break;
            }

            case R.id.lp_forward: {

                // The first selected message's view type chooses the ChatConnectionHelper type and
                // extras, while the whole selection travels under "selectedMsg". View types not
                // listed in the switch leave the type null.
                Message message = adapter.selectedMessages.get(0);
                Intent intent = new Intent(this, ForwardContactActivity.class);

                ChatConnectionHelper.Type type = null;
                switch (message.getViewType()) {
                    case 1:
                    case 101: {
                        intent.putExtra("msg_id", message.get_id());
                        intent.putExtra("to_user", message.getToUser());
                        intent.putExtra("msg", message.getMsg());
                        intent.putExtra("forward_type", "text");
                        type = ChatConnectionHelper.Type.TEXT_ME;
                        break;
                    }

                    case 6:
                    case 107: {

                        type = ChatConnectionHelper.Type.CONTACT_ME;
                        break;
                    }

                    case 8:
                    case 111: {

                        type = ChatConnectionHelper.Type.DOC_ME;

                        break;
                    }

                    case 5:
                    case 105: {

                        type = ChatConnectionHelper.Type.LOCATION_ME;
                        break;
                    }
                    case 2: {

                        type = ChatConnectionHelper.Type.IMAGE_ME;
                        break;
                    }
                    case 102:
                        type = ChatConnectionHelper.Type.IMAGE_ME;
                        break;

                    case 3: {

                        type = ChatConnectionHelper.Type.AUDIO_ME;
                        break;
                    }

                    case 103:
                        type = ChatConnectionHelper.Type.AUDIO_ME;
                        break;

                    case 4: {

                        type = ChatConnectionHelper.Type.VIDEO_ME;
                        break;
                    }
                    case 104:
                        type = ChatConnectionHelper.Type.VIDEO_ME;
                        break;

                    case 109:
                    case 110: {
                        type = ChatConnectionHelper.Type.CRYPTO_SENT_ME;
                    }

                }

                // Every non-text type is sent as "multimedia" with its type and media duration,
                // which onActivityResult reads back as the forward type.
                if (message.getViewType() != 1 && message.getViewType() != 101) {
                    intent.putExtra("msg_id", message.get_id());
                    intent.putExtra("to_user", message.getToUser());
                    intent.putExtra("msg", message.getMsg());
                    intent.putExtra("msg_type", type);
                    intent.putExtra("msg_duration", message.getMpDuration());
                    intent.putExtra("forward_type", "multimedia");
                }

                intent.putExtra("selectedMsg", adapter.selectedMessages);
                startActivityForResult(intent, 35);
                break;
            }

            case R.id.lp_selectall: {

                // A null tag (never set) becomes true; otherwise the stored boolean is flipped.
                if(selectAllButton.getTag() != null){
                    selectAllButton.setTag(!((boolean)selectAllButton.getTag()));
                }  else {
                    selectAllButton.setTag(true);
                }

                // Checked selects every row and hides forward, copy and reply when more than one
                // row is selected; unchecked clears the selection and leaves long-press mode.
                if((boolean)selectAllButton.getTag()){
                    adapter.selectedMessages.clear();
                    adapter.selectedMessages.addAll(adapter.getMessages());

                    adapter.notifyDataSetChanged();

                    if(adapter.selectedMessages.size() > 1){
                        forwardButton.setVisibility(View.GONE);
                        copyButton.setVisibility(View.GONE);
                        replyButton.setVisibility(View.GONE);
                    }
                    setSelectAllChecked();

                }else {
                    adapter.selectedMessages.clear();
                    adapter.notifyDataSetChanged();
                    exitLongPressMode();
                }

                break;
            }

        }
        // Select-all keeps its selection because that selection is the result; every other action
        // drops it here.
        if(view.getId() != R.id.lp_selectall){
            adapter.selectedMessages.clear();
            adapter.notifyDataSetChanged();
        }
    }



}
