package com.devlomi.record_view;

import android.view.View;

/**
 * Stand-in for record-view's {@code com.devlomi.record_view.OnRecordClickListener}: a click on
 * the {@link RecordButton} while it does not listen for recordings (it then acts as a send button).
 */
public interface OnRecordClickListener {

    void onClick(View v);
}
