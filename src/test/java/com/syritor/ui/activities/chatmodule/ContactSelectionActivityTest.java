package com.syritor.ui.activities.chatmodule;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.syritor.R;
import com.syritor.TwoUsers;
import com.syritor.database.user.RecordType;
import com.syritor.database.user.UserValues;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.util.AppPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * CT3: picking a contact. The synced app users are listed; a search narrows them; a tap opens the
 * chat, secret when the screen was opened from its "create secret chat" row (OC8's entry).
 */
@RunWith(RobolectricTestRunner.class)
public class ContactSelectionActivityTest {

    @Test
    public void searchedContactOpensASecretChat() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        long now = System.nanoTime();
        contact(app, "alpha" + now, "Alpha " + now);
        contact(app, "beta" + now, "Beta " + now);
        // The host's part: Android creates the manifest's providers when the process starts.
        app.getContentResolver().acquireContentProviderClient("com.syritor.com.squareup.picasso").close();

        ContactSelectionActivity screen = Robolectric.buildActivity(ContactSelectionActivity.class,
                tapAction(R.string.createsecretchat)).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        TwoUsers.waitFor(() -> names(list).contains("Beta " + now));
        ((SearchView) screen.findViewById(R.id.svsearchview)).setQuery("alpha" + now, false);
        assertEquals("[Alpha " + now + "]", names(list));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.start_friend_chat).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(chat.getBooleanExtra("is_secret", false));
        assertEquals("alpha" + now, ((ChatDBUser) chat.getParcelableExtra("chatDBUser")).getJabberUserName());
    }

    /** Opens the contact picker as the new-chat button does, taps its action row of that text; what it starts. */
    static Intent tapAction(int text) throws Exception {
        AppPref.setContactInsertstatus(true);
        ContactSelectionActivity picker = Robolectric.buildActivity(ContactSelectionActivity.class).setup().get();
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        String name = picker.getString(text);
        TwoUsers.waitFor(() -> rows(list).containsKey(name));
        rows(list).get(name).findViewById(R.id.start_friend_chat).performClick();
        return shadowOf(picker).getNextStartedActivity();
    }

    private static void contact(Context app, String jid, String name) {
        UserValues values = new UserValues();
        values.setEjabberUsername(jid);
        values.setUsername(jid);
        values.setDisplayName(name);
        values.setGender("UNBLOCK");
        values.setIsAppuser(1);
        values.setIsAppuser(1);
        values.setType("" + RecordType.USER.ordinal());
        values.insert(app.getContentResolver());
    }

    /** The names on the rows on screen. */
    private static String names(RecyclerView list) {
        return rows(list).keySet().toString();
    }

    /** The rows on screen by the name they show, the list laid out as on a phone. */
    private static Map<String, View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        Map<String, View> rows = new LinkedHashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.invite_txt_username);
            if (name != null && name.getVisibility() == View.VISIBLE && name.getText().length() > 0) {
                rows.put(name.getText().toString(), list.getChildAt(i));
            }
        }
        return rows;
    }
}
