package com.syritor.services.chathelper;

import android.app.Application;

import com.syritor.BaseApp;
import com.syritor.Host;
import com.syritor.api.RetrofitClient;
import com.syritor.database.message.MessageCursor;
import com.syritor.database.message.MessageQuery;
import com.syritor.interfaces.api.AuthApiService;
import com.syritor.model.request.UploadRequest;
import com.syritor.presenter.AuthPresenter2Test;
import com.syritor.ui.activities.chatmodule.ChatActivityTest;
import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.SUtils;
import com.syritor.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * MD4: a received picture is downloaded from its media URL into the app's received-images
 * folder and the message row gets its local path; with media kept out of the gallery the file is
 * a dot-file; a file the server lacks marks the message as failed.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadFileServiceTest {

    @Test
    public void mediaIsStoredInTheReceivedFolderAndTheMessagePointsAtIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.device();
        ChatUtility.deleteAllChatData(app);
        AuthPresenter2Test.signUp("5550" + System.nanoTime() % 1000);
        byte[] bytes = new byte[6000];
        new java.util.Random(3).nextBytes(bytes);
        String key = "chat/" + System.nanoTime() + ".jpg";
        UploadRequest request = new UploadRequest();
        request.setKeys(new ArrayList<>(List.of(key)));
        request.setType("image");
        String put = RetrofitClient.getApiService(AuthApiService.class)
                .getPresignedURL(SUtils.generateString(request)).execute().body().list.get(0);
        new OkHttpClient().newCall(new Request.Builder().url(put)
                .put(RequestBody.create(MediaType.get("image/jpeg"), bytes)).build()).execute().close();
        String folder = BaseApp.getInstance().getDirectoryPath(BaseApp.DirectoryType.IMAGERECIEVE);
        String url = Utils.getImageUrlOfSize_Full(key);
        String name = key.substring(5);

        AppPref.setisShowMedia(true);
        download(app, "s1", folder + "/" + name, url);
        Host.waitFor("the download", () -> "downloadingdone".equals(row("s1").getAction()));
        assertEquals(folder + "/" + name, row("s1").getResource());
        assertArrayEquals(bytes, Files.readAllBytes(new File(folder, name).toPath()));

        AppPref.setisShowMedia(false);
        download(app, "s2", folder + "/copy" + name, url);
        Host.waitFor("the hidden download", () -> "downloadingdone".equals(row("s2").getAction()));
        assertTrue(new File(folder, ".copy" + name).exists());
        assertFalse(new File(folder, "copy" + name).exists());

        download(app, "s3", folder + "/missing.jpg", url.replace(name, "missing.jpg"));
        Host.waitFor("the failure", () -> "DOWNLOADINGFAIL".equals(row("s3").getAction()));
        assertFalse(new File(folder, ".missing.jpg").exists());
        AppPref.setisShowMedia(true);
    }

    /** A received message stored, then its download started as the chat adapter starts it. */
    private static long download(Application app, String stanzaId, String path, String url) {
        ChatActivityTest.storeMessage(app.getContentResolver(), "bob", "bob", "alice", url, 1,
                Long.parseLong(stanzaId.substring(1)));
        long id = row(stanzaId).getId();
        DownloadFileService.startDownload(app, path, com.syritor.util.ChatUtils.ChatConnectionHelper.Type.IMAGE_USER,
                id, url, false);
        Host.runStartedServices();
        return id;
    }

    private static MessageCursor row(String stanzaId) {
        MessageQuery query = new MessageQuery();
        query.whereStanzaIdIn(stanzaId);
        MessageCursor cursor = query.query(RuntimeEnvironment.getApplication().getContentResolver());
        cursor.moveToFirst();
        return cursor;
    }
}
