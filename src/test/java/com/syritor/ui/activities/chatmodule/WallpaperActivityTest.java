package com.syritor.ui.activities.chatmodule;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.syritor.Host;
import com.syritor.R;
import com.syritor.presenter.AuthPresenter2Test;
import com.syritor.ui.activities.camera.CameraGalleryActivity;
import com.syritor.util.AppPref;
import com.syritor.util.AppSettings;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * CS2: a photo chosen as the chat wallpaper is kept at the wallpaper path and uploaded under the
 * user's wallpaper key; a reset removes the local copy and the bucket's.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperActivityTest {

    @Test
    public void wallpaperIsSetThenReset() throws Exception {
        Host.device();
        String phone = "557" + System.nanoTime() % 10000;
        AuthPresenter2Test.signUp(phone);
        AppPref.setPreferences(RuntimeEnvironment.getApplication(), "user_xampname", "1" + phone);
        WallpaperActivity screen = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        screen.findViewById(R.id.tv_choose_wallpaper_photo).performClick();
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

        File wallpaper = new File(ChatUtility.getWallpaper(screen));
        assertTrue(wallpaper.length() > 0);
        String stored = AppSettings.get(AppSettings.KEY_MEDIA_URL, "") + Utils.getWallpaperImageKeyForAmazon(screen);
        Host.waitFor("the upload", () -> status(stored) == 200);

        screen.findViewById(R.id.tv_reset_wallpaper).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor("the local wallpaper removed", () -> !wallpaper.exists());
        Host.waitFor("the reset notice", () -> screen.getString(R.string.wallpaperreset).equals(ShadowToast.getTextOfLatestToast()));
        Host.waitFor("the bucket's copy deleted", () -> status(stored) == 404);
    }

    private static int status(String url) {
        try {
            return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
        } catch (Exception e) {
            return -1;
        }
    }
}
