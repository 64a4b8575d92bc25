/*
 * Downloads one chat attachment per intent and records its progress in the message table.
 * startDownload packs the save path, message id and URL into an intent. On the IntentService
 * worker thread, downloadFile percent-encodes the file name, fetches it through the shared OkHttp
 * client and streams it to disk, dot-prefixing the name when media is hidden. Progress, completion
 * and failure are written to the message row by id. Content observers are notified with URIs that
 * carry the id, the percentage or the saved path.
 */
package com.syritor.services.chathelper;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.syritor.BaseApp;
import com.syritor.database.message.MessageQuery;
import com.syritor.database.message.MessageUpdate;
import com.syritor.database.message.Messages;
import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatConnectionHelper;
import com.syritor.util.StringUtility;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Objects;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class DownloadFileService extends IntentService{

    public DownloadFileService() {
        super("DownloadFileService");
    }

    /**
     * The type extra and the "SHOWNOTIFICATION" flag are stored but never read by downloadFile.
     * Hiding is decided from AppPref.isShowMedia instead.
     */
    public static void startDownload(Context context, String fileLocalSavePath, ChatConnectionHelper.Type type, long msgId, String resource,boolean showmedia) {
        Intent intent = new Intent(context, DownloadFileService.class);
        intent.setAction("services.action.file");
        intent.putExtra("services.extra.PARAM1", fileLocalSavePath);
        intent.putExtra("services.extra.PARAM2", type);
        intent.putExtra("services.extra.MSGID", msgId);
        intent.putExtra("services.extra.URLEXSTRA", resource);
        intent.putExtra("services.extra.SHOWNOTIFICATION",showmedia);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(final Intent intent)  {
        downloadFile(intent);
    }


    private void downloadFile(Intent intent) {

        // A null intent or any other action does nothing, and no failure is recorded.
        if (intent != null) {
            String local;
            final String action = intent.getAction();
            if ("services.action.file".equals(action)) {
                local = intent.getStringExtra("services.extra.PARAM1");
                long msgId = intent.getLongExtra("services.extra.MSGID", -1);
                String uri = intent.getStringExtra("services.extra.URLEXSTRA");
                String name = uri.substring(uri.lastIndexOf('/') + 1, uri.length());
                String encode = name;
                try {
                    // Encodes the name twice. For example, "a b.jpg" becomes "a+b.jpg", then
                    // "a%20b.jpg", then "a%2520b.jpg", because the second pass encodes '%' as
                    // "%25".
                    encode = URLEncoder.encode(name, "utf-8");
                    encode = encode.replace("+", "%20");
                    encode = URLEncoder.encode(encode, "utf-8");
                }catch(UnsupportedEncodingException ex){
                    ex.printStackTrace();
                }


                // String.replace swaps every occurrence of the name in the URL, not only the last
                // segment.
                String encodedUri = uri.replace(name, encode);
                // Only URLs starting with "http", which includes "https", are fetched. Any other
                // URL returns without marking the message failed.
                if (StringUtility.validateString(encodedUri) && encodedUri.startsWith("http")) {
                    Response response;
                    try {
                        OkHttpClient client = BaseApp.httpClient;
                        Request.Builder builder = new Request.Builder();
                        builder.url(encodedUri);
                        builder.get();
                        // execute blocks, which is acceptable because onHandleIntent runs on the
                        // service's worker thread.
                        response = client.newCall(builder.build()).execute();
                        InputStream inputStream = null;
                        OutputStream outputStream = null;
                        // Only status 200 counts as success. Any other code, including other 2xx
                        // codes, is treated as a failure.
                        if (response != null && response.code() == 200 && response.body() != null) {


                            try {


                                    inputStream = Objects.requireNonNull(response.body()).byteStream();
                                    // Hidden media is saved as a dot-file
                                    if(!AppPref.isShowMedia())
                                    {
                                        File f=new File(local);
                                        String name1=f.getName();
                                        // For example, "/x/pic.jpg" becomes "/x/.pic.jpg". replace
                                        // changes every occurrence of the file name in the path.
                                        local=local.replace(name1,"."+name1);
                                    }
                                    // Opening the stream replaces any existing file at this path.
                                    outputStream = new FileOutputStream(new File(local));
                                    byte[] buffer = new byte[4096];
                                    int bytesRead;
                                    long total = 0;
                                    // When the server sends no length this is -1, so total never
                                    // equals it and only the check after the loop reports done.
                                    long fileLength = Objects.requireNonNull(response.body()).contentLength();
                                    notifyDownloadProgress(0L, msgId);
                                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                                        outputStream.write(buffer, 0, bytesRead);
                                        total += bytesRead;
                                        // For example, 40960 bytes of 409600 gives 0.1, which
                                        // becomes progress 10.
                                        double val = (total * 1.0 / fileLength) * 1.0;
                                        long progress = (long) (float) (val * 100.0);
                                        // Progress is truncated and reported only at multiples of
                                        // ten. Every chunk that stays within the same ten-percent
                                        // step reports that value again.
                                        if (progress % 10 == 0)
                                        {

                                            notifyDownloadProgress(progress, msgId);
                                        }
                                        // A complete read returns here, so the match after the
                                        // loop only fires for an empty body of length 0 or an
                                        // unknown length.
                                        if(total==fileLength)
                                        {
                                            notifyDownloadDone(local, msgId);
                                            getContentResolver().notifyChange(Uri.withAppendedPath(Messages.CONTENT_URI, "downloadedfilepath#" + local.replace("/", "slashconstantpart#") + "download_done_flag#" + msgId), null);
                                            return;
                                        }
                                    }

                                // An unknown length of -1 counts as complete once the stream ends.
                                if(total==fileLength || fileLength==-1)
                                {
                                    notifyDownloadDone(local, msgId);
                                    getContentResolver().notifyChange(Uri.withAppendedPath(Messages.CONTENT_URI, "downloadedfilepath#" + local.replace("/", "slashconstantpart#") + "download_done_flag#" + msgId), null);
                                }

                            } catch (IOException e) {
                                // An I/O error while streaming marks the message failed. The
                                // partially written file is left in place.
                                notifyDownloadFailed(msgId);
                            }
                            finally {
                                // Closes the file and body streams, including after the early return above.
                                if(outputStream!=null)
                                    outputStream.close();
                                if(inputStream!=null)
                                    inputStream.close();
                            }
                        } else {
                            // The response is closed because its body is never read on this path.
                            if (response != null)
                                response.close();
                            notifyDownloadFailed(msgId);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A network error or an error opening the request marks the message
                        // failed.
                        notifyDownloadFailed(msgId);
                    }
                }

            }
        }
    }


    /**
     * The row updates run in order on the service's worker thread, so a late progress value does
     * not overwrite the final state.
     */
    protected void notifyDownloadProgress(Long progressPercentage, long msgId) {

        // run is called directly rather than start, so the row update finishes on this thread
        // before the notifyChange below.
        new Thread(){
            @Override
            public void run() {
                // Updates value of progress event
                MessageUpdate update = new MessageUpdate();
                update.setAction(ChatConnectionHelper.MultiMediaAction.PROGRESSDOWNLOADING + "#" + progressPercentage);
                MessageQuery msgQ = new MessageQuery();
                msgQ.whereIdIn(msgId);
                update.update(getContentResolver(),msgQ);
            }
        }.run();
        // Observers get "progress#<percent>update#<id>", with no separate lookup needed.
        getContentResolver().notifyChange(Uri.withAppendedPath(Messages.CONTENT_URI, "progress#" + progressPercentage + "update#" + msgId), null);
    }



    private void notifyDownloadFailed(long msgId) {
        // The same direct run applies, so the failure state is written before observers are
        // notified.
        new Thread(){
            @Override
            public void run() {
                // Marks the message as failed
                MessageUpdate update = new MessageUpdate();
                update.setAction(ChatConnectionHelper.MultiMediaAction.DOWNLOADINGFAIL.name());
                MessageQuery msgQ = new MessageQuery();
                msgQ.whereIdIn(msgId);
                update.update(getContentResolver(),msgQ);
            }
        }.run();
        // Observers parse the message id from "download_fail_flag#<id>".
        getContentResolver().notifyChange(Uri.withAppendedPath(Messages.CONTENT_URI, "download_fail_flag#" + msgId), null);
    }

    private void notifyDownloadDone(final String path, long msgId) {
        // This only updates the row and stores the saved path. Its callers send the observer
        // notification carrying that path.
        new Thread() {
            @Override
            public void run() {
                // Marks the message as downloaded and stores the local path
                MessageUpdate update = new MessageUpdate();
                // The done action is stored as the enum name in lower case, while the failure
                // action above keeps its original case.
                update.setAction(ChatConnectionHelper.MultiMediaAction.DOWNLOADINGDONE.name().toLowerCase());
                update.setResource(path);
                MessageQuery msgQ = new MessageQuery();
                msgQ.whereIdIn(msgId);
                update.update(getContentResolver(), msgQ);
            }
        }.run();
    }
}
