/*
 * Backs the chat-history settings screen, which offers archive or unarchive of all chats, clear
 * all messages, delete all chats and export. onClick opens a confirmation dialog for each action,
 * and the dialog buttons call archiveChats, onClearConfirmed or onClearUnstarred. Those methods
 * delete message rows and reset user rows through the content resolver and can also wipe the
 * stored media folders. The archive label is recomputed from two user-table counts when the screen
 * is created and after every archive action.
 */
package com.syritor.ui.activities.chatmodule;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.CursorWrapper;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import com.syritor.BaseApp;
import com.syritor.R;
import com.syritor.database.message.MessageQuery;
import com.syritor.database.user.RecordType;
import com.syritor.database.user.UserContract;
import com.syritor.database.user.UserQuery;
import com.syritor.database.user.UserValues;
import com.syritor.ui.activities.ProgressActivity;
import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatUtility;

import java.io.File;

/**
 * Activity that manages the chat history screen.
 */
public class ChatHistoryActivity extends ProgressActivity implements View.OnClickListener {

    private final static String TAG = ChatHistoryActivity.class.getSimpleName();
    /**
     * Shared by updateArchiveLabel and onClick; it is assigned in onCreate before
     * updateArchiveLabel first runs.
     */
    private TextView tvArchiveAll;

    /**
     * Deletes messages first, then blanks the last-message text on user rows whose last message is
     * not 0. With starred set, deletion is limited to "message_unstared" rows, so starred messages
     * survive.
     */
    private void clearChatMessages(boolean starred, boolean deleteMedia) {

        final MessageQuery query = new MessageQuery();
        if (starred) {
            query.whereStaredIn("message_unstared");
        }

        query.delete(getContentResolver());

        UserQuery mainUserQuery = new UserQuery();
        mainUserQuery.whereLastMessageIs(0);
        UserValues values = new UserValues();
        values.setLastMessageTxt("");
        values.update(getContentResolver(), mainUserQuery);


        if (deleteMedia) {
            clearMediaFiles();
        }
    }

