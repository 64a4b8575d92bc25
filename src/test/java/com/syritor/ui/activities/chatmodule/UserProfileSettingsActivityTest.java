package com.syritor.ui.activities.chatmodule;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.syritor.Host;
import com.syritor.R;
import com.syritor.StandIns;
import com.syritor.model.repository.DataRepository;
import com.syritor.model.response.User;
import com.syritor.model.response.UserSettings;
import com.syritor.presenter.AuthPresenter2Test;
import com.syritor.presenter.ViewRecorder;
import com.syritor.ui.activities.camera.CameraGalleryActivity;
import com.syritor.util.AppPref;
import com.syritor.util.AppSettings;
import com.syritor.util.ChatUtils.ChatConnectionHelper;
import com.syritor.util.Utils;

import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A call made with an expired access token: the screen refreshes the tokens and sends the call
 * again (onSessionExpired, TokenRefreshPresenter, onTokenRefreshed).
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileSettingsActivityTest {

    @Test
    public void expiredTokenIsRefreshedAndTheProfileEditSentAgain() throws Exception {
        AuthPresenter2Test.signUp("5550103");
        String oldKey = AppPref.getAuthorizationKey();
        StandIns.server().expireAccessTokens();
        UserProfileSettingsActivity screen = Robolectric.buildActivity(UserProfileSettingsActivity.class).setup().get();

        screen.findViewById(R.id.iv_editname).performClick();
        ((EditText) screen.findViewById(R.id.tvUserName)).setText("Ada");
        screen.findViewById(R.id.iv_editname).performClick();
        // The screen saves the name locally once the call sent again has succeeded.
        ViewRecorder.idleUntil(() -> "Ada".equals(Realm.getDefaultInstance().where(User.class).findFirst().getFirstName()));
        assertEquals("Ada", Realm.getDefaultInstance().where(User.class).findFirst().getFirstName());
        assertNotEquals(oldKey, AppPref.getAuthorizationKey());

        // The server holds the new name: read back by the app's own user-data call with the new token.
        Utils.getUserSetting();
        ViewRecorder.idleUntil(() -> AppPref.getUser().getFirstName().equals("Ada"));
        assertEquals("Ada", AppPref.getUser().getFirstName());
    }

    /**
     * A photo taken in the camera screen is uploaded to its pre-signed URL and becomes the profile
     * picture here and on the server; removing it leaves "no image".
     */
    @Test
    public void profilePhotoIsUploadedThenRemoved() throws Exception {
        ChatPrivacyActivityTest.signUpAndChat();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The host's part: Android creates the manifest's providers (Picasso's among them) at start.
        RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient("com.syritor.com.squareup.picasso").close();
        UserProfileSettingsActivity screen = Robolectric.buildActivity(UserProfileSettingsActivity.class).setup().get();
        screen.findViewById(R.id.iv_picedit).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.view_options).getVisibility());

        screen.findViewById(R.id.btn_camera).performClick();
        ShadowActivity.IntentForResult open = shadowOf(screen).getNextStartedActivityForResult();
        CameraGalleryActivity camera = Robolectric.buildActivity(CameraGalleryActivity.class, open.intent).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        shadowOf(screen).receiveResult(open.intent, Activity.RESULT_OK, new Intent());

        ViewRecorder.idleUntil(() -> picture() != null && picture().endsWith(".png"));
        String key = picture();
        assertTrue(key, key.endsWith(".png"));
        // The key is in the user's vCard too, where the other users read it.
        ViewRecorder.idleUntil(() -> key.equals(vCardPicture()));
        assertEquals(key, vCardPicture());
        HttpURLConnection stored = (HttpURLConnection) new URL(AppSettings.get(AppSettings.KEY_MEDIA_URL, "") + key).openConnection();
        assertEquals(200, stored.getResponseCode());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_removephoto).getVisibility());

        screen.findViewById(R.id.btn_removephoto).performClick();
        ViewRecorder.idleUntil(() -> "no image".equals(picture()));
        assertEquals("no image", picture());
        // The server's copy, as the app fetches it (asked again while the removal is on its way).
        ViewRecorder.idleUntil(() -> {
            UserSettings onServer = Realm.getDefaultInstance().where(User.class).findFirst().getUserSettings();
            if (onServer != null && "no image".equals(onServer.getProfilePicture())) return true;
            Utils.getUserSetting();
            return false;
        });
        assertEquals("no image", Realm.getDefaultInstance().where(User.class).findFirst().getUserSettings().getProfilePicture());
        Host.shutDown();
    }

    private static String vCardPicture() {
        try {
            return VCardManager.getInstanceFor(ChatConnectionHelper.connection).loadVCard().getField("profilePic");
        } catch (Exception e) {
            return null;
        }
    }

    private static String picture() {
        UserSettings settings = new DataRepository().getUserSettings();
        return settings == null ? null : settings.getProfilePicture();
    }
}
