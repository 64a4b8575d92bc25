/*
 * Lets the user pick one audio track from the device's media store and return it to the calling
 * screen. onCreate fills audioItems through loadAudioFiles, wraps that list in an AudioListAdapter
 * and wires the OK and cancel buttons. OK returns the adapter's selected item under the extra
 * "selected_audio", and onPause tells the adapter to release its service.
 */
package com.syritor.ui.activities.chatmodule;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syritor.R;
import com.syritor.chat.adapter.AudioListAdapter;
import com.syritor.model.chatmodel.AudioItem;

import java.util.ArrayList;
import java.util.Objects;

public class AudioMediaScreenActivity extends ChatBaseActivity {
    /**
     * Filled by loadAudioFiles before the adapter is built in onCreate; the adapter receives this
     * same list instance.
     */
    private ArrayList<AudioItem> audioItems = new ArrayList();
    private AudioListAdapter adapter;



    /**
     * Returns adapter.selectedItem to the caller with RESULT_OK before closing, so the result is
     * set before the screen goes away.
     */
    private void onConfirmClick(View view) {
        Intent intent = new Intent();
        intent.putExtra("selected_audio", adapter.selectedItem);
        setResult(RESULT_OK, intent);
        onBackPressed();
    }

    /**
     * Closes without calling setResult, so the caller gets the default RESULT_CANCELED and no
     * data.
     */
    private void onCancelClick(View view) {
        onBackPressed();
    }

    /**
     * Appends one AudioItem per external audio row to audioItems. The list is not cleared first,
     * so items from repeated calls accumulate.
     */
    public void loadAudioFiles(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // The selection "1=1" is always true, so every row of the external audio table is
        // returned, in the provider's default order because sortOrder is null.
        Cursor cursor = contentResolver.query(uri,
                new String[]{
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.ALBUM_ID
                },
                "1=1",
                null,
                null);

        // moveToFirst returns false on an empty result, which skips the loop and leaves the list
        // as it was.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                AudioItem audioItem = new AudioItem();
                // Columns are looked up by literal names that match the projection above;
                // getColumnIndexOrThrow throws IllegalArgumentException if a name is absent.
                audioItem.setmTitle(cursor.getString(cursor.getColumnIndexOrThrow("_display_name")));
                audioItem.setmArtist(cursor.getString(cursor.getColumnIndexOrThrow("artist")));
                audioItem.setmId(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
                audioItem.setmAlbumName(cursor.getString(cursor.getColumnIndexOrThrow("album")));
                audioItem.setmAlbumID(cursor.getString(cursor.getColumnIndexOrThrow("album_id")));
                audioItem.setmPath(cursor.getString(cursor.getColumnIndexOrThrow("_data")));
                // The duration column is in milliseconds and formatElapsedTime takes seconds. For
                // example, 185000 ms becomes 185 s, which is shown as "03:05".
                audioItem.setmFormattedDuration(DateUtils.formatElapsedTime(cursor.getLong(cursor.getColumnIndexOrThrow("duration")) / 1000));
                this.audioItems.add(audioItem);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.fragment_media);



        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        FrameLayout frameLayout = findViewById(R.id.empty_layout);
        // The list must be loaded before the adapter is created so that the adapter starts with
        // the full data.
        loadAudioFiles(this);
        adapter = new AudioListAdapter(this, this.audioItems);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A change duration of 0 makes item-change updates, such as a selection toggle, redraw
        // without a change animation; requireNonNull throws if the RecyclerView has no item
        // animator.
        Objects.requireNonNull(recyclerView.getItemAnimator()).setChangeDuration(0);
        recyclerView.setAdapter(adapter);
        // The empty placeholder is only made visible here and is never hidden, because the list is
        // loaded once.
        if (audioItems.size() == 0) {
            frameLayout.setVisibility(View.VISIBLE);
        }
        Button btn_ok =findViewById(R.id.btn_ok);
        Button btn_cancel =findViewById(R.id.btn__cancel);
        btn_ok.setOnClickListener((View view) -> onConfirmClick(view));
        btn_cancel.setOnClickListener((View view) -> onCancelClick(view));
        // Makes the OK and cancel bar visible; the shared fragment_media layout is used by this
        // screen.
        findViewById(R.id.rl_selection_view).setVisibility(View.VISIBLE);

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.releaseService();
        }
    }
}