    /**
     * Deletes children before their parent, because File.delete only removes a directory once it
     * is empty; the root directory itself is removed as well.
     */
    private void deleteRecursively(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteRecursively(child);
            }
        }

        file.delete();
    }

    /**
     * Unlike clearChatMessages, this always deletes every message, and on user rows whose last
     * message is 0 it also resets the last-message text and value, the typing status and Zextra1.
     */
    private void deleteAllChats(boolean deleteMedia) {
        new MessageQuery().delete(getContentResolver());

        UserQuery mainUserQuery = new UserQuery();
        mainUserQuery.whereLastMessageIs(0);
        UserValues values = new UserValues();
        values.setLastMessageTxt("");
        values.setLastMessage(0);
        values.setCurrentTypingStatus(0);
        values.setZextra1("0");
        values.update(getContentResolver(), mainUserQuery);


        if (deleteMedia) {
            clearMediaFiles();
        }
    }

    /**
     * Removes the received and sent folders for audio, images, videos and documents, then clears
     * the app cache through BaseApp.
     */
    private void clearMediaFiles() {
        // clear audio received
        String strPath = BaseApp.getInstance().getDirectoryPath(BaseApp.DirectoryType.AUDIORECIEVE);
        File deleteDir = new File(strPath);
        deleteRecursively(deleteDir);

        // clear audio sent
        strPath = BaseApp.getInstance().getDirectoryPath(BaseApp.DirectoryType.AUDIOSENT);
        deleteDir = new File(strPath);
        deleteRecursively(deleteDir);

        // clear image recieve
        strPath = BaseApp.getInstance().getDirectoryPath(BaseApp.DirectoryType.IMAGERECIEVE);
        deleteDir = new File(strPath);
        deleteRecursively(deleteDir);

        // clear image sent
        strPath = BaseApp.getInstance().getDirectoryPath(BaseApp.DirectoryType.IMAGESENT);
        deleteDir = new File(strPath);
        deleteRecursively(deleteDir);

        // clear video recieve
        strPath = BaseApp.getInstance().getDirectoryPath(BaseApp.DirectoryType.VIDEORECIEVE);
        deleteDir = new File(strPath);
        deleteRecursively(deleteDir);

        // clear video sent
        strPath = BaseApp.getInstance().getDirectoryPath(BaseApp.DirectoryType.VIDEOSENT);
        deleteDir = new File(strPath);
        deleteRecursively(deleteDir);

        // clear documents recieve
        strPath = BaseApp.getInstance().getDirectoryPath(BaseApp.DirectoryType.DOCUMENTRECIEVE);
        deleteDir = new File(strPath);
        deleteRecursively(deleteDir);

        // clear documents sent
        strPath = BaseApp.getInstance().getDirectoryPath(BaseApp.DirectoryType.DOCUMENTSENT);
        deleteDir = new File(strPath);
        deleteRecursively(deleteDir);

        BaseApp.getInstance().clearCache();
    }

    /**
     * Gets the count by subtracting archived chats from the total in getChatCount; both use the
     * same account, group or app-user filter. For example, 10 matching chats with 4 archived gives
     * 6; a result of 0 means everything is archived.
     */
    private int getUnarchivedChatCount() {
        UserQuery query = new UserQuery();
        // Query the chat list
        query.whereEjabberUsernameIs(
                AppPref.getPreferences(ChatHistoryActivity.this, "user_xampname"),
                "chat.messenger.example");
        query.and();
        // Get only archived chat list
        query.whereIsArchievedIn("yes");
        query.and();

        // Parentheses keep the OR inside the account and archive conditions, giving group OR (app
        // user AND last message 0).
        query.openParen();
        // Get only group profiles
        query.whereTypeIn(String.valueOf(RecordType.GROUP.ordinal()));
        query.or();

        query.openParen();
        // Get only app users
        query.whereIsAppuserIn(1);
        query.and();
        query.whereLastMessageIs(0);


        query.closeParen();
        query.closeParen();

        // Only the row count is used; the sort order does not affect it.
        CursorWrapper cursor =
                query.query(getContentResolver(), UserContract.PROJECTION, "last_message_timestamp DESC");

        int count = getChatCount() - cursor.getCount();
        if (!cursor.isClosed())
            cursor.close();

        return count;
    }

    /**
     * Same filter as getUnarchivedChatCount but without the archive condition, so it counts every
     * visible chat for the stored user name.
     */
    private int getChatCount() {
        UserQuery query = new UserQuery();
        // Query the chat list
        query.whereEjabberUsernameIs(
                AppPref.getPreferences(ChatHistoryActivity.this, "user_xampname"),
                "chat.messenger.example");
        query.and();

        query.openParen();
        // Get only group profiles
        query.whereTypeIn(String.valueOf(RecordType.GROUP.ordinal()));
        query.or();

        query.openParen();
        // Get only app users
        query.whereIsAppuserIn(1);
        query.and();
        query.whereLastMessageIs(0);


        query.closeParen();
        query.closeParen();

        CursorWrapper cursor =
                query.query(getContentResolver(), UserContract.PROJECTION, "last_message_timestamp DESC");

        int count = cursor.getCount();
        if (!cursor.isClosed())
            cursor.close();

        return count;
    }

    /**
     * Passes the flag straight to ChatUtility and then refreshes the label so it reflects the new
     * archive state.
     */
    private void archiveChats(boolean archieve, DialogInterface dialog, int i) {
        ChatUtility.archiveorunarchiveallchats(ChatHistoryActivity.this, archieve);
        updateArchiveLabel();
    }

    /**
     * The checkbox state decides whether media files are wiped as well; the delete variant also
     * resets user-row fields, while the clear variant keeps every message type eligible.
     */
    private void onClearConfirmed(boolean deleteChat, CheckBox checkBox, DialogInterface dialog, int i) {
        if (deleteChat) {
            deleteAllChats(checkBox.isChecked());
        } else {
            clearChatMessages(false, checkBox.isChecked());
        }
    }

    /**
     * Passes starred = true, so only unstarred messages are deleted.
     */
    private void onClearUnstarred(CheckBox checkBox, DialogInterface dialog, int i) {
        clearChatMessages(true, checkBox.isChecked());
    }

    private void updateArchiveLabel() {
        // With no unarchived chats left, the button offers to unarchive all; otherwise it offers
        // to archive all.
        if (getUnarchivedChatCount() == 0) {
            tvArchiveAll.setText(getString(R.string.unarchiveallchat));
        } else {
            tvArchiveAll.setText(getString(R.string.archiveallchat));
        }
    }

    /**
     * The positive button passes unarchieve to archiveChats as its archive flag, so callers pass
     * true to archive and false to unarchive.
     */
    private void showArchiveDialog(String message, boolean unarchieve) {
        new AlertDialog.Builder(this, R.style.AlertDialogTheme1)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, (dialog, i) ->
                        archiveChats(unarchieve, dialog, i))
                .setNegativeButton(android.R.string.no, null)
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * With delete true, the positive button deletes whole chats; with delete false, it clears
     * messages and a neutral button clears only unstarred ones. The dialog cannot be dismissed
     * outside its buttons.
     */
    private void showClearDialog(String message, String checkBoxMessage, boolean delete) {

        // Create layout for checkbox with delete chat
        View checkBoxView = View.inflate(this, R.layout.checkbox, null);
        CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
        checkBox.setText(checkBoxMessage);

        AlertDialog.Builder builder1 = new AlertDialog.Builder(this, R.style.AlertDialogTheme1);
        builder1.setMessage(message);
        builder1.setView(checkBoxView);
        builder1.setCancelable(false);
        builder1.setPositiveButton(getString(delete ? R.string.delete : R.string.clearallmsg),
                (dialogInterface, i) ->
                        onClearConfirmed(delete, checkBox, dialogInterface, i));
        builder1.setNegativeButton(
                getString(R.string.cancel),
                (dialog, id) -> {
                    dialog.cancel();
                });

        if (!delete) {
            builder1.setNeutralButton(getString(R.string.clearallbutnotstar).toLowerCase(), (dialogInterface, i) ->
                    onClearUnstarred(checkBox, dialogInterface, i));
        }

        builder1.show();
    }

    public void onBackClick(View view) {
        onBackPressed();
    }


    @Override
    public void onClick(View view) {
        // The label state is checked again at click time, so the dialog matches the current counts
        // even if the label is out of date.
        switch (view.getId()) {
            case R.id.tv_archiveall:
                // If there are any unarchived chat to unarchive else it archive all chats
                if (getUnarchivedChatCount() == 0) {
                    // To unarchive all archived chats
                    showArchiveDialog(getString(R.string.areusuretounarchive), false);
                } else {
                    // To archive all unarchived chats
                    showArchiveDialog(getString(R.string.areusuretoarchive), true);
                }
                break;
            case R.id.tv_clearall:
                showClearDialog(getString(R.string.areyousuretoclearall),
                        getString(R.string.deletemediafrommyphone),
                        false
                );
                break;
            case R.id.tv_deleteall:
                showClearDialog(getString(R.string.areyousuretodeleteall),
                        getString(R.string.deletemediafrommyphone),
                        true
                );
                break;
            case R.id.tv_exportchat:
                startActivity(new Intent(ChatHistoryActivity.this, ChooseChatActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_history);
        AppCompatTextView appCompatTextView = findViewById(R.id.ah_tvTitle);
        appCompatTextView.setText(getResources().getString(R.string.chathistory));

        tvArchiveAll = findViewById(R.id.tv_archiveall);
        // Sets the initial archive label from the current database counts.
        updateArchiveLabel();
    }
}
