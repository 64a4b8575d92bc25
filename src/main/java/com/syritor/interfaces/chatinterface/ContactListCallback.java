/*
 * Reports contact-list outcomes: loaded or synced results as a ContactListResponseModel, an error
 * message string, or an empty list with no payload.
 */
package com.syritor.interfaces.chatinterface;

import com.syritor.callback.BaseCallback;
import com.syritor.model.chatmodel.api_responsemodel.ContactListResponseModel;

public interface ContactListCallback extends BaseCallback {
    void onContactsLoaded(ContactListResponseModel result);

    void onContactListError(String errorMessage);

    void onContactsSynced(ContactListResponseModel result);

    void onContactListEmpty();
}
