/*
 * Callback that reports either a changed text string or a changed integer code to its receiver.
 */
package com.syritor.callbacks;

public interface ResultListener {

    public void onTextChanged(String text);

    public void onCodeChanged(int code);

}
