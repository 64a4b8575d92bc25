package com.syritor.presenter;

import com.syritor.interfaces.chatinterface.MediaMessageUploadCallback;
import com.syritor.model.request.UploadRequest;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Response;

import static org.junit.Assert.assertArrayEquals;

/**
 * A media upload the way the profile screen makes it: a pre-signed URL for the app's own key, the
 * file PUT to it, then the same bytes read back from the media URL that Utils builds for the key.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaUploadPresenterTest {

    @Test
    @SuppressWarnings("unchecked")
    public void uploadedFileComesBackFromItsMediaUrl() throws Exception {
        AuthPresenter2Test.signUp("5550104");
        File picture = File.createTempFile("picture", ".png");
        byte[] bytes = new byte[3000];
        new Random(7).nextBytes(bytes);
        Files.write(picture.toPath(), bytes);
        String key = Utils.getProfileImageKeyForAmazon(picture, RuntimeEnvironment.getApplication());
        ViewRecorder rec = new ViewRecorder();
        MediaUploadPresenter presenter = new MediaUploadPresenter();
        presenter.setView(rec.view(MediaMessageUploadCallback.class));
        UploadRequest request = new UploadRequest();
        request.setKeys(new ArrayList<>(List.of(key)));
        request.setType("image");

        presenter.fetchPresignedUrl(request, picture.getPath(), key, null);
        Response<JsonArrayResponse<String>> signed = (Response<JsonArrayResponse<String>>) rec.await("onPresignedUrlReceived")[0];
        presenter.uploadMedia(picture, signed.body().list.get(0), picture.getPath(), key, null);
        rec.await("onMediaUploaded");

        Request get = new Request.Builder().url(Utils.getImageUrlOfSize_Full(key)).build();
        assertArrayEquals(bytes, new OkHttpClient().newCall(get).execute().body().bytes());
    }
}
