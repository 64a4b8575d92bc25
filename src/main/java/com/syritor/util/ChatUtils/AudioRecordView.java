package com.syritor.util.ChatUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.devlomi.record_view.OnRecordListener;
import com.devlomi.record_view.RecordButton;
import com.devlomi.record_view.RecordView;
import com.syritor.R;
import com.syritor.ui.widget.GoEditText;

/**
 * The chat composer bar: attachment and camera buttons, the message field, the discreet-mode icon,
 * and on the right a send button (while there is text) or a hold-to-record microphone (while the
 * field is empty, unless disableRecording ran). It builds these children itself, around
 * record-view's RecordView and RecordButton.
 * <p>
 * Holding the microphone records: the bar shows the recording counter, sliding left cancels,
 * releasing completes. Sliding up locks the recording, so it goes on without holding; the cancel
 * button then shows, and a tap on the microphone (or stopRecording(LOCK_DONE)) completes it. The
 * RecordingListener hears each step.
 */
public class AudioRecordView extends LinearLayout {

    /**
     * How a recording is ended from outside the bar.
     */
    public enum RecordingBehaviour {
        /** The locked recording is done: it completes as if the microphone were released. */
        LOCK_DONE
    }

    /**
     * Told of the recording steps, on the main thread.
     */
    public interface RecordingListener {
        void onRecordingStarted();

        void onRecordingLocked();

        void onRecordingCompleted();

        void onRecordingCanceled();
    }

    /** Upward slide, in dp, that locks a recording. */
    private static final float LOCK_DISTANCE_DP = 80f;

    /** Whether the current recording is locked. The screen clears it when it cancels one. */
    public boolean isLocked = false;

    private final LinearLayout messageRow;
    private final ImageView attachmentView;
    private final ImageView cameraView;
    private final GoEditText messageView;
    private final ImageView discreetView;
    private final ImageView cancelView;
    private final ImageView sendView;
    private final RecordView recordView;
    private final RecordButton recordButton;

    private RecordingListener recordingListener;
    /** False once disableRecording ran: the microphone then stays hidden. */
    private boolean recordingAllowed = true;
    private float touchStartY;
    /** Set for a press that only completes a locked recording, so its moves and release are ignored. */
    private boolean ignoreGesture;

    public AudioRecordView(Context context) {
        this(context, null);
    }

