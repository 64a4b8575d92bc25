/*
 * Text-change listener meant to be attached as a span. As a NoCopySpan, Android does not copy it
 * when the text is copied. The callbacks mirror TextWatcher's, with the View added.
 */
package com.syritor.callback;

import android.text.Editable;
import android.text.NoCopySpan;
import android.view.View;

public interface TextChangeSpan extends NoCopySpan {
    void onTextChangedBefore(View view, CharSequence text, int start, int lengthBefore, int lengthAfter);
    void onTextChanged(View view, CharSequence text, int start, int lengthBefore, int lengthAfter);
    void onEdited(View view, Editable text);
}
