/*
 * Holds one audio track's details together with list selection and playback state, as a mutable
 * bean with a getter and setter for each field. Every field is non-transient, so a serialized copy
 * keeps selection, adapter position and playback numbers as well as the track data.
 */
package com.syritor.model.chatmodel;

import java.io.Serializable;

public class AudioItem implements Serializable {

    private String mId;
    private String mAlbumName;
    /**
     * Starts as an empty string, so getmTitle returns "" rather than null until a title is set;
     * the other strings stay null until set.
     */
    private String mTitle = "";
    private String mArtist;
    private String mFormattedDuration;
    private String mPath;
    private boolean isSeleced = false;

    private String mAlbumID;
    /**
     * Stays -1 until setAdapterPosition is called, which lets callers tell an unplaced item from
     * one at index 0.
     */
    private int adapterPosition = -1;
    /**
     * Both start at 0 and change only through their setters; nothing here keeps mpPosition within
     * mpDuration.
     */
    private int mpPosition = 0,mpDuration = 0;


    public String getmAlbumID() {
        return mAlbumID;
    }

    public int getAdapterPosition() {
        return adapterPosition;
    }

    public void setAdapterPosition(int adapterPosition) {
        this.adapterPosition = adapterPosition;
    }

    public boolean isSeleced() {
        return isSeleced;
    }

    public void setSeleced(boolean seleced) {
        isSeleced = seleced;
    }

    public void setmAlbumID(String mAlbumID) {
        this.mAlbumID = mAlbumID;
    }

    public String getmAlbumName() {
        return mAlbumName;
    }

    public void setmAlbumName(String mAlbumName) {
        this.mAlbumName = mAlbumName;
    }

    public String getmArtist() {
        return mArtist;
    }

    public void setmArtist(String mArtist) {
        this.mArtist = mArtist;
    }

    public String getmFormattedDuration() {
        return mFormattedDuration;
    }

    public void setmFormattedDuration(String mFormattedDuration) {
        this.mFormattedDuration = mFormattedDuration;
    }


    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getmPath() {
        return mPath;
    }

    public void setmPath(String mPath) {
        this.mPath = mPath;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public int getMpPosition() {
        return mpPosition;
    }

    public void setMpPosition(int mpPosition) {
        this.mpPosition = mpPosition;
    }

    public int getMpDuration() {
        return mpDuration;
    }

    public void setMpDuration(int mpDuration) {
        this.mpDuration = mpDuration;
    }
}
