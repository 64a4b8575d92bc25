package com.syritor.model.request;

/**
 * Body of the refresh-token call: the user and the refresh token to trade for a new token pair.
 */
public class RefreshToken {

    private String userId;
    private String refreshToken;

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
