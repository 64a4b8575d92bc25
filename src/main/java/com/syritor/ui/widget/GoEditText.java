package com.syritor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Chat input field that tells its {@link OnPasteListener} after text was pasted into it.
 */
public class GoEditText extends EditText {

    private OnPasteListener onPasteListener;

    /**
     * Told after a paste from the text context menu has put the clipboard text into the field.
     */
    public interface OnPasteListener {
        void onPaste();
    }

    public GoEditText(Context context) {
        super(context);
    }

    public GoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPasteListener(OnPasteListener onPasteListener) {
        this.onPasteListener = onPasteListener;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean consumed = super.onTextContextMenuItem(id);
        if (id == android.R.id.paste && onPasteListener != null) {
            onPasteListener.onPaste();
        }
        return consumed;
    }
}
