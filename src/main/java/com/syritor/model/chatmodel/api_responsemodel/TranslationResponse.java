package com.syritor.model.chatmodel.api_responsemodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One translated text of the translation service; "tgt" holds the translation of the request's
 * "src".
 */
public class TranslationResponse {

    @SerializedName("tgt")
    @Expose
    private String tgt;

    public String getTgt() {
        return tgt;
    }
}
