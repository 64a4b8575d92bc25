/*
 * Callback that hands a single text string to its receiver.
 */
package com.syritor.callbacks;

public interface TextListener {

    public void onText(String text);
}
