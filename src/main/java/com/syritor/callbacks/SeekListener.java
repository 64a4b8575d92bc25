/*
 * Callback that reports seek progress as both an int and a float, tagged with the id of the seek
 * bar.
 */
package com.syritor.callbacks;

public interface SeekListener {

    public void onSeek(int seekBarId, int progress, float progressFloat);
}
