/*
 * Holds one mute flag, false until setMute.
 */
package com.syritor.model.chatmodel.api_requestmodel;

public class MuteStatusRequest {

    private boolean isMute;

    public boolean isMute() {
        return isMute;
    }

    public void setMute(boolean mute) {
        isMute = mute;
    }
}
