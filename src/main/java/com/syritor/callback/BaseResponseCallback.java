/*
 * BaseCallback variant that receives an already unwrapped BaseResponse body.
 */
package com.syritor.callback;

import com.syritor.model.response.BaseResponse;

public interface BaseResponseCallback extends BaseCallback {

    void onBaseResponse(BaseResponse response);
}
