package com.syritor.ui.newwallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.syritor.R;
import com.syritor.auth.fragments.AccountBackupMessageFragment;
import com.syritor.fragments.wallet.WalletTest;
import com.syritor.auth.fragments.PaperKeyValidationDialog;
import com.syritor.auth.fragments.ReadPaperKeyFragment;
import com.syritor.auth.fragments.SetPaperKeyFragment;
import com.syritor.auth.fragments.VerifyPinFragment;
import com.syritor.model.response.MnemonicResponse;
import com.syritor.model.response.VerificationUserModel;
import com.syritor.ui.activities.AuthActivity;
import com.syritor.ui.activities.MainActivity;
import com.syritor.util.Constants;
import com.syritor.util.FragmentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import io.realm.Realm;

import static com.syritor.ui.widget.KeyBoardTest.await;
import static com.syritor.presenter.AuthPresenter2Test.signUp;
import static com.syritor.ui.widget.KeyBoardTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Wallet set-up of a new user, from the wallet tab of the main screen through the intro, the legal
 * consent, the wallet PIN, the backup acknowledgement and the paper key, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletSetupTest {

    /** The activity the screen under test asked to start, built and shown. */
    public static <T extends Activity> T next(Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static Fragment shown(FragmentActivity activity) {
        return shown(activity, R.id.auth_content_frame);
    }

    public static Fragment shown(FragmentActivity activity, int frame) {
        return FragmentHelper.getFragment(activity, frame);
    }

    @Test
    public void newUserSetsUpTheWalletFromTheWalletTab() throws Exception {
        WalletTest.freshInstall();
        signUp("5550301");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.bp_viewPager)).setCurrentItem(1);

        // WS1, WS2: the gate opens the welcome, the intro pages and the legal consent.
        AuthActivity welcome = next(AuthActivity.class);
        assertTrue(shown(welcome) instanceof WalletWelcomeFragment);
        welcome.findViewById(R.id.fp_btnNext).performClick();
        WalletIntroActivity intro = next(WalletIntroActivity.class);
        for (int page = 0; page < 4; page++) {
            intro.findViewById(R.id.fp_btnNext).performClick();
        }
        LegalActivity legal = next(LegalActivity.class);
        legal.findViewById(R.id.fp_continue).performClick();
        assertFalse(legal.isFinishing());
        legal.findViewById(R.id.im_unselect).performClick();
        legal.findViewById(R.id.fp_continue).performClick();

        // WS3, WS4: the PIN twice, then both backup acknowledgements.
        AuthActivity auth = next(AuthActivity.class);
        type(auth, "975310975310");
        auth.findViewById(R.id.fp_confirm_pin).performClick();
        await(() -> shown(auth) instanceof SeedPhraseFragment);
        auth.findViewById(R.id.im_desc_3_unselect).performClick();
        auth.findViewById(R.id.im_unselect).performClick();
        auth.findViewById(R.id.fp_btnNext).performClick();
        await(() -> shown(auth) instanceof AccountBackupMessageFragment);

        // WS5, WS6: the paper key is made, and shown after the PIN.
        auth.findViewById(R.id.fabm_btnNext).performClick();
        await(() -> shown(auth) instanceof VerifyPinFragment);
        List<String> words = ((MnemonicResponse) shown(auth).getArguments().get(Constants.MNEMONICDATA)).getWords();
        type(auth, "975310");
        await(() -> shown(auth) instanceof ReadPaperKeyFragment);

        // WS7: the first word, and the grid of all words.
        assertEquals(words.get(0), ((TextView) auth.findViewById(R.id.frpk_btnRescue)).getText().toString());
        RecyclerView grid = auth.findViewById(R.id.recyclerview);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        assertEquals(words.size(), grid.getChildCount());
        assertEquals(words.get(11), ((TextView) grid.getChildAt(11).findViewById(R.id.frpk_btnRescue)).getText().toString());
        auth.findViewById(R.id.frpk_btnNext_big).performClick();
        await(() -> shown(auth) instanceof SetPaperKeyFragment);

        // WS8: a wrong word is refused; the two asked words save the paper key.
        int first = asked(auth.findViewById(R.id.fspk_edWord1));
        int second = asked(auth.findViewById(R.id.fspk_edWord2));
        ((EditText) auth.findViewById(R.id.fspk_edWord1)).setText(words.get(first - 1));
        ((EditText) auth.findViewById(R.id.fspk_edWord2)).setText(words.get(second - 1) + "x");
        auth.findViewById(R.id.fspk_btnNext).performClick();
        assertEquals(auth.getString(R.string.wordsinvalid), ShadowToast.getTextOfLatestToast());
        ((EditText) auth.findViewById(R.id.fspk_edWord2)).setText(words.get(second - 1));
        auth.findViewById(R.id.fspk_btnNext).performClick();
        await(() -> auth.getSupportFragmentManager().findFragmentByTag("paper_key") instanceof PaperKeyValidationDialog);
        assertTrue(Realm.getDefaultInstance().where(VerificationUserModel.class).findFirst().getIsMnemonicSet());
        ((PaperKeyValidationDialog) auth.getSupportFragmentManager().findFragmentByTag("paper_key"))
                .getView().findViewById(R.id.iv_fragment_paper_key_validation_dialog_close).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
    }

    /** The word position a field's hint asks for. */
    private static int asked(EditText field) {
        return Integer.parseInt(field.getHint().toString().replaceAll("\\D", ""));
    }
}
