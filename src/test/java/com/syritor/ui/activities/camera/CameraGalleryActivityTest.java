package com.syritor.ui.activities.camera;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.syritor.R;
import com.syritor.ReadOnlyProvider;
import com.syritor.model.camera.MediaData;
import com.syritor.util.ChatUtils.ChatUtility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The picker returns what was picked to its caller as ChatUtility.getMediaList() reads it after
 * RESULT_OK: a tapped gallery image (the device's media newest first, files that are gone left
 * out), or the photo the camera app wrote (a cancelled capture leaves the screen open).
 */
@RunWith(RobolectricTestRunner.class)
public class CameraGalleryActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The device's media store: images only, each row {path, date added}. */
    public static class MediaStoreStandIn extends ReadOnlyProvider {
        static Object[][] images = new Object[0][];

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED});
            if (uri.getPath().contains("/images/")) {
                for (Object[] row : images) cursor.addRow(row);
            }
            return cursor;
        }
    }

    @Test
    public void returnsTheTappedGalleryImage() throws Exception {
        String older = folder.newFile("older.jpg").getPath();
        String newer = folder.newFile("newer.jpg").getPath();
        MediaStoreStandIn.images = new Object[][]{{older, 100L}, {folder.getRoot() + "/gone.jpg", 300L}, {newer, 200L}};
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");

        Intent intent = new Intent().putExtra("isGallery", true).putExtra("isImageOnly", true).putExtra("isMultiSelect", false);
        CameraGalleryActivity activity = Robolectric.buildActivity(CameraGalleryActivity.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.cg_grid);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(newer, grid.getAdapter().getItem(0));
        grid.getAdapter().getView(0, null, grid).performClick();

        assertPicked(activity, newer);
    }

    @Test
    public void returnsTheCameraPhotoAfterACancelledCapture() throws Exception {
        Intent intent = new Intent().putExtra("isGallery", false).putExtra("isImageOnly", true);
        CameraGalleryActivity activity = Robolectric.buildActivity(CameraGalleryActivity.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        shadow.receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.cg_btnCapture).performClick();
        capture = shadow.getNextStartedActivityForResult().intent;
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        shadow.receiveResult(capture, Activity.RESULT_OK, null);

        assertPicked(activity, photo.getPath());
    }

    private static void assertPicked(CameraGalleryActivity activity, String path) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<MediaData> picked = ChatUtility.getMediaList();
        assertEquals(1, picked.size());
        assertEquals(path, picked.get(0).getFilePath());
        assertEquals(0, picked.get(0).getFileType());
    }
}
