/*
 * Holds a generated wallet phrase as Gson reads it: the word list, the seed, a checksum and a
 * password, kept as strings. It implements Serializable, so an instance can be written with Java
 * serialization if the list it holds is serializable too.
 */
package com.syritor.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MnemonicResponse implements Serializable {
    @SerializedName("checksum")
    @Expose
    private String checksum;
    @SerializedName("password")
    @Expose
    private String password;
    @SerializedName("seed")
    @Expose
    private String seed;
    @SerializedName("words")
    @Expose
    private List<String> words = null;

    public String getChecksum() {
        return checksum;
    }

    public String getPassword() {
        return password;
    }

    public String getSeed() {
        return seed;
    }

    public List<String> getWords() {
        return words;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSeed(String seed) {
        this.seed = seed;
    }

    public void setWords(List<String> words) {
        this.words = words;
    }
}
