/*
 * Wraps the object found under the response's result key and links GetUpdateKyc to KycData;
 * getKycData returns null when that key is absent.
 */
package com.syritor.model.response.kycupdate;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Result  implements Serializable{

    private static final long serialVersionUID = -4007252085607842314L;
    @Expose
    @SerializedName("kycData")
    private KycData kycData;

    public KycData getKycData() {
        return kycData;
    }

    public void setKycData(KycData kycData) {
        this.kycData = kycData;
    }
}
