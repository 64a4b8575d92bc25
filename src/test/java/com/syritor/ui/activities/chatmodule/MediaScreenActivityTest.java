package com.syritor.ui.activities.chatmodule;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;
import com.syritor.R;
import com.syritor.database.message.MessageUpdate;
import com.syritor.database.message.Messages;
import com.syritor.database.user.RecordType;
import com.syritor.services.chathelper.MediaPlayerService;
import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.ChatUtils.ChatConnectionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The chat's media gallery (MD1): pictures on the media tab, documents on the documents tab, each
 * from both directions of the chat and none from another chat.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaScreenActivityTest {

    @Test
    public void tabsListTheChatsMediaByKind() {
        Context app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        ChatUtility.deleteAllChatData(app);
        AppPref.setPreferences(app, "user_xampname", "alice");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.syritor.com.squareup.picasso");
        ChatActivityTest.bindable((Application) app, MediaPlayerService.class);
        store(resolver, "bob", "alice", ChatConnectionHelper.Type.IMAGE_USER, 1_000L);
        store(resolver, "alice", "bob", ChatConnectionHelper.Type.IMAGE_ME, 2_000L);
        store(resolver, "bob", "alice", ChatConnectionHelper.Type.DOC_USER, 3_000L);
        store(resolver, "carol", "alice", ChatConnectionHelper.Type.IMAGE_USER, 4_000L);

        MediaScreenActivity screen = Robolectric.buildActivity(MediaScreenActivity.class,
                MediaScreenActivity.createIntent(app, "bob", -1, RecordType.USER.ordinal())).setup().get();
        List<Fragment> tabs = screen.getSupportFragmentManager().getFragments();
        assertEquals(3, tabs.size());
        assertEquals(2, count(tabs.get(0)));
        assertEquals(1, count(tabs.get(1)));
        assertEquals(0, count(tabs.get(2)));
    }

    private static int count(Fragment tab) {
        return ((RecyclerView) tab.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    private static void store(ContentResolver resolver, String from, String to, ChatConnectionHelper.Type type, long utc) {
        MessageUpdate values = new MessageUpdate();
        values.setUser(from);
        values.setFromUser(from);
        values.setToUser(to);
        values.setText("{\"type\":\"" + type.name().toLowerCase() + "\",\"amazone_image_key\":\"m" + utc + "\",\"fname\":\"f" + utc + ".pdf\"}");
        values.setIncoming(from.equals("alice") ? 0 : 1);
        values.setIsSent(1);
        values.setStanzaId("s" + utc);
        values.setTimestamp(utc);
        values.setUtcTimestamp("" + utc);
        values.setIsGroup("0");
        values.setAction(ChatConnectionHelper.MultiMediaAction.DOWNLOADINGDONE.name().toLowerCase());
        // As ChatConnectionHelper stores them: received types in lower case, sent ones as named.
        values.setMsgType(from.equals("alice") ? type.name() : type.name().toLowerCase());
        resolver.insert(Messages.CONTENT_URI, values.values());
    }
}
