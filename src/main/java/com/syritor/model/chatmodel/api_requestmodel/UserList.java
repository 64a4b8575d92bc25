package com.syritor.model.chatmodel.api_requestmodel;

import java.util.List;

/**
 * Body of the add-members call: the user names to add to a group.
 */
public class UserList {

    private List<String> users;

    public void setUsers(List<String> users) {
        this.users = users;
    }
}
