package com.syritor.ui.activities.wallet;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syritor.R;
import com.syritor.model.repository.DataRepository;
import com.syritor.model.response.UserSettings;
import com.syritor.presenter.AuthPresenter2Test;
import com.syritor.presenter.ViewRecorder;
import com.syritor.ui.activities.camera.CameraGalleryActivity;
import com.syritor.ui.activities.chatmodule.AccountOptionActivity;
import com.syritor.util.Constants;
import com.syritor.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * KYC from the account options: the document form (legal name, photo ID and address ID through
 * the camera screen, a selfie from the camera app, each uploaded through a pre-signed URL) sent to
 * the server, then the status screen with the documents the server holds.
 */
@RunWith(RobolectricTestRunner.class)
public class KYCActivityTest {

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A photo as a camera app writes it to the file the request names. */
    private static void photo(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Taps the button, takes a photo in the camera screen it opens and returns it to the form. */
    private static void pickWithCamera(KYCActivity form, int button) throws IOException {
        form.findViewById(button).performClick();
        ShadowActivity.IntentForResult open = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(CameraGalleryActivity.class.getName(), open.intent.getComponent().getClassName());
        CameraGalleryActivity camera = Robolectric.buildActivity(CameraGalleryActivity.class, open.intent).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        photo(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        shadowOf(form).receiveResult(open.intent, Activity.RESULT_OK, new Intent());
    }

    private static void openKyc(AccountOptionActivity options) {
        options.findViewById(R.id.rl_kyc).performClick();
    }

    @Test
    public void documentsAreUploadedAndSubmittedThenTheStatusShown() throws Exception {
        AuthPresenter2Test.signUp("5550621");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Constants.KycStatus = null;
        AccountOptionActivity options = Robolectric.buildActivity(AccountOptionActivity.class).setup().get();
        openKyc(options);
        Intent start = nextStarted();
        assertEquals(KYCActivity.class.getName(), start.getComponent().getClassName());
        KYCActivity form = Robolectric.buildActivity(KYCActivity.class, start).setup().get();

        // Nothing is sent without a legal name, or before all three images are in.
        form.findViewById(R.id.kyc_btnsubmit).performClick();
        assertEquals(form.getString(R.string.legalnamerequired), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.edt_kyc_legalname)).setText("Ada Lovelace");
        form.findViewById(R.id.kyc_btnsubmit).performClick();
        assertEquals(form.getString(R.string.kyc_validation), ShadowToast.getTextOfLatestToast());

        pickWithCamera(form, R.id.kys_btn_camera);
        pickWithCamera(form, R.id.kys_btn_gallary);
        form.findViewById(R.id.kyc_btn_selfiCamera).performClick();
        ShadowActivity.IntentForResult selfie = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, selfie.intent.getAction());
        photo(new File(((Uri) selfie.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(form).receiveResult(selfie.intent, Activity.RESULT_OK, null);
        assertTrue(((TextView) form.findViewById(R.id.selfieid_name)).getText().length() > 0);
        // The three uploads to the pre-signed URLs finish in the background.
        long until = System.currentTimeMillis() + 2000;
        ViewRecorder.idleUntil(() -> System.currentTimeMillis() > until);

        form.findViewById(R.id.kyc_btnsubmit).performClick();
        ViewRecorder.idleUntil(form::isFinishing);
        assertEquals(form.getString(R.string.doc_added_success), ShadowToast.getTextOfLatestToast());

        // Later, in a new run of the app, the status stored with the user's settings leads to the status screen.
        Constants.KycStatus = null;
        Utils.getUserSetting();
        ViewRecorder.idleUntil(() -> {
            UserSettings settings = new DataRepository().getUserSettings();
            return settings != null && Constants.STATUS_SUBMITTED.equals(settings.getKycStatus());
        });
        openKyc(options);
        start = nextStarted();
        assertEquals(KYCDetailsActivity.class.getName(), start.getComponent().getClassName());
        KYCDetailsActivity details = Robolectric.buildActivity(KYCDetailsActivity.class, start).setup().get();
        assertEquals(details.getString(R.string.veri_pending),
                ((TextView) details.findViewById(R.id.kyc_tvCurrentStatus)).getText().toString());
        RecyclerView list = details.findViewById(R.id.kyc_list);
        ViewRecorder.idleUntil(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
