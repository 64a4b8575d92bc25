/*
 * Returns one TranslationResponse on success or an error message, while LanguageTranslation's call
 * yields nested lists of them.
 */
package com.syritor.interfaces.chatinterface;

import com.syritor.callback.BaseCallback;
import com.syritor.model.chatmodel.api_responsemodel.TranslationResponse;

public interface TranslationCallback extends BaseCallback {
    void onTranslationLoaded(TranslationResponse result);

    void onTranslationError(String errorMessage);
}
