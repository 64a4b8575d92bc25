package com.syritor.ui.activities.camera;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syritor.R;
import com.syritor.callbacks.ResultListener;
import com.syritor.gallery.GalleryAdapter;
import com.syritor.gallery.GridGalleryAdapter;
import com.syritor.model.camera.MediaData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.realm.Realm;

/**
 * Picks media for the screen that started it (with startActivityForResult). Extras:
 * "isGallery" (true: a grid of the device's media; false: the camera, with a strip of the recent
 * media to pick from instead), "isImageOnly" (false: videos too) and "isMultiSelect" (a long
 * press starts a selection that the send button returns; a tap returns one item at once).
 *
 * <p>The picked items do not travel in the result Intent: they are stored as the only
 * {@link MediaData} rows of the default Realm (fileType 1 for a video, 0 for an image), which
 * the caller reads back with ChatUtility.getMediaList() after RESULT_OK.
 */
public class CameraGalleryActivity extends AppCompatActivity implements ResultListener {

    private static final String TAG = "CameraGalleryActivity";
    private static final int REQUEST_CAPTURE_IMAGE = 101;
    private static final int REQUEST_CAPTURE_VIDEO = 102;
    private static final String STATE_CAPTURE_PATH = "capture_path";

    private boolean isGallery;
    private boolean isImageOnly;
    private boolean isMultiSelect;

