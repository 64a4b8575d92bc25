/*
 * Plain request body with a coin type and password. Without annotations, Gson-style serializers
 * use the field names as JSON keys.
 */
package com.syritor.model.request;

public class CreateAddressRequest {

    private String coinType;
    private String password;

    public String getCoinType() {
        return coinType;
    }

    public String getPassword() {
        return password;
    }

    public void setCoinType(String coinType) {
        this.coinType = coinType;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
