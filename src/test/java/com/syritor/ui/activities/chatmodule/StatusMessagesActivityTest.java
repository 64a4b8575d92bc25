package com.syritor.ui.activities.chatmodule;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.syritor.R;
import com.syritor.StandIns;
import com.syritor.model.response.UserModel;
import com.syritor.presenter.ViewRecorder;
import com.syritor.util.ChatUtils.ChatConnectionHelper;

import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Status messages (SM1, SM2): from the profile screen the user writes a custom status (an empty one
 * is refused), picks another, and deletes one; the server keeps the choice and the other user reads
 * the status from the vCard.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusMessagesActivityTest {

    @Test
    public void writePickAndDeleteStatus() throws Exception {
        UserModel user = ChatPrivacyActivityTest.signUpAndChat();
        UserProfileSettingsActivity profile = Robolectric.buildActivity(UserProfileSettingsActivity.class).setup().get();
        profile.findViewById(R.id.iv_status_edit).performClick();
        StatusMessagesActivity screen = Robolectric.buildActivity(StatusMessagesActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        ViewRecorder.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());

        // SM2: an empty status is refused; a new one is added and becomes the active one.
        screen.findViewById(R.id.rl_editstatus).performClick();
        Intent editIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        StatusMessageEditActivity edit = Robolectric.buildActivity(StatusMessageEditActivity.class, editIntent).setup().get();
        EditText input = edit.findViewById(R.id.et_statusmessage);
        input.setText("");
        edit.onstatusClick(edit.findViewById(R.id.tv_save));
        assertEquals(edit.getString(R.string.emptystatus), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        input.setText("At the gym");
        edit.onstatusClick(edit.findViewById(R.id.tv_save));
        ViewRecorder.idleUntil(edit::isFinishing);
        shadowOf(screen).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        ViewRecorder.idleUntil(() -> statuses(user).contains("*At the gym"));
        assertEquals(Arrays.asList("Available", "*At the gym"), statuses(user));
        String jid = user.getChatUser().getUserName() + "@chat.example";
        VCardManager cards = VCardManager.getInstanceFor(ChatConnectionHelper.connection);
        ViewRecorder.idleUntil(() -> "At the gym".equals(vCardStatus(cards, jid)));

        // SM1: pick the default status back, then delete the custom one.
        ViewRecorder.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        View available = row(list, "Available"), custom = row(list, "At the gym");
        available.performClick();
        ViewRecorder.idleUntil(() -> statuses(user).contains("*Available"));
        assertEquals(Arrays.asList("*Available", "At the gym"), statuses(user));
        custom.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cd_tvOk).performClick();
        ViewRecorder.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("*Available"), statuses(user));
        assertNull(row(list, "At the gym"));

        // The other user reads the status from the vCard.
        ChatPrivacyActivityTest.signUpAndChat();
        assertEquals("Available", vCardStatus(VCardManager.getInstanceFor(ChatConnectionHelper.connection), jid));
    }

    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (text.contentEquals(((android.widget.TextView) v.findViewById(R.id.statusmsg_tv)).getText())) return v;
        }
        return null;
    }

    private static String vCardStatus(VCardManager cards, String jid) {
        try {
            return cards.loadVCard(JidCreate.entityBareFrom(jid)).getField("statusMessage");
        } catch (Exception e) {
            return null;
        }
    }

    private static List<String> statuses(UserModel user) {
        try {
            return StandIns.server().statusMessages(user.getChatUser().getUserName());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
