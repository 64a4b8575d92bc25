package com.syritor.ui.activities.chatmodule;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;
import com.syritor.R;
import com.syritor.services.chathelper.ChatHelperService;
import com.syritor.presenter.ViewRecorder;
import com.syritor.ui.activities.MainActivity;
import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing into the app from another app (MD3): text shared with the chats the user picks is sent
 * to each of them, and the app goes on to its main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SendToChatActivityTest {

    @Test
    public void sharedTextIsSentToEachPickedChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChatUtility.deleteAllChatData(app);
        AppPref.setPreferences(app, "user_xampname", "alice");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.syritor.com.squareup.picasso");
        com.syritor.ui.activities.SearchActivityTest.storeUser(app.getContentResolver(), "bob", "Bob");
        com.syritor.ui.activities.SearchActivityTest.storeUser(app.getContentResolver(), "carol", "Carol");

        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this")
                .setPackage(app.getPackageName());
        SendToChatActivity screen = Robolectric.buildActivity(SendToChatActivity.class, share).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        ViewRecorder.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        // Both chats are picked from the search's results, and the search is still open at send.
        screen.findViewById(R.id.iv_search).performClick();
        for (String name : Arrays.asList("Bob", "Carol")) {
            ((SearchView) screen.findViewById(R.id.svsearchview)).setQuery(name, false);
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 2000);
            list.getChildAt(0).performClick();
        }
        screen.findViewById(R.id.fab).performClick();
        assertTrue(screen.isFinishing());

        Set<String> to = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            Intent sent = shadowOf(app).getNextStartedService();
            assertEquals(ChatHelperService.class.getName(), sent.getComponent().getClassName());
            assertEquals("look at this", sent.getStringExtra("msg"));
            to.add(sent.getStringExtra("to_user"));
        }
        assertEquals(new HashSet<>(Arrays.asList("bob", "carol")), to);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
