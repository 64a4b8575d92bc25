package com.google.firebase.iid;

/**
 * Stand-in for firebase-iid's {@code InstanceIdResult} (see {@link FirebaseInstanceId}): the
 * instance id of this installation and its push token.
 */
public interface InstanceIdResult {

    String getId();

    String getToken();
}
