/*
 * Shows the words of a mnemonic one at a time, with a page count and a three-column grid of all
 * words. It then hands the same MnemonicResponse to SetPaperKeyFragment for confirmation.
 * initViews reads the mnemonic from the arguments and shows the first word. onButtonClick moves
 * currentWordIndex back and forth, and showWord either displays that word or, once the index
 * reaches wordCount, replaces this screen. On the first word only a big next button is visible;
 * from the second word on, a back/next pair takes its place.
 */
package com.syritor.auth.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syritor.R;
import com.syritor.chat.adapter.MnemonicAdapter;
import com.syritor.chat.list.BaseFragment;
import com.syritor.model.response.MnemonicResponse;
import com.syritor.ui.activities.AuthActivity;
import com.syritor.util.AnimationHelper;
import com.syritor.util.Constants;
import com.syritor.util.FragmentHelper;

import java.util.ArrayList;
import java.util.List;

public class ReadPaperKeyFragment extends BaseFragment {
    /**
     * Replaced by the word list's size when arguments arrive; 12 only holds if none do.
     */
    private int wordCount = 12;
    /**
     * Zero-based position of the word on screen. Reaching wordCount means every word has been
     * shown.
     */
    private int currentWordIndex = 0;
    private List<String> words = new ArrayList<>();
    private AppCompatTextView messageText;
    private AppCompatTextView pageCountText;
    private AppCompatButton wordButton;
    private LinearLayout navLayout;
    private Button nextBigButton;
    private MnemonicResponse mnemonicData;
    private RecyclerView wordList;

    private void initViews(View view) {
        messageText = view.findViewById(R.id.fspk_tvMessage);
        pageCountText = view.findViewById(R.id.frpk_tvPageCount);
        wordButton = view.findViewById(R.id.frpk_btnRescue);
        navLayout = view.findViewById(R.id.ll_twobtn);
        nextBigButton = view.findViewById(R.id.frpk_btnNext_big);
        wordList = view.findViewById(R.id.recyclerview);
        if (getActivity() != null) {
            ((AuthActivity) getActivity()).setHeaderTitle(getString(R.string.account_setup));
        }
        messageText.setText(getString(R.string.read_paperkey_msg));
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments nothing is set up: words stays empty and no word is shown.
            mnemonicData = (MnemonicResponse) bundle.get(Constants.MNEMONICDATA);
            words = mnemonicData.getWords();
            wordCount = words.size();
            showWord(currentWordIndex);
            wordList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            MnemonicAdapter mnemonicAdapter = new MnemonicAdapter(mnemonicData, getActivity());
            wordList.setAdapter(mnemonicAdapter);

            // Once this listener is set, a tap on the big button opens SetPaperKeyFragment
            // directly with the same mnemonic, just as showWord does after the last word.
            AppCompatButton btnnext_big = view.findViewById(R.id.frpk_btnNext_big);
            btnnext_big.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment fragment = new SetPaperKeyFragment();
                    Bundle args = new Bundle();
                    args.putSerializable(Constants.MNEMONICDATA, mnemonicData);
                    fragment.setArguments(args);
                    FragmentHelper.replaceFragmentWithSlideLeftAnimation(getActivity(), R.id.auth_content_frame, fragment);
                }
            });

        }
    }


    // Shows the word at the index, or moves on to the confirmation screen after the last one
    private void showWord(int index) {
        if (index < wordCount) {
            AnimationHelper.applyOutToLeftAnimation(wordButton);
            // The page text is 1-based: at index 2 of 12 words it shows 3, the "of" string, then
            // 12.
            pageCountText.setText(String.format("%d %s %d", index + 1, getString(R.string.of), wordCount));
            wordButton.setText(words.get(index));
        } else if (getActivity() != null) {
            Fragment fragment = new SetPaperKeyFragment();
            Bundle args = new Bundle();
            args.putSerializable(Constants.MNEMONICDATA, mnemonicData);
            fragment.setArguments(args);
            FragmentHelper.replaceFragmentWithSlideLeftAnimation(getActivity(), R.id.auth_content_frame, fragment);
        }
    }

    public void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.frpk_btnBack:
                // Back does nothing on the first word. Returning to the first word swaps the
                // back/next pair for the big next button again.
                if (currentWordIndex >= 1) {
                    currentWordIndex--;
                    showWord(currentWordIndex);
                    if (currentWordIndex == 0) {//first word
                        navLayout.setVisibility(View.GONE);
                        nextBigButton.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.frpk_btnNext:
                // Next past the last word leaves the index at wordCount, and showWord then leaves
                // this screen.
                currentWordIndex++;
                showWord(currentWordIndex);
                // The pair replaces the big button only on the step from the first word to the
                // second; later steps leave visibility as it is.
                if (currentWordIndex == 1) {//second word
                    navLayout.setVisibility(View.VISIBLE);
                    nextBigButton.setVisibility(View.GONE);
                }
                break;
            case R.id.frpk_btnNext_big:
                currentWordIndex++;
                showWord(currentWordIndex);
                if (currentWordIndex == 1) {//second word
                    navLayout.setVisibility(View.VISIBLE);
                    nextBigButton.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_readpaperkey, container, false);
        initViews(view);
        return view;
    }
}
