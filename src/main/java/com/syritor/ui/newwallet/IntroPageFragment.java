/*
 * Shows one page of a four-page intro. newInstance stores the page index in the arguments,
 * onCreate reads it back into the page field, and onCreateView picks one of four layouts from that
 * index and tags the inflated root view with it.
 */
package com.syritor.ui.newwallet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.syritor.R;

public class IntroPageFragment extends Fragment {

    private int page;
    private View rootView;

    /**
     * Use this factory rather than the plain constructor, because onCreate throws when the "page"
     * argument is absent.
     */
    public static IntroPageFragment newInstance(int page) {
        IntroPageFragment therorPageFragment = new IntroPageFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("page", page);
        therorPageFragment.setArguments(arguments);
        return therorPageFragment;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The index is read from the arguments, which the framework keeps across recreation, so
        // the field is refilled each time the fragment is rebuilt.
        if (getArguments().containsKey("page")) {
            page = getArguments().getInt("page");
        } else {
            throw new RuntimeException("Fragment must contain a \"page\" argument!");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any index outside 0 to 3 keeps this first-page layout; for example, page 5 shows the
        // same screen as page 0.
        int layoutID = R.layout.intro_fragment_one;

        switch (page) {
            case 0:
                layoutID = R.layout.intro_fragment_one;
                break;
            case 1:
                layoutID = R.layout.intro_fragment_two;
                break;
            case 2:
                layoutID = R.layout.intro_fragment_three;
                break;
            case 3:
                layoutID = R.layout.intro_fragment_four;
                break;
        }

        rootView = getActivity().getLayoutInflater().inflate(layoutID, container, false);

        rootView.setTag(page);

        return rootView;

    }
}
