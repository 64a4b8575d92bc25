package com.google.android.libraries.places.widget;

import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Places SDK's {@code AutocompleteSupportFragment} (Google's place search is not
 * reachable here): a search field; when the user submits what they typed, a {@link Place} is made
 * from it, with the name as typed and an id derived from the name (the same text gives the same
 * id), holding only the fields asked for with {@link #setPlaceFields}, and handed to the
 * {@link PlaceSelectionListener}. Submitting an empty field reports an error status.
 */
public class AutocompleteSupportFragment extends Fragment {

    private final List<Place.Field> placeFields = new ArrayList<>();
    private PlaceSelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final EditText input = new EditText(inflater.getContext());
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_UP)) {
                select(v.getText().toString());
                return true;
            }
            return false;
        });
        return input;
    }

    /** The fields the chosen place should carry. */
    public AutocompleteSupportFragment setPlaceFields(List<Place.Field> placeFields) {
        this.placeFields.clear();
        this.placeFields.addAll(placeFields);
        return this;
    }

    public AutocompleteSupportFragment setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
        return this;
    }

    private void select(String typed) {
        if (listener == null) {
            return;
        }
        String name = typed.trim();
        if (name.isEmpty()) {
            listener.onError(new Status(CommonStatusCodes.ERROR, "No place was entered."));
            return;
        }
        Place.Builder builder = Place.builder();
        if (placeFields.contains(Place.Field.ID)) {
            builder.setId(UUID.nameUUIDFromBytes(name.toLowerCase().getBytes(StandardCharsets.UTF_8)).toString());
        }
        if (placeFields.contains(Place.Field.NAME)) {
            builder.setName(name);
        }
        listener.onPlaceSelected(builder.build());
    }
}
