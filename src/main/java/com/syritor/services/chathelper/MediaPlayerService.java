/*
 * Plays the audio of one chat Message at a time for a bound client and reports progress through a
 * listener. play releases any old player and prepares a new one asynchronously, and onPrepared
 * starts it with a 500 ms progress ticker. Completion and release stop the ticker. On completion
 * the service may also start a secret-message timer read from the message body. The player, the
 * current message and the ticker are shared with the ticker thread, so release and reportProgress
 * are synchronized.
 */
package com.syritor.services.chathelper;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.syritor.model.chatmodel.Message;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class MediaPlayerService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private MediaPlayer mediaPlayer;
    private Message currentMessage;
    private IBinder binder = new LocalBinder();
    PlaybackListener listener;
    ScheduledExecutorService scheduler;

    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            reportProgress();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    public void play(Message message) {
        currentMessage = message;
        if (mediaPlayer != null) {
            release();
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(message.getLocalFileUrl());
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.prepareAsync();
        }catch (IOException | NullPointerException e){
            e.printStackTrace();
            listener.onPlaybackError(message.getAdapterPosition());
        }
    }

    public boolean isPlaying(){
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Seeks only while playing, so while paused or before preparation the call is ignored.
     */
    public void seekTo(int pos){
        if(mediaPlayer != null && mediaPlayer.isPlaying()){
            mediaPlayer.seekTo(pos);
        }
    }

    /**
     * -1 means no message has been played yet.
     */
    public int currentId(){
        if(currentMessage != null){
            return currentMessage.get_id();
        }else{
            return -1;
        }
    }

    public void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        reportProgress();
        stopProgressUpdates();
    }

    public synchronized void release() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        stopProgressUpdates();
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (listener != null) {
            listener.onPlaybackError(currentMessage.getAdapterPosition());
        }
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Release comes first so the next report sends zeros with isPlaying false and stops the
        // service.
        release();
        reportProgress();

        // The body is parsed as JSON. When its message text contains the fixed marker and the
        // secret time is the literal string null in any case, the secret timer starts with the
        // message id as text. Any parse or lookup failure is swallowed, so completion still stops
        // the service and notifies the listener.
        try{
            JSONObject jsonObject = new JSONObject(currentMessage.getMsg());
            String message = jsonObject.getString("message");
            if(message.contains("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d") && currentMessage.getSecretTime().equalsIgnoreCase("null")) {
                ChatSendSecretMessage.startTimerFromMessage(this, message, currentMessage.get_id()+"");
            }
        }catch (Exception ignored){}
        stopSelf();
        if (listener != null) {
            listener.onPlaybackComplete(currentMessage.getAdapterPosition());
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if(currentMessage.getMpPosition() > 0){
            mp.seekTo(currentMessage.getMpPosition());
        }
        mp.start();
        reportProgress();
        startProgressUpdates();
    }

    private synchronized void reportProgress() {
        // With no player, the listener gets a zero position and duration and the service stops
        // itself. This runs on both the main thread and the ticker thread.
        if (mediaPlayer == null) {
            if (listener != null) {
                listener.onProgress(currentMessage.getAdapterPosition(), 0, 0, false);
            }
            stopSelf();
        } else {
            if (listener != null) {
                listener.onProgress(currentMessage.getAdapterPosition(), mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration(), mediaPlayer.isPlaying());
            }
        }
    }

    public void startProgressUpdates(){
        if(scheduler == null){
            scheduler = Executors.newScheduledThreadPool(1);
            scheduler.scheduleAtFixedRate(progressRunnable, 500, 500, TimeUnit.MILLISECONDS);
        }
    }

    public void stopProgressUpdates(){
        if(scheduler != null){
            scheduler.shutdown();
        }
        scheduler = null;
    }

    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    public interface PlaybackListener {
        void onProgress(int position, int currentPosition, int totalDuration, boolean isPlaying);
        void onPlaybackError(int position);
        void onPlaybackComplete(int position);
    }
}
