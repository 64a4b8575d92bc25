/*
 * Fragment base that keeps a typed MainActivity reference when hosted by one, and returns the host
 * activity as its context.
 */
package com.syritor.chat.list;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.syritor.ui.activities.MainActivity;

public class BaseFragment extends Fragment {

    protected MainActivity mainActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays null under any other host, so subclasses must check it before use.
        if (getActivity() instanceof MainActivity) {
            mainActivity = (MainActivity) getActivity();
        }
    }

    @Override
    public Activity getContext() {
        return getActivity();
    }
}
