/*
 * Receives privacy results typed like ChatApiService's two getPrivecySettings overloads: the
 * contact check as PrivecyResponseModel, the stored settings as PrivecyResponseModelRestore, or a
 * bare error signal.
 */
package com.syritor.interfaces.chatinterface;

import com.syritor.callback.BaseCallback;
import com.syritor.model.chatmodel.api_responsemodel.PrivecyResponseModel;
import com.syritor.model.chatmodel.api_responsemodel.PrivecyResponseModelRestore;
import com.syritor.model.response.JsonArrayResponse;

public interface PrivacySettingsCallback extends BaseCallback {
    void onPrivacyLoaded(JsonArrayResponse<PrivecyResponseModel> response);

    void onRestoredPrivacyLoaded(JsonArrayResponse<PrivecyResponseModelRestore> response);

    void onPrivacyError();
}
