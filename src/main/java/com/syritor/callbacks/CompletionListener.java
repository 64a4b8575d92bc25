/*
 * Callback with one no-argument method, called to signal that some work has finished.
 */
package com.syritor.callbacks;

public interface CompletionListener {

    void onComplete();
}
