/*
 * Receives the outcome of a database lookup, either as a loaded ChatDBUser or as an untyped
 * result.
 */
package com.syritor.interfaces.chatinterface;

import com.syritor.model.chatmodel.ChatDBUser;

public interface ChatDbUserListener {
    void onDbUserLoaded(ChatDBUser dbUser);

    void onDbResult(Object result);
}
