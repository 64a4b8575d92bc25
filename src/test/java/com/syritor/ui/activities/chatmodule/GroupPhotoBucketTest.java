package com.syritor.ui.activities.chatmodule;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.syritor.R;
import com.syritor.StandIns;
import com.syritor.api.RetrofitClient;
import com.syritor.interfaces.chatinterface.ChatApiService;
import com.syritor.model.chatmodel.api_requestmodel.CreateGroupRequest;
import com.syritor.services.chathelper.ChatService;
import com.syritor.ui.activities.camera.CameraGalleryActivity;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

import static com.syritor.ui.activities.chatmodule.GroupUsers.await;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Changing a group's photo (GS3) removes the resized copies of the old photo from the media bucket
 * through the S3 client of ChatUtility.getS3Client, which signs in with Cognito first.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupPhotoBucketTest {

    private static final String[] SIZES = {"100x100/", "150x150/", "200x200/", "300x300/"};

    @After
    public void disconnect() {
        GroupUsers.disconnectAll();
    }

    @Test
    public void newPhotoRemovesTheOldSizesFromTheBucket() throws Exception {
        AbstractXMPPConnection bob = GroupUsers.member();
        GroupUsers.appUser();
        String gid = "tkngroup" + System.currentTimeMillis();
        String oldKey = "group/old_" + gid + ".jpg";
        StandInServer server = StandIns.server();
        // The bucket's copies of the group's present photo in each size.
        for (String size : SIZES) server.putObject(size + oldKey, new byte[]{1});
        ArrayList<String> names = new ArrayList<>(List.of(bob.getUser().getLocalpart().toString()));
        ChatService.chatHelper.createRoom(gid, "Hikers", "", names);
        CreateGroupRequest request = new CreateGroupRequest();
        request.setGroupUId(gid);
        request.setGroupName("Hikers");
        request.setGroupType("group");
        request.setPrivate(true);
        request.setUsers(names);
        request.setProfilePicUrl(oldKey);
        RetrofitClient.getApiService(ChatApiService.class).createGroup(request).execute();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The host's part: Android creates the manifest's providers (Picasso's among them) at start.
        RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient("com.syritor.com.squareup.picasso").close();
        GroupSettingActivity screen = GroupSettingActivityTest.open(gid);
        // The group's info from the server, the photo's key with it, has arrived.
        await(() -> ((TextView) screen.findViewById(R.id.gs_tvCreatedAt)).getText().length() > 0);
        screen.findViewById(R.id.ps_editUserPic).performClick();
        ShadowActivity.IntentForResult open = shadowOf(screen).getNextStartedActivityForResult();
        CameraGalleryActivity camera = Robolectric.buildActivity(CameraGalleryActivity.class, open.intent).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        shadowOf(screen).receiveResult(open.intent, Activity.RESULT_OK, new Intent());

        await(() -> !server.hasObject(SIZES[0] + oldKey));
        for (String size : SIZES) assertFalse(size, server.hasObject(size + oldKey));
    }
}
