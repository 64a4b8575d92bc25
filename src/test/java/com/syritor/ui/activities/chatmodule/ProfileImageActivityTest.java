package com.syritor.ui.activities.chatmodule;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;
import com.syritor.R;
import com.syritor.presenter.ViewRecorder;
import com.syritor.services.chathelper.ChatHelperService;
import com.syritor.ui.activities.SearchActivityTest;
import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatUtility;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MD2: a picture shown full screen is forwarded, as an image message, to the contact picked in
 * ForwardContactActivity, and that chat opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileImageActivityTest {

    @Test
    public void pictureIsForwardedToThePickedContact() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChatUtility.deleteAllChatData(app);
        AppPref.setPreferences(app, "user_xampname", "alice");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.syritor.com.squareup.picasso");
        SearchActivityTest.storeUser(app.getContentResolver(), "alice", "Alice");
        SearchActivityTest.storeUser(app.getContentResolver(), "bob", "Bob");
        SearchActivityTest.storeUser(app.getContentResolver(), "carol", "Carol");
        String picture = "profile/bob.jpg";
        ProfileImageActivity screen = Robolectric.buildActivity(ProfileImageActivity.class,
                new Intent(app, ProfileImageActivity.class).putExtra("profilePic", picture)).setup().get();

        screen.findViewById(R.id.iv_share).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(35, asked.requestCode);
        ForwardContactActivity pick = Robolectric.buildActivity(ForwardContactActivity.class, asked.intent).setup().get();
        RecyclerView list = pick.findViewById(R.id.recyclerView);
        // The user's own row is not offered.
        ViewRecorder.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        int bob = "Bob".contentEquals(((android.widget.TextView) list.getChildAt(0)
                .findViewById(R.id.invite_txt_username)).getText()) ? 0 : 1;
        list.getChildAt(bob).findViewById(R.id.start_friend_chat).performClick();
        pick.fab.performClick();
        assertTrue(pick.isFinishing());
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());

        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(ChatHelperService.class.getName(), sent.getComponent().getClassName());
        assertEquals("bob", sent.getStringExtra("to_user"));
        assertEquals(picture, new JSONObject(sent.getStringExtra("msg")).getString("amazone_image_key"));
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
