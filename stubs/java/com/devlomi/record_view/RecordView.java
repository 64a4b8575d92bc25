package com.devlomi.record_view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for record-view's {@code com.devlomi.record_view.RecordView} (not served): the bar shown
 * while a voice message is recorded, with a small mic, an elapsed-time counter and a
 * slide-to-cancel text. Its {@link RecordButton} hands it press, slide and release; it tells the
 * {@link OnRecordListener} start, cancel (finger slid left past the cancel bounds), finish with the
 * elapsed time, or less than a second.
 */
public class RecordView extends LinearLayout {

    private final ImageView smallMic;
    private final Chronometer counter;
    private final TextView slideToCancel;

    private OnRecordListener recordListener;
    private OnBasketAnimationEnd basketAnimationEndListener;
    private float cancelBoundsPx;
    private boolean lessThanSecondAllowed;
    private boolean soundEnabled = true;
    private int startSound;
    private int finishSound;
    private int errorSound;

    private boolean recording;
    private long startTime;
    private float initialX;

    public RecordView(Context context) {
        this(context, null);
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        smallMic = new ImageView(context);
        counter = new Chronometer(context);
        slideToCancel = new TextView(context);
        addView(smallMic);
        addView(counter);
        addView(slideToCancel);
        cancelBoundsPx = dpToPx(8f);
    }

    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setOnRecordListener(OnRecordListener recordListener) {
        this.recordListener = recordListener;
    }

    public void setOnBasketAnimationEndListener(OnBasketAnimationEnd basketAnimationEndListener) {
        this.basketAnimationEndListener = basketAnimationEndListener;
    }

    /** How close, in dp, the slid text may come to the counter before the recording is cancelled. */
    public void setCancelBounds(float cancelBounds) {
        this.cancelBoundsPx = dpToPx(cancelBounds);
    }

    /** Whether a release within the first second counts as a finished recording. */
    public void setLessThanSecondAllowed(boolean lessThanSecondAllowed) {
        this.lessThanSecondAllowed = lessThanSecondAllowed;
    }

    public void setSlideToCancelText(String text) {
        slideToCancel.setText(text);
    }

    public void setSlideToCancelArrowColor(int color) {
        slideToCancel.setTextColor(color);
    }

    public void setCounterTimeColor(int color) {
        counter.setTextColor(color);
    }

    public void setSmallMicIcon(int icon) {
        smallMic.setImageResource(icon);
    }

    public void setSmallMicColor(int color) {
        smallMic.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /** Whether the start, finish and error sounds play. */
    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    /** Raw resources played at start, finish and error (0 = none). */
    public void setCustomSounds(int startSound, int finishSound, int errorSound) {
        this.startSound = startSound;
        this.finishSound = finishSound;
        this.errorSound = errorSound;
    }

    private void playSound(int sound) {
        if (!soundEnabled || sound == 0) {
            return;
        }
        MediaPlayer player = MediaPlayer.create(getContext(), sound);
        if (player != null) {
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
    }

    /** The button was pressed: starts the counter and tells the listener. */
    public void onActionDown(RecordButton recordBtn, MotionEvent motionEvent) {
        recording = true;
        initialX = motionEvent.getRawX();
        slideToCancel.setTranslationX(0f);
        startTime = SystemClock.elapsedRealtime();
        counter.setBase(startTime);
        counter.start();
        playSound(startSound);
        if (recordListener != null) {
            recordListener.onStart();
        }
    }

    /**
     * The finger moved: the slide-to-cancel text follows it to the left; when it comes within the
     * cancel bounds of the counter the recording is cancelled.
     */
    public void onActionMove(RecordButton recordBtn, MotionEvent motionEvent) {
        if (!recording) {
            return;
        }
        float dx = Math.min(0f, motionEvent.getRawX() - initialX);
        slideToCancel.setTranslationX(dx);
        if (dx < 0f && slideToCancel.getX() <= counter.getRight() + cancelBoundsPx) {
            cancel();
        }
    }

    /**
     * The button was released (or the recording is closed by the caller): a recording that ran for
     * at least a second, or any when less-than-a-second is allowed, finishes with its elapsed time.
     */
    public void onActionUp(RecordButton recordBtn) {
        if (!recording) {
            return;
        }
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        stop();
        if (!lessThanSecondAllowed && elapsed <= 1000) {
            playSound(errorSound);
            if (recordListener != null) {
                recordListener.onLessThanSecond();
            }
        } else {
            playSound(finishSound);
            if (recordListener != null) {
                recordListener.onFinish(elapsed);
            }
        }
    }

    private void cancel() {
        stop();
        if (basketAnimationEndListener != null) {
            basketAnimationEndListener.onAnimationStart();
        }
        if (recordListener != null) {
            recordListener.onCancel();
        }
        if (basketAnimationEndListener != null) {
            basketAnimationEndListener.onAnimationEnd();
        }
    }

    private void stop() {
        recording = false;
        counter.stop();
        slideToCancel.setTranslationX(0f);
    }
}
