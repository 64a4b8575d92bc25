/*
 * Request body pairing an upload type with a list of key strings. The list is stored and returned
 * as the same reference, so later changes to it show up in the request.
 */
package com.syritor.model.request;

import java.util.ArrayList;

public class UploadRequest {

    private String type;

    private ArrayList<String> keys;

    public ArrayList<String> getKeys() {
        return keys;
    }

    public String getType() {
        return type;
    }

    public void setKeys(ArrayList<String> keys) {
        this.keys = keys;
    }

    public void setType(String type) {
        this.type = type;
    }
}
