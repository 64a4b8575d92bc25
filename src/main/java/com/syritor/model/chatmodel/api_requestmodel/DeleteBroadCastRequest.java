/*
 * Wraps a list of group ids; the setter stores the caller's list itself.
 */
package com.syritor.model.chatmodel.api_requestmodel;

import java.util.ArrayList;

public class DeleteBroadCastRequest {

    public ArrayList<String> getGroupUId() {
        return groupUId;
    }

    public void setGroupUId(ArrayList<String> groupUId) {
        this.groupUId = groupUId;
    }

    private ArrayList<String> groupUId;

}
