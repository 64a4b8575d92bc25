/*
 * Profile-update request body without serialization annotations, so the field names themselves
 * become the JSON keys. The three flags are primitive booleans that default to false. An unset
 * flag is therefore sent as false rather than left out, while unset strings stay null.
 */
package com.syritor.model.request;

public class EditProfile {

    private String email;
    private String firstName;
    private String lastName;
    private String profilePicture;
    private String languageCode;
    /**
     * The is-prefixed field names are what the JSON carries, for example isSMSNotificationEnabled.
     * Their accessors drop the prefix, as in setSMSNotificationEnabled, so renaming a field
     * silently changes the key.
     */
    private boolean isSMSNotificationEnabled;
    private boolean isEmailNotificationEnabled;
    /**
     * isAgreed() and setAgreed read and write this field. It is false until set.
     */
    private boolean isAgreed;

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getLastName() {
        return lastName;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public boolean isAgreed() {
        return isAgreed;
    }

    public boolean isEmailNotificationEnabled() {
        return isEmailNotificationEnabled;
    }

    public boolean isSMSNotificationEnabled() {
        return isSMSNotificationEnabled;
    }

    public void setAgreed(boolean agreed) {
        isAgreed = agreed;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailNotificationEnabled(boolean emailNotificationEnabled) {
        isEmailNotificationEnabled = emailNotificationEnabled;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public void setSMSNotificationEnabled(boolean SMSNotificationEnabled) {
        isSMSNotificationEnabled = SMSNotificationEnabled;
    }
}
