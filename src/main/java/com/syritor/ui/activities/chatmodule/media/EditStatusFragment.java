/*
 * Edits a status message and shows how many of maxLength characters remain in a counter label. The
 * initial text comes from the status_message argument. onCreateView binds views only when
 * arguments exist. initViews seeds the counter by calling the shared textWatcher directly, then
 * attaches it so that later edits update the same label. context is set in onAttach and used to
 * show the soft keyboard.
 */
package com.syritor.ui.activities.chatmodule.media;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.syritor.R;
import com.syritor.util.Utils;

public class EditStatusFragment extends Fragment {
    public EditText statusInput;
    /**
     * The label shows maxLength minus the current text length.
     */
    int maxLength = 120;
    private AppCompatTextView counterView;
    private String statusMessage;
    private Bundle arguments;
    private Context context;

    private void initViews(View rootView) {

        // Without a status_message argument, statusMessage stays null and the field starts empty.
        if (arguments.getString("status_message") != null) {
            statusMessage = arguments.getString("status_message");
        }

        counterView = rootView.findViewById(R.id.tv_name_count);
        statusInput = rootView.findViewById(R.id.et_statusmessage);
        statusInput.setText(statusMessage);
        // Places the cursor after any preset text.
        statusInput.setSelection(statusInput.length());

        int counter = statusInput.length();

        // Blank for an empty field, otherwise shown as the watcher shows it: 100 characters show "20".
        if (counter > 0) {
            textWatcher.onTextChanged(statusInput.getText(), 0, 0, counter);
        } else {
            counterView.setText("");
        }


        // onAttach runs before onCreateView, so context is already set here.
        Utils.showVirtualKeyboard(context, rootView);
        // Attached after setText, so the preset text never reached the watcher; that is why it is
        // called by hand above.
        statusInput.addTextChangedListener(textWatcher);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edit_status, container, false);

        arguments = this.getArguments();
        // Without arguments, no view is bound and no watcher is attached, so statusInput stays
        // null.
        if (null != arguments) {

            initViews(rootView);

        }

        return rootView;
    }

    /**
     * A field initializer, so it exists before onCreateView calls initViews.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The colour is reset to grey first, so text that drops out of the warning range loses
            // its red. Exactly maxLength characters shows a blank label instead of 0. Counts of 5
            // or less, such as 3 at 117 characters, and any count below zero, show in red.
            int counter = maxLength - s.length();

            counterView.setTextColor(getResources().getColor(R.color.txt_dark_grey));
            if (s.length() == maxLength) {
                counterView.setText("");
            } else if (counter <= 5) {
                counterView.setTextColor(getResources().getColor(R.color.red));
                counterView.setText(String.valueOf(counter));
            } else {
                counterView.setText(String.valueOf(counter));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
