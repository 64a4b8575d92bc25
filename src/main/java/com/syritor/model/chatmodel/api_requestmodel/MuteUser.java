/*
 * Pairs a jabberId with a mute flag and a timeDuration string. The no-arg constructor leaves the
 * strings null and the flag false, while the three-argument constructor fills every field.
 */
package com.syritor.model.chatmodel.api_requestmodel;

public class MuteUser {

    private String jabberId;
    private boolean isMute;
    /**
     * Kept as a free-form string; nothing here checks its format.
     */
    private String timeDuration;

    public MuteUser() {
    }

    public MuteUser(String jabberId, boolean isMute, String timeDuration) {
        this.jabberId = jabberId;
        this.isMute = isMute;
        this.timeDuration = timeDuration;
    }

    public String getJabberId() {
        return jabberId;
    }

    public String getTimeDuration() {
        return timeDuration;
    }

    public boolean isMute() {
        return isMute;
    }

    public void setJabberId(String jabberId) {
        this.jabberId = jabberId;
    }

    public void setMute(boolean mute) {
        isMute = mute;
    }

    public void setTimeDuration(String timeDuration) {
        this.timeDuration = timeDuration;
    }
}
