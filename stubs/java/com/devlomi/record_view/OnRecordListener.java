package com.devlomi.record_view;

/**
 * Stand-in for record-view's {@code com.devlomi.record_view.OnRecordListener} (the library is not
 * served): what {@link RecordView} reports about one press-and-hold recording.
 */
public interface OnRecordListener {

    /** The user pressed the record button: recording starts. */
    void onStart();

    /** The user slid to cancel. */
    void onCancel();

    /** The user released the button; {@code recordTime} is the elapsed time in milliseconds. */
    void onFinish(long recordTime);

    /** The user released the button within one second while such recordings are not allowed. */
    void onLessThanSecond();
}
