package com.syritor.model.camera;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A picked or captured media file, stored in Realm until the screen that asked for it reads it
 * back (ChatUtility.getMediaList). Field names are the keys of MediaDataFields. A video keeps its
 * trim window (startTime, endTime, thumb positions) and, once trimmed, its output path.
 */
public class MediaData extends RealmObject {

    @PrimaryKey
    private int id;
    private String filePath;
    /**
     * 1 for a video; anything else is an image.
     */
    private int fileType;
    private long mDuration;
    private long startTime;
    private long endTime;
    private String outPutFilePath;
    private int mThumb1Pos;
    private int mThumb2Pos;
    private boolean isTrimmed;
    private String fileCaption;

    public String getFileCaption() {
        return fileCaption;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getFileType() {
        return fileType;
    }

    public int getId() {
        return id;
    }

    public String getOutPutFilePath() {
        return outPutFilePath;
    }

    public boolean isTrimmed() {
        return isTrimmed;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTrimmed(boolean trimmed) {
        isTrimmed = trimmed;
    }
}
