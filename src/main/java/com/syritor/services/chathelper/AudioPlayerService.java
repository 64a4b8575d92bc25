/*
 * Plays one audio item at a time for a bound client and reports its progress to a
 * PlaybackListener. A client binds, gets the service from LocalBinder, sets the listener and calls
 * play. Preparation is asynchronous, and onPrepared starts playback plus a 500 ms progress ticker.
 * Pause, completion and release stop the ticker, and completion also stops the service. The ticker
 * thread shares the player with the callbacks, so release and reportProgress are synchronized.
 */
package com.syritor.services.chathelper;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.syritor.model.chatmodel.AudioItem;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AudioPlayerService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private MediaPlayer mediaPlayer;
    private AudioItem currentItem;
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

    /**
     * Any old player is released first, which also stops its ticker. A setDataSource failure is
     * reported as an error at the item's adapter position.
     */
    public void play(AudioItem message) {
        currentItem = message;
        if (mediaPlayer != null) {
            release();
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(message.getmPath());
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

    public String currentId(){
        if(currentItem != null){
            return currentItem.getmId();
        }else{
            return "";
        }
    }

    /**
     * Reporting before stopping the ticker sends a last update with isPlaying false at the paused
     * position.
     */
    public void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        reportProgress();
        stopProgressUpdates();
    }

    /**
     * Resets before releasing, then nulls the field so later calls see no player.
     */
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
            listener.onPlaybackError(currentItem.getAdapterPosition());
        }
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        release();
        reportProgress();
        stopSelf();
        if (listener != null) {
            listener.onPlaybackComplete(currentItem.getAdapterPosition());
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if(currentItem.getMpPosition() > 0){
            mp.seekTo(currentItem.getMpPosition());
        }
        mp.start();
        reportProgress();
        startProgressUpdates();
    }

    private synchronized void reportProgress() {
        if (mediaPlayer == null) {
            if (listener != null) {
                listener.onProgress(currentItem.getAdapterPosition(), 0, 0, false);
            }
            stopSelf();
        } else {
            if (listener != null) {
                listener.onProgress(currentItem.getAdapterPosition(), mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration(), mediaPlayer.isPlaying());
            }
        }
    }

    public void startProgressUpdates(){
        // The null check keeps a single ticker. It first runs 500 ms after start, then every 500
        // ms.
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
        public AudioPlayerService getService() {
            return AudioPlayerService.this;
        }
    }

    public interface PlaybackListener {
        void onProgress(int position, int currentPosition, int totalDuration, boolean isPlaying);
        void onPlaybackError(int position);
        void onPlaybackComplete(int position);
    }
}