    private TextView titleText;
    private Button doneButton;
    private GridGalleryAdapter gridAdapter;
    private GalleryAdapter stripAdapter;
    /** Paths that came from the video table, so they are stored with fileType 1. */
    private final Set<String> videoPaths = new HashSet<>();
    /** The file the camera app was asked to write, while it runs. */
    private String capturePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_gallery);
        isGallery = getIntent().getBooleanExtra("isGallery", false);
        isImageOnly = getIntent().getBooleanExtra("isImageOnly", true);
        isMultiSelect = getIntent().getBooleanExtra("isMultiSelect", false);

        titleText = findViewById(R.id.cg_tvTitle);
        doneButton = findViewById(R.id.cg_btnDone);
        doneButton.setOnClickListener(v -> onDoneClick());

        List<String> media = loadMediaPaths();
        if (isGallery) {
            GridView grid = findViewById(R.id.cg_grid);
            grid.setVisibility(View.VISIBLE);
            gridAdapter = new GridGalleryAdapter(media, this, isMultiSelect);
            grid.setAdapter(gridAdapter);
        } else {
            findViewById(R.id.cg_cameraLayout).setVisibility(View.VISIBLE);
            RecyclerView strip = findViewById(R.id.cg_strip);
            strip.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            stripAdapter = new GalleryAdapter(media, this, this, isMultiSelect);
            strip.setAdapter(stripAdapter);
            Button capture = findViewById(R.id.cg_btnCapture);
            capture.setOnClickListener(v -> startCapture(false));
            // A long press records a video where videos may be picked.
            capture.setOnLongClickListener(v -> {
                if (isImageOnly) {
                    return false;
                }
                startCapture(true);
                return true;
            });
            if (savedInstanceState == null) {
                startCapture(false);
            }
        }
        if (savedInstanceState != null) {
            capturePath = savedInstanceState.getString(STATE_CAPTURE_PATH);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_CAPTURE_PATH, capturePath);
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * One item is chosen (a tap): it is returned at once.
     */
    public void onMediaSelected(String path) {
        finishWithMedia(Collections.singletonList(path));
    }

    /**
     * The multi-selection changed: the send button and the title show while anything is
     * selected.
     */
    public void onSelectionCountChanged(int count) {
        if (count > 0) {
            doneButton.setVisibility(View.VISIBLE);
            titleText.setText(count + " " + getString(R.string.selected));
        } else {
            doneButton.setVisibility(View.GONE);
            titleText.setText("");
        }
    }

    /** From the strip's GalleryAdapter: a chosen path. */
    @Override
    public void onTextChanged(String text) {
        onMediaSelected(text);
    }

    /** From the strip's GalleryAdapter: the selection count. */
    @Override
    public void onCodeChanged(int code) {
        onSelectionCountChanged(code);
    }

    private void onDoneClick() {
        List<String> selected = gridAdapter != null ? gridAdapter.getSelectedPaths() : stripAdapter.getSelectedPaths();
        if (!selected.isEmpty()) {
            finishWithMedia(new ArrayList<>(selected));
        }
    }

    /**
     * The device's images, and its videos unless isImageOnly, newest first, as file paths.
     */
    private List<String> loadMediaPaths() {
        List<String[]> rows = new ArrayList<>();
        queryMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, rows);
        if (!isImageOnly) {
            queryMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, rows);
        }
        Collections.sort(rows, (a, b) -> Long.compare(Long.parseLong(b[1]), Long.parseLong(a[1])));
        List<String> paths = new ArrayList<>();
        for (String[] row : rows) {
            paths.add(row[0]);
        }
        return paths;
    }

    /** Adds {path, date added} of each row of the table whose file exists. */
    private void queryMedia(Uri table, boolean video, List<String[]> rows) {
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED};
        try (Cursor cursor = getContentResolver().query(table, projection, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            if (cursor == null) {
                return;
            }
            int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            int dateColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED);
            while (cursor.moveToNext()) {
                String path = cursor.getString(dataColumn);
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                rows.add(new String[]{path, String.valueOf(cursor.getLong(dateColumn))});
                if (video) {
                    videoPaths.add(path);
                }
            }
        } catch (SecurityException e) {
            // Storage permission not granted: nothing to show, the camera still works.
            Log.w(TAG, "media not readable", e);
        }
    }

    /**
     * Opens the camera app, which writes the photo or video to a new file in the app's pictures
     * folder.
     */
    private void startCapture(boolean video) {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, (video ? "VID_" : "IMG_") + System.currentTimeMillis() + (video ? ".mp4" : ".jpg"));
        capturePath = file.getAbsolutePath();
        Intent intent = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        try {
            startActivityForResult(intent, video ? REQUEST_CAPTURE_VIDEO : REQUEST_CAPTURE_IMAGE);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no camera app", e);
            capturePath = null;
        }
    }

    /**
     * A finished capture is returned at once. A camera app that ignored the output file and
     * returned its own Uri has that content copied into the file. A cancelled capture leaves this
     * screen open, with the strip to pick from.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE_IMAGE && requestCode != REQUEST_CAPTURE_VIDEO) {
            return;
        }
        String path = capturePath;
        capturePath = null;
        if (resultCode != RESULT_OK || path == null) {
            return;
        }
        File file = new File(path);
        if ((!file.exists() || file.length() == 0) && data != null && data.getData() != null) {
            copy(data.getData(), file);
        }
        if (!file.exists() || file.length() == 0) {
            Log.w(TAG, "camera wrote nothing to " + path);
            return;
        }
        if (requestCode == REQUEST_CAPTURE_VIDEO) {
            videoPaths.add(path);
        }
        finishWithMedia(Collections.singletonList(path));
    }

    private void copy(Uri source, File target) {
        try (InputStream in = getContentResolver().openInputStream(source);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                return;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot copy " + source, e);
        }
    }

    /**
     * Replaces the stored MediaData rows with the picked paths, in their order, and returns
     * RESULT_OK.
     */
    private void finishWithMedia(List<String> paths) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                r.delete(MediaData.class);
                for (int i = 0; i < paths.size(); i++) {
                    MediaData item = new MediaData();
                    item.setId(i);
                    item.setFilePath(paths.get(i));
                    item.setFileType(videoPaths.contains(paths.get(i)) ? 1 : 0);
                    item.setTrimmed(false);
                    r.insertOrUpdate(item);
                }
            });
        }
        setResult(RESULT_OK);
        finish();
    }
}
