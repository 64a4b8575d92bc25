package com.syritor.ui.activities.chatmodule;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;
import com.syritor.R;
import com.syritor.presenter.ViewRecorder;
import com.syritor.ui.activities.SearchActivityTest;
import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Exporting a chat (CS4) from the chat history screen, without media: the chat's messages are
 * written oldest first to a note that is handed to the share sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseChatActivityTest {

    @Test
    public void exportWithoutMediaSharesTheChatAsText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChatUtility.deleteAllChatData(app);
        AppPref.setPreferences(app, "user_xampname", "alice");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.syritor.com.squareup.picasso");
        SearchActivityTest.storeUser(app.getContentResolver(), "bob", "Bob");
        ChatActivityTest.storeMessage(app.getContentResolver(), "bob", "bob", "alice", "meet at the lake", 1, 1_000L);
        ChatActivityTest.storeMessage(app.getContentResolver(), "alice", "alice", "bob", "lunch first?", 0, 2_000L);

        ChatHistoryActivity history = Robolectric.buildActivity(ChatHistoryActivity.class).setup().get();
        history.findViewById(R.id.tv_exportchat).performClick();
        ChooseChatActivity choose = Robolectric.buildActivity(ChooseChatActivity.class,
                shadowOf(history).getNextStartedActivity()).setup().get();
        RecyclerView list = choose.findViewById(R.id.recyclerview);
        ViewRecorder.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        // The chat is picked from the search's results.
        choose.findViewById(R.id.iv_search).performClick();
        ((SearchView) choose.findViewById(R.id.svsearchview)).setQuery("Bob", false);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(choose.isFinishing());

        Intent chooser = shadowOf(choose).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File note = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        String text = new String(Files.readAllBytes(note.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.indexOf("meet at the lake") >= 0 && text.indexOf("meet at the lake") < text.indexOf("lunch first?"));
    }
}
