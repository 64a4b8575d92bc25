/*
 * Support contact form: onCreateView inflates and wires the view, the submit button checks the
 * email, subject and message, and a valid form is sent through the Retrofit support service. A
 * progress dialog created with the views is shown before the request and dismissed on every
 * outcome. A successful reply shows a message and finishes the host activity a second later. Any
 * other outcome shows a generic error.
 */
package com.syritor.chat.list;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.syritor.R;
import com.syritor.api.ApiCallHelper;
import com.syritor.api.RetrofitClient;
import com.syritor.interfaces.api.AllExtraAPIService;
import com.syritor.model.request.Support;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.SupportRes;
import com.syritor.ui.widget.CustomButtonMedium;
import com.syritor.ui.widget.CustomInputEditTextLight;
import com.syritor.util.Constants;
import com.syritor.util.Utils;
import com.google.android.material.textfield.TextInputEditText;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactUsFragment extends Fragment {
    CustomButtonMedium submitButton;
    CustomInputEditTextLight emailField, subjectField, messageField;

    private ProgressDialog progressDialog;

    /**
     * Counts raw characters, so a field holding only spaces passes; only the email is trimmed
     * before checking.
     */
    private boolean hasText(TextInputEditText editText) {
        return editText.getText().length() > 0;
    }

    private void initViews(View view) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.please_wait));

        emailField = (CustomInputEditTextLight) view.findViewById(R.id.edt_fg_contact_us_email);
        emailField.requestFocus();
        subjectField = (CustomInputEditTextLight) view.findViewById(R.id.edt_fg_contact_us_subject);
        messageField = (CustomInputEditTextLight) view.findViewById(R.id.edt_fg_contact_us_message);
        submitButton = (CustomButtonMedium) view.findViewById(R.id.btn_fg_contact_us_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is checked first, so an invalid email reports that error even when the
                // other fields are empty. The subject is sent with Constants.OS prefixed to it.
                if (Utils.isValidEmail(emailField.getText().toString().trim())) {
                    if (hasText(subjectField) && hasText(messageField)) {
                        submitSupport(emailField.getText().toString().trim(), Constants.OS + subjectField.getText().toString(), messageField.getText().toString());
                    } else {
                        Utils.showMessage(getString(R.string.fillinput));
                    }
                } else {
                    Utils.showMessage(getString(R.string.enter_email_id));
                }
            }
        });
    }

    private void submitSupport(String email, String subject, String message) {
        // Shown before enqueueing and dismissed by both callbacks, so each click that passes
        // validation opens and closes it once.
        progressDialog.show();
        Call<JsonArrayResponse<SupportRes>> call = RetrofitClient.getApiService(AllExtraAPIService.class).sendSupportMessage(new Support(email, subject, message));
        ApiCallHelper.enqueueWithErrorHandling(call, new Callback<JsonArrayResponse<SupportRes>>() {
            @Override
            public void onResponse(Call<JsonArrayResponse<SupportRes>> call, Response<JsonArrayResponse<SupportRes>> response) {
                progressDialog.dismiss();
                // A missing body and a body whose status is false both count as failure.
                if (response.body() != null && response.body().status) {
                    Utils.showMessage(getString(R.string.msg_success));
                    // The bound method reference captures the current activity now, and the
                    // one-second delay lets the success message appear before that activity
                    // closes.
                    new Handler().postDelayed(getActivity()::finish, 1000);
                } else {
                    Utils.showMessage(getString(R.string.something_wrong_alert));
                }
            }

            @Override
            public void onFailure(Call<JsonArrayResponse<SupportRes>> call, Throwable t) {
                progressDialog.dismiss();
                Utils.showMessage(getString(R.string.something_wrong_alert));
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without the container, so initViews runs on a detached view that is then
        // returned for attachment.
        View view = inflater.inflate(R.layout.fragement_contact_us, null, false);
        initViews(view);

        return view;
    }
}
