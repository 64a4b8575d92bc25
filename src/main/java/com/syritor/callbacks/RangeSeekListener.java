/*
 * Receives events from a RangeSeekBarView for a thumb's start, movement, end and reset, each call
 * passing the thumb index and its current float value.
 */
package com.syritor.callbacks;

import com.syritor.ui.widget.camera.RangeSeekBarView;

public interface RangeSeekListener {

    public void onRangeStart(RangeSeekBarView rangeSeekBarView, int index, float value);

    public void onRangeMove(RangeSeekBarView rangeSeekBarView, int index, float value);

    public void onRangeEnd(RangeSeekBarView rangeSeekBarView, int index, float value);

    public void onRangeReset(RangeSeekBarView rangeSeekBarView, int index, float value);
}
