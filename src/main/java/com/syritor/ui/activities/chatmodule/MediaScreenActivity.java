/*
 * Shows a chat's shared media on three tabbed fragment pages, held in a ViewPager linked to a
 * TabLayout, with a toolbar search. The search icon is visible only on the second page. A typed or
 * submitted query is forwarded only when the current page is a ChatVisualMediaFragment. The back
 * key first passes through ChatUtility.onBackSearchView before the screen closes.
 */
package com.syritor.ui.activities.chatmodule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syritor.R;
import com.syritor.ui.activities.chatmodule.media.ChatAllMediaFragment;
import com.syritor.ui.activities.chatmodule.media.ChatDocumentsFragment;
import com.syritor.ui.activities.chatmodule.media.ChatVisualMediaFragment;
import com.syritor.util.ChatUtils.ChatUtility;
import com.google.android.material.tabs.TabLayout;

public class MediaScreenActivity extends ChatBaseActivity {
    private ViewPager pager;
    private MediaPagerAdapter pagerAdapter;
    private SearchView searchView;
    private LinearLayout searchLayout;
    private ImageButton searchIcon;
    private ImageView clearIcon;


    /**
     * Returns the fragment on the visible page; with a FragmentPagerAdapter, instantiateItem gives
     * back the fragment already attached for that position instead of a new one.
     */
    private Fragment getCurrentFragment() {
        int currentPos = pager.getCurrentItem();
        return (Fragment) pagerAdapter.instantiateItem(pager,
                currentPos);
    }

    /**
     * Provides a fixed set of three pages; since getCount is 3, the pager asks getItem only for
     * positions 0 to 2, so the null branch is not reached.
     */
    private class MediaPagerAdapter extends FragmentPagerAdapter {

        MediaPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab labels by position are media, documents and audio; any other position gets an
            // empty label.
            switch (position) {
                case 0:
                    return getResources().getString(R.string.media);
                case 1:
                    return getResources().getString(R.string.documents);
                case 2:
                    return getResources().getString(R.string.audio);
                default:
                    return "";
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int position) {

            // Page contents by position are the documents, visual media and all-media fragments.
            switch (position) {
                case 0:
                    return new ChatDocumentsFragment();
                case 1:
                    return new ChatVisualMediaFragment();
                case 2:
                    return new ChatAllMediaFragment();
            }
            return null;
        }


    }

    /**
     * Builds the same three extras under the same keys as ImageSlider.createIntent.
     */
    public static Intent createIntent(Context context, String json, int msgKey, int mUserType) {
        Intent intent = new Intent(context, MediaScreenActivity.class);
        intent.putExtra("user_id", json);
        intent.putExtra("msg_id", msgKey);
        intent.putExtra("user_type", mUserType);
        return intent;
    }


    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void setupViews() {
        pager = findViewById(R.id.pager);
        pagerAdapter = new MediaPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // A limit of 3 with only three pages keeps every fragment alive off screen, so swiping
        // never destroys one.
        pager.setOffscreenPageLimit(3);
        TabLayout pagerTabs = findViewById(R.id.tablayout);
        pagerTabs.setupWithViewPager(pager);
        // Leaves the pager out of the hierarchy's saved view state, so its state is not restored
        // from that save when the activity is recreated.
        pager.setSaveFromParentEnabled(false);
        TextView titleView = findViewById(R.id.action_bar_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getResources().getString(R.string.shared_media));
        ImageView backButton = findViewById(R.id.toolbar_back);
        backButton.setOnClickListener(view -> onBackClicked(view));

        searchIcon = findViewById(R.id.iv_search);
        searchView = findViewById(R.id.svsearchview);
        searchLayout = findViewById(R.id.ll_search);
        clearIcon = ChatUtility.setSearchView(this, searchView, searchIcon, searchLayout, R.drawable.toolbargradient, R.color.colorAccent);
        // Hidden at start because the pager opens on page 0; onPageSelected shows the icon only
        // for page 1.
        searchIcon.setVisibility(View.GONE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The current fragment is looked up on every call, so a query entered while
                // another page is showing is ignored.
                if (getCurrentFragment() instanceof ChatVisualMediaFragment) {
                    ((ChatVisualMediaFragment) getCurrentFragment()).filterMessages(query);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // The clear icon is visible only while the query has text.
                clearIcon.setVisibility(query.isEmpty() ? View.GONE : View.VISIBLE);
                if (getCurrentFragment() instanceof ChatVisualMediaFragment) {
                    ((ChatVisualMediaFragment) getCurrentFragment()).filterMessages(query);
                }
                return false;
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Only page 1, which getItem fills with ChatVisualMediaFragment, offers search,
                // which matches the instanceof check in the query listener.
                switch (position) {

                    case 0:
                        searchIcon.setVisibility(View.GONE);
                        break;
                    case 1:
                        searchIcon.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        searchIcon.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onBackPressed() {
        // The screen closes only when ChatUtility.onBackSearchView returns true; the toolbar back
        // button also reaches this method through onBackClicked.
        if (ChatUtility.onBackSearchView(searchView, searchIcon, searchLayout)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_screen);
        setupViews();
    }
}
