/*
 * Sends an id and a src string under the JSON keys "id" and "src". The id is stored as a primitive
 * int, so it reads 0 when unset.
 */
package com.syritor.model.chatmodel.api_requestmodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TranslationRequest {

    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("src")
    private String src;

    public TranslationRequest() {
    }

    /**
     * Boxes the int field, so this never returns null.
     */
    public Integer getId() {
        return id;
    }

    public String getSrc() {
        return src;
    }

    /**
     * Unboxes into the int field, so passing null throws NullPointerException.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public void setSrc(String src) {
        this.src = src;
    }
}
