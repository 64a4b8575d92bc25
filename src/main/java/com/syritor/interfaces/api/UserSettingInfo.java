/*
 * Posts a UserInfoRequest and returns AllUserData in a JSON-array wrapper; the leading slash makes
 * the path resolve from the host root.
 */
package com.syritor.interfaces.api;

import com.syritor.model.AllUserData;
import com.syritor.model.request.UserInfoRequest;
import com.syritor.model.response.JsonArrayResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface UserSettingInfo {

    @POST("/users/api/v1/auth/get-user-data")
    Call<JsonArrayResponse<AllUserData>> getUserInformation(@Body UserInfoRequest userInfoRequest);
}
