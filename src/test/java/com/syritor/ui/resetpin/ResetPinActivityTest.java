package com.syritor.ui.resetpin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.syritor.R;
import com.syritor.api.RetrofitClient;
import com.syritor.auth.fragments.SetPinFragment2;
import com.syritor.interfaces.api.AuthApiService;
import com.syritor.model.request.SetPinRequest;
import com.syritor.ui.activities.AuthActivity;
import com.syritor.ui.activities.ResetAndDeletePinActivity;
import com.syritor.util.SUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.syritor.fragments.wallet.WalletTest.paperKey;
import static com.syritor.fragments.wallet.WalletTest.walletUser;
import static com.syritor.ui.newwallet.WalletSetupTest.next;
import static com.syritor.ui.newwallet.WalletSetupTest.shown;
import static com.syritor.ui.widget.KeyBoardTest.await;
import static com.syritor.ui.widget.KeyBoardTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reset-PIN wizard of the wallet settings, and the reset itself with the paper key, against the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ResetPinActivityTest {

    /** Types the words into the paper key grid of the screen. */
    private static void enterWords(AuthActivity auth, List<String> words) {
        RecyclerView grid = auth.findViewById(R.id.fvpk_gvPaperkey);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        for (int i = 0; i < words.size(); i++) {
            ((EditText) grid.getChildAt(i).findViewById(R.id.rvpk_edKeyWord)).setText(words.get(i));
        }
    }

    @Test
    public void pinIsResetWithThePaperKey() throws Exception {
        walletUser("5550601", "135246");
        List<String> words = paperKey;
        ResetAndDeletePinActivity settings = Robolectric.buildActivity(ResetAndDeletePinActivity.class).setup().get();

        // PR2: intro, the acknowledgement, the confirmation.
        settings.findViewById(R.id.rl_reset_pin).performClick();
        ResetPinActivity wizard = next(ResetPinActivity.class);
        wizard.findViewById(R.id.fp_btnNext).performClick();
        await(() -> shown(wizard) instanceof ResetPinVerifyFragment);
        wizard.findViewById(R.id.fp_continue).performClick();
        assertTrue(shown(wizard) instanceof ResetPinVerifyFragment);
        wizard.findViewById(R.id.im_unselect).performClick();
        wizard.findViewById(R.id.fp_continue).performClick();
        await(() -> shown(wizard) instanceof ResetPinConfirmFragment);
        wizard.findViewById(R.id.ll_reset_pin).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // PR1: a wrong paper key is refused; the right one leads to the new PIN, set twice.
        AuthActivity auth = next(AuthActivity.class);
        List<String> wrong = new java.util.ArrayList<>(words);
        wrong.set(11, words.get(0));
        enterWords(auth, wrong);
        auth.findViewById(R.id.fvpk_btnNext).performClick();
        await(() -> "INVALID_PAPER_KEY".equals(ShadowToast.getTextOfLatestToast()));
        enterWords(auth, words);
        auth.findViewById(R.id.fvpk_btnNext).performClick();
        await(() -> shown(auth) instanceof SetPinFragment2);
        type(auth, "864202864202");
        auth.findViewById(R.id.fp_confirm_pin).performClick();
        await(auth::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        assertTrue(RetrofitClient.getApiService(AuthApiService.class)
                .secureValidatePin(SUtils.generateString(new SetPinRequest("864202"))).execute().body().status);
    }
}
