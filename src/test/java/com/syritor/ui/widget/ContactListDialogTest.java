package com.syritor.ui.widget;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.syritor.R;
import com.syritor.chat.adapter.SearchDialog;
import com.syritor.database.user.RecordType;
import com.syritor.database.user.UserValues;
import com.syritor.ui.activities.wallet.WalletTransparentActivity;

import com.syritor.util.ChatUtils.ChatUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The contact picker of the send screen (SearchDialog, a ContactListDialog): searching it and
 * handing the chosen contact back to the address field.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactListDialogTest {

    private static void addContact(String name, String phone, String jid) {
        new UserValues().setDisplayName(name).setPhone(phone).setEjabberUsername(jid).setIsAppuser(1)
                .setType("" + RecordType.USER.ordinal())
                .insert(RuntimeEnvironment.getApplication().getContentResolver());
    }

    private static void await(BooleanSupplier state) throws InterruptedException {
        for (int i = 0; i < 500 && !state.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(state.getAsBoolean());
    }

    @Test
    public void searchedContactFillsTheSendAddress() throws Exception {
        ChatUtility.deleteAllChatData(RuntimeEnvironment.getApplication());
        addContact("bob builder", "4915550301", "u_bob");
        addContact("alice", "4915550302", "u_alice");
        WalletTransparentActivity activity = Robolectric.buildActivity(WalletTransparentActivity.class,
                new Intent().putExtra("walletIntent", "sendToken").putExtra("walletIntentExtra", "BTC"))
                .setup().get();

        activity.findViewById(R.id.fit_ivAddressBook).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof SearchDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.rv_items);
        EditText search = dialog.findViewById(R.id.txt_search);
        View empty = dialog.findViewById(R.id.txt_empty);
        assertEquals(2, list.getAdapter().getItemCount());

        search.setText("zz");
        await(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, empty.getVisibility());

        search.setText("BO");
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, empty.getVisibility());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).performClick();

        assertFalse(dialog.isShowing());
        assertEquals("Bob builder", ((EditText) activity.findViewById(R.id.fit_tvAddress)).getText().toString());
    }
}