    public AudioRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        FrameLayout content = new FrameLayout(context);
        addView(content, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        messageRow = new LinearLayout(context);
        messageRow.setOrientation(HORIZONTAL);
        messageRow.setGravity(Gravity.CENTER_VERTICAL);
        content.addView(messageRow, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        attachmentView = newIcon(context, R.drawable.ic_add_circle);
        messageRow.addView(attachmentView, iconParams());

        messageView = new GoEditText(context);
        messageView.setBackground(null);
        messageView.setMaxLines(5);
        messageRow.addView(messageView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        discreetView = newIcon(context, R.drawable.ic_secret_message_icon);
        discreetView.setId(R.id.enable_discreate);
        discreetView.setVisibility(GONE);
        messageRow.addView(discreetView, iconParams());

        cameraView = newIcon(context, R.drawable.ic_camera_chat_icon);
        messageRow.addView(cameraView, iconParams());

        recordView = new RecordView(context);
        recordView.setVisibility(GONE);
        recordView.setLessThanSecondAllowed(false);
        recordView.setSoundEnabled(false);
        recordView.setSmallMicIcon(R.drawable.ic_mic_icon);
        recordView.setSlideToCancelText(context.getString(R.string.slide_to_Cancel));
        content.addView(recordView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));

        cancelView = newIcon(context, R.drawable.icon_close);
        cancelView.setVisibility(GONE);
        addView(cancelView, iconParams());

        sendView = newIcon(context, R.drawable.ic_send);
        sendView.setVisibility(GONE);
        addView(sendView, iconParams());

        recordButton = new RecordButton(context);
        recordButton.setImageResource(R.drawable.ic_mic_icon);
        recordButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        recordButton.setRecordView(recordView);
        recordButton.setOnTouchListener(this::onRecordButtonTouch);
        addView(recordButton, iconParams());

        recordView.setOnRecordListener(new OnRecordListener() {
            @Override
            public void onStart() {
                showRecording(true);
                if (recordingListener != null) {
                    recordingListener.onRecordingStarted();
                }
            }

            @Override
            public void onCancel() {
                isLocked = false;
                showRecording(false);
                if (recordingListener != null) {
                    recordingListener.onRecordingCanceled();
                }
            }

            @Override
            public void onFinish(long recordTime) {
                isLocked = false;
                showRecording(false);
                if (recordingListener != null) {
                    recordingListener.onRecordingCompleted();
                }
            }

            @Override
            public void onLessThanSecond() {
                isLocked = false;
                showRecording(false);
                if (recordingListener != null) {
                    recordingListener.onRecordingCanceled();
                }
            }
        });

        // Send while there is text, the microphone while the field is empty.
        messageView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean hasText = !TextUtils.isEmpty(s.toString().trim());
                sendView.setVisibility(hasText ? VISIBLE : GONE);
                recordButton.setVisibility(hasText || !recordingAllowed ? GONE : VISIBLE);
            }
        });
    }

    public GoEditText getMessageView() {
        return messageView;
    }

    public View getSendView() {
        return sendView;
    }

    public View getCancelView() {
        return cancelView;
    }

    public View getAttachmentView() {
        return attachmentView;
    }

    public View getCameraView() {
        return cameraView;
    }

    /**
     * The discreet-mode icon (id R.id.enable_discreate).
     */
    public ImageView getdescreatView() {
        return discreetView;
    }

    /** Hides the microphone for good; the bar then only sends text. */
    public void disableRecording() {
        recordingAllowed = false;
        recordButton.setVisibility(GONE);
    }

    public void setRecordingListener(RecordingListener recordingListener) {
        this.recordingListener = recordingListener;
    }

    /**
     * Ends the running recording as behaviour says. LOCK_DONE completes it (or cancels it when it
     * ran for less than a second); without a running recording nothing happens.
     */
    public void stopRecording(RecordingBehaviour behaviour) {
        if (behaviour == RecordingBehaviour.LOCK_DONE) {
            isLocked = false;
            recordView.onActionUp(recordButton);
        }
    }

    /**
     * Press, slide and release of the microphone go to the RecordView, except that an upward
     * slide locks the recording, and a press while locked completes it.
     */
    @SuppressLint("ClickableViewAccessibility")
    private boolean onRecordButtonTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isLocked) {
                    ignoreGesture = true;
                    stopRecording(RecordingBehaviour.LOCK_DONE);
                    return true;
                }
                ignoreGesture = false;
                touchStartY = event.getRawY();
                recordView.onActionDown(recordButton, event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (ignoreGesture || isLocked) {
                    return true;
                }
                if (touchStartY - event.getRawY() > dpToPx(LOCK_DISTANCE_DP)) {
                    isLocked = true;
                    if (recordingListener != null) {
                        recordingListener.onRecordingLocked();
                    }
                    return true;
                }
                recordView.onActionMove(recordButton, event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!ignoreGesture && !isLocked) {
                    recordView.onActionUp(recordButton);
                }
                ignoreGesture = false;
                return true;
            default:
                return true;
        }
    }

    private void showRecording(boolean recording) {
        messageRow.setVisibility(recording ? INVISIBLE : VISIBLE);
        recordView.setVisibility(recording ? VISIBLE : GONE);
    }

    private ImageView newIcon(Context context, int drawable) {
        ImageView icon = new ImageView(context);
        icon.setImageResource(drawable);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int padding = (int) dpToPx(8f);
        icon.setPadding(padding, padding, padding, padding);
        return icon;
    }

    private LayoutParams iconParams() {
        int size = (int) dpToPx(40f);
        return new LayoutParams(size, size);
    }

    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
