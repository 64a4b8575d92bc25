/*
 * Posts a list of TranslationRequest items and reads the reply as nested lists of
 * TranslationResponse, without the wrapper types used elsewhere.
 */
package com.syritor.interfaces.api;

import com.syritor.model.chatmodel.api_requestmodel.TranslationRequest;
import com.syritor.model.chatmodel.api_responsemodel.TranslationResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LanguageTranslation {
    @POST("transform/translate")
    Call<List<List<TranslationResponse>>> translateToLanguage(@Body List<TranslationRequest> translationRequest);
}
