/*
 * An edit field that watches its own text and passes each change to at most one TextChangeSpan,
 * handing itself over as the source view. The two- and three-argument constructors register the
 * view as its own TextWatcher, and its callbacks forward through the send methods, which do
 * nothing while no listener is set.
 */
package com.syritor.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.syritor.callback.TextChangeSpan;
import com.syritor.ui.widget.CustomInputEditTextRegular;

// Forwards its own text changes to a single TextChangeSpan.
public class EditTextExtendedListener extends CustomInputEditTextRegular implements TextWatcher {

    /**
     * Single listener slot; while it is null, events are dropped.
     */
    private TextChangeSpan mListeners;
	
	/**
	 * Does not register the view as its own TextWatcher, so an instance built this way forwards
	 * nothing.
	 */
	public EditTextExtendedListener(Context context) {
		super(context);
		mListeners = null;
	}
	
	public EditTextExtendedListener(Context context, AttributeSet attrs)
	{
	    super(context, attrs);
		mListeners = null;
	    // The inherited method adds this view to its own watcher list, so later edits reach the
	    // callbacks below.
	    super.addTextChangedListener(this);
	}
	
	public EditTextExtendedListener(Context context, AttributeSet attrs, int defStyle)
	{
	    super(context, attrs, defStyle);
		mListeners = null;
	    super.addTextChangedListener(this);
	}
	
	public void addTextChangedListener(TextChangeSpan listener)
	{
	    // Only the first listener is kept; later calls are ignored until the slot is cleared.
	    if(mListeners == null)
	        mListeners = listener;
	}
	
	public void removeTextChangedListener(TextChangeSpan listener)
	{
	    // Clears the slot whichever listener is passed.
	    if(mListeners != null){
	        mListeners = null;
        }
	}
	
	@Override
	public void afterTextChanged(Editable s) {
	    // Forwarded to the listener as onEdited.
	    sendAfterTextChanged(s);
	}
	
	/**
	 * beforeTextChanged is forwarded as onTextChanged, and onTextChanged as onTextChangedBefore.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    sendBeforeTextChanged(s, start, count, after);
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	    sendOnTextChanged(s, start, before, count);
	}
	
	void sendAfterTextChanged(Editable s){
	    if(mListeners != null){
	        TextChangeSpan listeners = mListeners;
	        listeners.onEdited(this, s);
	    }
	}
	
	void sendBeforeTextChanged(CharSequence s, int start, int count, int after){
	    if(mListeners != null){
	        TextChangeSpan listeners = mListeners;
	        listeners.onTextChanged(this, s, start, count, after);
	    }
	}

	void sendOnTextChanged(CharSequence s, int start, int before, int count){
	    if(mListeners != null){
	        TextChangeSpan listeners = mListeners;
	        listeners.onTextChangedBefore(this, s, start, before, count);
	    }
	}
}
