/*
 * Receives the server's reply to a chat media upload as a Gson-mapped bean of string fields with
 * plain getters and setters. Each @SerializedName gives the JSON key the field is read from and
 * written to. @Expose keeps every field included when Gson is built to skip unexposed fields.
 */
package com.syritor.model.chatmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChatMediaUploadResult {
    @Expose
    @SerializedName("amazone_image_key")
    private String amazone_image_key;

    @Expose
    @SerializedName("fileType")
    private String fileType;

    @Expose
    @SerializedName("msg")
    private String msg;

    @Expose
    @SerializedName("response")
    private String response;

    @Expose
    @SerializedName("url")
    private String url;

    /**
     * The Java name thumbUrl differs from its JSON key "thumb_url"; the annotation, not the field
     * name, drives the mapping, so renaming the field is fine but editing the key breaks parsing.
     */
    @Expose
    @SerializedName("thumb_url")
    private String thumbUrl;

    /**
     * Maps the JSON key "media_identifier" to mediaIdentifier; as with thumbUrl, the annotation
     * value must match the server's key exactly.
     */
    @Expose
    @SerializedName("media_identifier")
    private String mediaIdentifier;

    public String getAmazone_image_key() {
        return amazone_image_key;
    }

    public void setAmazone_image_key(String amazone_image_key) {
        this.amazone_image_key = amazone_image_key;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
    public String  getMediaIdentifier() {
        return mediaIdentifier;
    }

    public void setMediaIdentifier(String mediaIdentifier) {
        this.mediaIdentifier = mediaIdentifier;
    }

    public String  getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumb_url) {
        this.thumbUrl = thumb_url;
    }
}
