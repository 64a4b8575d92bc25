/*
 * Runs the app's main screen: a three-page pager (chat list, wallet, settings) under custom tabs,
 * with a chat search field and a selection header for bulk actions on chats. onCreate sets up
 * presenters, joins any stored invitation links, finds the views in initViews, builds the pager in
 * setupViewPager, and then routes launch extras to a chat or transaction screen. The tab badge
 * shows the row count of a user loader, which is started or restarted whenever
 * ChatConnectionHelper reports a message change. onResume clears notifications, unmutes an expired
 * mute, re-registers an observer for wallet sync URIs and may send the wallet page back to PIN
 * entry. Which chats are selected is kept in the chat fragment's adapter, while this activity
 * swaps header visibility and keeps the select-all tag in step.
 */
package com.syritor.ui.activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.CursorWrapper;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import androidx.core.view.ViewCompat;

import com.syritor.BaseApp;
import com.syritor.R;
import com.syritor.callback.BaseResponseCallback;
import com.syritor.database.message.MessageCursor;
import com.syritor.database.message.MessageQuery;
import com.syritor.database.user.RecordType;
import com.syritor.database.user.UserCursor;
import com.syritor.database.user.UserListLoader;
import com.syritor.database.user.UserQuery;
import com.syritor.interfaces.chatinterface.ContactListCallback;
import com.syritor.interfaces.chatinterface.PrivacySettingsCallback;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.model.chatmodel.api_responsemodel.ContactListResponseModel;
import com.syritor.model.chatmodel.api_responsemodel.PrivecyResponseModel;
import com.syritor.model.chatmodel.api_responsemodel.PrivecyResponseModelRestore;
import com.syritor.model.repository.DataRepository;
import com.syritor.model.request.DeleteWalletRequest;
import com.syritor.model.response.BaseResponse;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.RefreshTokenResponse;
import com.syritor.model.response.VerificationUserModel;
import com.syritor.presenter.WalletPresenter;
import com.syritor.chat.presenter.ContactPresenter;
import com.syritor.chat.presenter.PrivacySettingsPresenter;
import com.syritor.services.chathelper.ChatSendSecretMessage;
import com.syritor.services.chathelper.ChatService;
import com.syritor.services.chathelper.ContactSyncService;
import com.syritor.services.schedulars.FetchBalanceService;
import com.syritor.ui.activities.chatmodule.ChatActivity;
import com.syritor.ui.activities.chatmodule.ChatBaseActivity;
import com.syritor.ui.activities.chatmodule.GroupChatActivity;
import com.syritor.ui.activities.chatmodule.SettingsActivity;
import com.syritor.ui.activities.wallet.QrcodeAddressScanActivity;
import com.syritor.ui.activities.wallet.TransactionActivity;
import com.syritor.ui.activities.wallet.WalletTransparentActivity;
import com.syritor.ui.widget.CustomTextViewMedium;
import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatConnectionHelper;
import com.syritor.util.ChatUtils.ChatConstants;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.ChatUtils.NotificationUtils;
import com.syritor.util.Constants;
import com.syritor.util.DateUtils;
import com.syritor.util.DisplayDialog;
import com.syritor.util.Utils;
import com.syritor.adapters.FragmentListPagerAdapter;
import com.syritor.chat.list.ChatListFragment;
import com.syritor.chat.list.SettingsFragment;
import com.syritor.fragments.wallet.WalletFragment;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Set;

import retrofit2.Response;

/**
 * Acts as the view for the contact, privacy and wallet presenters, as the change listener for
 * ChatConnectionHelper, and as the loader callback for the unread badge. Several of these
 * callbacks are left empty here.
 */
public class MainActivity extends ChatBaseActivity implements ContactListCallback, PrivacySettingsCallback, ChatConnectionHelper.ChangeNotify, LoaderManager.LoaderCallbacks<UserCursor>, BaseResponseCallback {
    private static final String TAG = MainActivity.class.getSimpleName();
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private RelativeLayout searchLayout;
    private FragmentListPagerAdapter pagerAdapter;
    private ImageButton searchButton;
    private CustomTextViewMedium leftTabText;

    private ImageButton moreButton;
    private CustomTextViewMedium middleTabText,rightTabText;
    private AppCompatTextView notificationBadge;
    private ImageView deleteIcon, muteIcon, leaveGroupIcon, pinIcon, archiveIcon, clearSearchButton;
    public ImageView selectAllIcon;
    public TextView selectedCountText;
    private ImageView selectionBackIcon;
    private SearchView searchView;
    private View selectionHeader, mainHeader, toolbar;
    private AppBarLayout appBar;
    private LoaderManager loaderManager;
    private Intent launchIntent;
    /**
     * Stores the index of the last page passed to onPageSelected.
     */
    private int currentPage;
    /**
     * Holds the mute expiry time read in onResume and compares it with DateUtils.getCurrentUTC().
     * The value carries over between resumes, so a muted user with no stored time is checked
     * against the previous value, which starts at 0.
     */
    double lastSyncTime = 0;
    /**
     * Both flags are computed in enterSelectionMode. selectedIsGroup changes only when exactly one
     * chat is selected; otherwise it keeps its previous value.
     */
    boolean isSelectionMode = false, selectedIsGroup = false;
    private ContactPresenter contactSyncPresenter;
    /**
     * The first page request uses page 1 with 100 items from initViews. Each later page is
     * requested from onContactsSynced, which pre-increments this counter.
     */
    private int contactSyncPage = 1, contactSyncPageSize = 100;
    private DataRepository dataRepository;
    /**
     * Set when the wallet tab opens onboarding. The next onResume reads it once, clears it and
     * puts the pager on page 0.
     */
    boolean skipNextPageSelect = false;
    private PrivacySettingsPresenter chatSessionManager;
    private WalletPresenter walletManager;

    /**
     * Watches FetchBalanceService.walletSyncUri and its descendants. The Handler is created while
     * the activity is constructed on the main thread, so onChange runs on the main looper.
     */
    private ContentObserver walletSyncObserver = new ContentObserver(new Handler()) {
        @Override
        public boolean deliverSelfNotifications() {
            // Returning true means a change this app posts through the same resolver still reaches
            // this observer.
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Passes a null URI to the overload, which then returns at once. Only notifications
            // that carry a URI can refresh the wallet.
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (uri == null) return;
            String lastSegment = uri.getLastPathSegment();
            // Acts only when the last path segment starts with "wallet_sync#". A URI with any
            // other final segment is ignored.
            if (lastSegment != null && lastSegment.startsWith("wallet_sync#")) {
                // Balances are refreshed only while the wallet page is the current pager item. On
                // other pages the notification is dropped.
                Fragment currentFragment = getCurrentFragment();
                if (currentFragment instanceof WalletFragment) {
                    ((WalletFragment) currentFragment).updateBalancesInRealm();
                }
            }
        }
    };
    /**
     * Reloaded from Utils.getVerificationModel() when the wallet page is selected, when onboarding
     * (request 191) returns, and on resume. A null model is treated as a new user.
     */
    private VerificationUserModel verificationModel;

    /**
     * Starts SearchActivity with a shared-element transition. The search button and the pager are
     * paired with the transition names "search" and "recycler", so views with those names in the
     * target screen receive the animation.
     */
    private void openSearch(View view) {
        Pair<View, String> profileImagePair = new Pair<>(searchButton, "search");
        Pair<View, String> recyclerPair = new Pair<>(viewPager, "recycler");

        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(
                getContext(),
                profileImagePair,
                recyclerPair
        );

        Intent intent = new Intent(this, SearchActivity.class);
        startActivity(intent, options.toBundle());
    }

    /**
     * The chat and wallet pages both open SettingsActivity. On the settings page this click does
     * nothing.
     */
    private void onMoreClick(View view) {
        if (getCurrentFragment() instanceof ChatListFragment) {
            startActivity(new Intent(MainActivity.this, SettingsActivity.class));
        }
        if (getCurrentFragment() instanceof WalletFragment) {
            startActivity(new Intent(MainActivity.this, SettingsActivity.class));

        }
    }

    /**
     * A missing "isGroup" extra reads as 0. Any value other than GROUP's ordinal opens a
     * one-to-one ChatActivity, and only an exact match opens GroupChatActivity. The same
     * parcelable "chatDBUser" is passed in both cases.
     */
    private void openChatFromIntent() {
        if (launchIntent.getIntExtra("isGroup", 0) != RecordType.GROUP.ordinal()) {
            startActivity(ChatActivity.newIntent(MainActivity.this, launchIntent.getParcelableExtra("chatDBUser"), true));
        } else {
            startActivity(GroupChatActivity.newIntent(MainActivity.this, launchIntent.getParcelableExtra("chatDBUser"), true));
        }
    }

    /**
     * Called on a plain background thread from startBackgroundSync.
     */
    private void refreshAllUsers() {
        ChatUtility.refreshAllUsers(MainActivity.this);
    }

    /**
     * chatFragment is the one captured when enterSelectionMode bound this listener. The header is
     * reset first, then the selection is cleared and the list redrawn so the checked rows lose
     * their highlight.
     */
    private void onSelectionBackClick(ChatListFragment chatFragment, View view) {
        exitSelectionMode();
        if (chatFragment != null) {
            chatFragment.chatAdapter.selectedUsers.clear();
            chatFragment.chatAdapter.notifyDataSetChanged();
        }
    }

    private void onDeleteClick(View view) {
        showDeleteDialog();
    }

    private void onComingSoonClick(View view) {
        Toast.makeText(MainActivity.this, getResources().getString(R.string.comingsoon), Toast.LENGTH_LONG).show();
    }

    /**
     * The pin icon goes through toggleArchive, which calls pinSelectedChats on the chat fragment.
     */
    private void onPinClick(View view) {
        toggleArchive();
    }

    /**
     * The mute icon goes through onSelectionModeClick, which either shows the mute dialog or
     * applies an empty duration.
     */
    private void onMuteClick(View view) {
        onSelectionModeClick();
    }

    /**
     * The archive icon goes through clearChats, which archives the selected chats and leaves
     * selection mode.
     */
    private void onArchiveClick(View view) {
        clearChats();
    }

    /**
     * The view tag holds a Boolean that mirrors the icon tint. A null tag counts as unset and
     * becomes true, so the first tap selects all. Example: tag null gives true, so showAllChats
     * runs and the icon is tinted accent. The next tap flips it to false, so clearSelection runs,
     * and exitSelectionMode resets the tag to false again.
     */
    private void onSelectAllClick(View view) {
        if (selectAllIcon.getTag() != null) {
            selectAllIcon.setTag(!((boolean) selectAllIcon.getTag()));
        } else {
            selectAllIcon.setTag(true);
        }
        if ((boolean) selectAllIcon.getTag()) {
            getChatFragment().showAllChats();
            setSelectionTint();
        } else {
            getChatFragment().clearSelection();
            exitSelectionMode();
        }
        // The counter is always rewritten from the adapter's list size after either branch.
        // Concatenating with "" turns the int into text.
        selectedCountText.setText("" + getChatFragment().chatAdapter.selectedUsers.size());
    }

    /**
     * Both query callbacks return false, which leaves SearchView to do its default handling after
     * the chat list is filtered. Filtering only happens while the chat page is current.
     */
    private void setupListeners() {
        searchButton.setOnClickListener(this::openSearch);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                if (clearSearchButton != null) {
                    // The clear button is shown only while the query has text. It is null-checked
                    // because it comes from initFilters.
                    clearSearchButton.setVisibility(newText.isEmpty() ? View.GONE : View.VISIBLE);
                }
                if (getCurrentFragment() instanceof ChatListFragment) {
                    getChatFragment().searchChats(newText);
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                if (getCurrentFragment() instanceof ChatListFragment) {
                    getChatFragment().searchChats(query);
                }
                return false;
            }
        });
        moreButton.setOnClickListener(this::onMoreClick);
    }

    /**
     * If any selected chat is unmuted, the user picks a duration in the mute dialog. Otherwise an
     * empty duration is applied straight away and selection mode ends.
     */
    private void onSelectionModeClick() {
        if (getChatFragment().chatAdapter.anyUnmuted) {
            showMuteDialog();
        } else {
            getChatFragment().applyMuteDuration("");
            exitSelectionMode();
        }
    }

    /**
     * refreshAllUsers runs on its own thread. scheduleMuteExpiry runs on the calling thread, and
     * only while ChatSendSecretMessage.running is false.
     */
    private void startBackgroundSync() {
        new Thread(this::refreshAllUsers).start();
        if (!ChatSendSecretMessage.running) {
            scheduleMuteExpiry();
        }
    }

    /**
     * Pins the selected chats through the chat fragment.
     */
    private void toggleArchive() {
        getChatFragment().pinSelectedChats();
    }

    /**
     * getCompoundDrawables returns the start, top, end and bottom slots, and empty ones are null
     * and skipped. SRC_IN repaints each drawable in the given color and keeps its alpha.
     */
    private void tintCompoundDrawables(AppCompatTextView textView, int color) {
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /**
     * Must run after tabLayout.setupWithViewPager has created the three tabs. Otherwise getTabAt
     * returns null and requireNonNull throws. The tab order (chat, wallet, settings) matches the
     * fragment order in setupViewPager, and the three label views and the badge are kept for
     * updateTabColors and onLoadFinished.
     */
    private void setupTabHeaderViews() {
        View walletTabView = LayoutInflater.from(this).inflate(R.layout.top_wallet_button_layout, null);
        View chatTabView = LayoutInflater.from(this).inflate(R.layout.top_chat_button_layout, null);
        View settingsTabView = LayoutInflater.from(this).inflate(R.layout.top_settings_button_layout, null);
        Objects.requireNonNull(tabLayout.getTabAt(0)).setCustomView(chatTabView);
        Objects.requireNonNull(tabLayout.getTabAt(1)).setCustomView(walletTabView);
        Objects.requireNonNull(tabLayout.getTabAt(2)).setCustomView(settingsTabView);
        middleTabText = walletTabView.findViewById(R.id.tv_button2);
        leftTabText = chatTabView.findViewById(R.id.tv_button1);
        rightTabText = settingsTabView.findViewById(R.id.tv_button3);
        notificationBadge = chatTabView.findViewById(R.id.notifications);
    }

    /**
     * The list order fixes the page indices used everywhere else: 0 is ChatListFragment
     * (getChatFragment casts it) and 1 is WalletFragment (several places cast getItem(1)).
     * Reordering the list would break those casts.
     */
    private void setupViewPager() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new ChatListFragment());
        fragments.add(new WalletFragment());
        fragments.add(new SettingsFragment());
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        setupTabHeaderViews();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // The first argument is the leftmost visible page, so it is 0 while the chat page
                // is showing or while scrolling between chat and wallet. In that case the wallet
                // page is hidden.
                if (i == 0) {
                    WalletFragment walletFragment = (WalletFragment) pagerAdapter.getItem(1);
                    walletFragment.hideWalletPage();
                }
            }

            @Override
            public void onPageSelected(int i) {
                boolean showPinField = false;
                // The chat page shows search and the toolbar, the wallet page hides both, and the
                // settings page keeps the toolbar but hides search.
                if (i == 0) {
                    searchButton.setVisibility(View.VISIBLE);
                    setToolbarVisibility(View.VISIBLE);
                    getChatFragment().updateEmptyState();
                } else if (i == 1) {
                    searchButton.setVisibility(View.GONE);
                    setToolbarVisibility(View.GONE);
                    verificationModel = Utils.getVerificationModel();
                    WalletFragment walletFragment = (WalletFragment) pagerAdapter.getItem(1);
                    walletFragment.showPinEntry();
                    // A null model counts as a new user and goes to onboarding. Example: model
                    // present, isNewUser false, mnemonic set gives showPinField true and
                    // requestPinSetup. The same model with the mnemonic not set starts
                    // AuthActivity, and the PIN fields are cleared.
                    if ((verificationModel != null ? verificationModel.getIsNewUser() : true) || (verificationModel != null ? !verificationModel.getIsMnemonicSet() : false)) {
                        Intent onBoardingIntent = new Intent(MainActivity.this, AuthActivity.class);
                        onBoardingIntent.putExtra("authIntentExtra", "getStarted");
                        // Request code 191 is handled in onActivityResult. skipNextPageSelect
                        // makes the following onResume move the pager back to page 0.
                        startActivityForResult(onBoardingIntent, 191);
                        skipNextPageSelect = true;
                    } else showPinField = true;
                    if (showPinField) {
                        walletFragment.requestPinSetup();
                    } else {
                        walletFragment.clearPinFields();
                    }
                } else {
                    searchButton.setVisibility(View.GONE);
                    setToolbarVisibility(View.VISIBLE);
                }
                // updateTabColors also leaves selection mode and clears the chat selection, so
                // changing pages drops any selection.
                updateTabColors(i);
                currentPage = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Archives the selected chats and then restores the normal header.
     */
    private void clearChats() {
        getChatFragment().archiveSelectedChats();
        exitSelectionMode();
    }

    /**
     * Besides recoloring, this leaves selection mode and clears selectedUsers, even when the
     * position is unchanged. The active tab's label and drawables get txt_tab and the other two
     * get tab_text_colornw. A position outside 0..2 only runs the selection reset.
     */
    private void updateTabColors(int position) {
        exitSelectionMode();

        ChatListFragment chatFragment = getChatFragment();
        // Each level is null-checked because this can run before the chat fragment's adapter
        // exists.
        if (chatFragment != null && chatFragment.chatAdapter != null && chatFragment.chatAdapter.selectedUsers != null)
            chatFragment.chatAdapter.selectedUsers.clear();

        switch (position) {
            case 0:
                leftTabText.setTextColor(getResources().getColor(R.color.txt_tab));
                middleTabText.setTextColor(getResources().getColor(R.color.tab_text_colornw));
                rightTabText.setTextColor(getResources().getColor(R.color.tab_text_colornw));
                tintCompoundDrawables(leftTabText, getResources().getColor(R.color.txt_tab));
                tintCompoundDrawables(middleTabText, getResources().getColor(R.color.tab_text_colornw));
                tintCompoundDrawables(rightTabText, getResources().getColor(R.color.tab_text_colornw));
                break;
            case 1:
                middleTabText.setTextColor(getResources().getColor(R.color.txt_tab));
                leftTabText.setTextColor(getResources().getColor(R.color.tab_text_colornw));
                rightTabText.setTextColor(getResources().getColor(R.color.tab_text_colornw));
                tintCompoundDrawables(middleTabText, getResources().getColor(R.color.txt_tab));
                tintCompoundDrawables(leftTabText, getResources().getColor(R.color.tab_text_colornw));
                tintCompoundDrawables(rightTabText, getResources().getColor(R.color.tab_text_colornw));
                break;
            case 2:
                leftTabText.setTextColor(getResources().getColor(R.color.tab_text_colornw));
                middleTabText.setTextColor(getResources().getColor(R.color.tab_text_colornw));
                rightTabText.setTextColor(getResources().getColor(R.color.txt_tab));
                tintCompoundDrawables(leftTabText, getResources().getColor(R.color.tab_text_colornw));
                tintCompoundDrawables(middleTabText, getResources().getColor(R.color.tab_text_colornw));
                tintCompoundDrawables(rightTabText, getResources().getColor(R.color.txt_tab));
                break;
        }


    }

    @Override
    public void onContactsSynced(ContactListResponseModel contactListResponseModel) {
        // Fetching continues only when the callback gets null. The pre-increment advances the
        // page and then sends it: with the counter at 1 after the initial fetch, this requests
        // page 2.
        if (contactListResponseModel == null) contactSyncPresenter.fetchGroupList(++contactSyncPage, contactSyncPageSize);

    }

    /**
     * This and the following empty overrides satisfy the callback interfaces; their events need no
     * handling on this screen.
     */
    @Override
    public void onContactsLoaded(ContactListResponseModel contactListResponseModel) {
        //Not required here!!
    }

    @Override
    public void onContactListError(String s) {
        //Not required here!!
    }

    @Override
    public void onContactListEmpty() {
        //Not required here!!
    }

    @Override
    public void onPrivacyError() {
        //Not required here!!
    }

    @Override
    public void onLoading(boolean isLoading) {
        //Not required here!!
    }

    @Override
    public void onMessage(String message) {
        //Not required here!!
    }

    /**
     * Also supplies the activity that openSearch passes to makeSceneTransitionAnimation.
     */
    @Override
    public Activity getContext() {
        return MainActivity.this;
    }

    public void onBackClick(View View) {
        //Not required here!!
    }

    @Override
    public void onSessionExpired() {
        //Not required here!!
    }

    @Override
    public void onTokenRefreshed(Response<JsonArrayResponse<RefreshTokenResponse>> response) {
        //Not required here!!
    }

    /**
     * Passes the string to the chat fragment's applyMuteDuration and then leaves selection mode.
     */
    public void searchChats(String query) {
        getChatFragment().applyMuteDuration(query);
        exitSelectionMode();
    }


    /**
     * The server sync status is reset to false on every call. ContactSyncService starts only when
     * the sync-start flag is false and the service is not already running. The in-progress flag is
     * cleared just before the start.
     */
    private void startContactSyncIfNeeded() {
        AppPref.setserverSyncStatus(false);
        if (!AppPref.getSyncStartStatus() && !isServiceRunning(ContactSyncService.class)) {
            AppPref.setSyncingInProgress(false);
            startService(new Intent(MainActivity.this, ContactSyncService.class));
        }
    }

    /**
     * Only delegates to the superclass; the configuration passes through unchanged.
     */
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * Two passes run here. First, messages whose secret time is "1" are deleted: the query is run
     * to check that any exist and then reused for the delete. Second, every message with a secret
     * time that is not null, "-1", "null" or empty is handed to ChatUtility.schedule with its id
     * and parsed time. A value that is not an integer after trimming throws NumberFormatException
     * out of this method.
     */
    private void scheduleMuteExpiry() {
        int secrettime;
        MessageQuery rawQuery = new MessageQuery();
        rawQuery.whereSecretTimeIn("1");
        CursorWrapper cursor = rawQuery.query(getContentResolver());
        if (cursor.moveToFirst()) rawQuery.delete(getContentResolver());
        if (!cursor.isClosed()) {
            cursor.close();
        }
        MessageQuery query = new MessageQuery();
        // The cast picks the String-typed overload for the null argument. Each and() joins the
        // next condition, so all four exclusions apply together.
        query.whereSecretTimeNotIn((String) null).and();
        query.whereSecretTimeNotIn("-1").and();
        query.whereSecretTimeNotIn("null").and();
        query.whereSecretTimeNotIn("");
        MessageCursor c = query.query(getContentResolver());
        if (c.moveToFirst()) {
            do {
                // A fresh query limited to this message's id is built for each row, so the
                // scheduled work acts on that one message.
                long mid = c.getId();
                MessageQuery mquery = new MessageQuery();
                mquery.whereIdIn(c.getId());
                secrettime = Integer.parseInt(c.getSecretTime().trim());
                ChatUtility.schedule(MainActivity.this, mid, mquery, secrettime);
            }
            while (c.moveToNext());
        }
        if (!c.isClosed()) {
            c.close();
        }
    }

    /**
     * The badge shows the number of rows in the cursor, not a sum of per-chat counts. Example: 3
     * rows shows "3", and an empty cursor fails moveToFirst and hides the badge. The cursor is
     * closed here after reading, and a failure to close is only printed.
     */
    @Override
    public void onLoadFinished(Loader<UserCursor> loader, UserCursor data) {

        if (data.moveToFirst()) {
            long totalUnreadCount = data.getCount();
                if (totalUnreadCount > 0) {
                    notificationBadge.setVisibility(View.VISIBLE);
                    notificationBadge.setText(String.valueOf(totalUnreadCount));
                }  else {
                notificationBadge.setVisibility(View.GONE);
            }

        } else {
            notificationBadge.setVisibility(View.GONE);
        }

       try {
           data.close();
       } catch (Exception e) {
           e.printStackTrace();
       }
    }

    @Override
    public void onLoaderReset(Loader<UserCursor> loader) {

    }

    /**
     * The first call creates loader 1. Later calls restart it through runOnUiThread, so a call
     * from another thread still reaches LoaderManager on the main thread. Exceptions are printed
     * and dropped, so a failed reload leaves the badge as it was.
     */
    @Override
    public void changeOnMessage() {
        try {

            if (loaderManager == null) {
                loaderManager = getSupportLoaderManager();
                loaderManager.initLoader(1, null, this);
            } else {
                runOnUiThread(this::reloadChats);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * restartLoader discards the previous loader 1 and calls onCreateLoader again, which forces a
     * fresh query.
     */
    private void reloadChats() {
        loaderManager.restartLoader(1, null, MainActivity.this);
    }

    /**
     * Shows the chat page and a toast first, then sends a delete request built from the stored
     * user's country code and phone number. The local wallet data is removed later in
     * onBaseResponse. Any exception while building or sending the request is printed and dropped.
     */
    public void deleteWallet() {
        showPage(0);
        Toast.makeText(MainActivity.this, getString(R.string.error_wallet_restored), Toast.LENGTH_SHORT).show();
        try {
            DeleteWalletRequest deleteWalletRequest = new DeleteWalletRequest();
            deleteWalletRequest.setCountryCOde(dataRepository.getUser().getCountryCode());
            deleteWalletRequest.setPhoneNo(dataRepository.getUser().getPhoneNo());
            walletManager.deleteWallet(deleteWalletRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The search button is made visible for every position, including the wallet page. Tab colors
     * are applied before the page changes, and setCurrentItem fires onPageSelected only when the
     * page actually changes.
     */
    public void showPage(int position) {
        searchButton.setVisibility(View.VISIBLE);

        getChatFragment().updateEmptyState();
        updateTabColors(position);
        viewPager.setCurrentItem(position);
    }

    /**
     * The tag set here is what onSelectAllClick reads, so the tint and the toggle state stay in
     * step.
     */
    public void resetSelectionTint() {
        selectAllIcon.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.black)));
        selectAllIcon.setTag(false);
    }



    public void setSelectionTint() {
        selectAllIcon.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
        selectAllIcon.setTag(true);

    }

    /**
     * Swaps the main header and toolbar for the selection header. isSelectionMode becomes true
     * only when the chat fragment exists and its adapter reports non-regular users. With exactly
     * one chat selected, a USER-type record clears selectedIsGroup and any other type sets it. The
     * leave-group icon stays visible only when both flags are true.
     */
    public void enterSelectionMode() {
        mainHeader.setVisibility(View.GONE);
        toolbar.setVisibility(View.GONE);
        selectionHeader.setVisibility(View.VISIBLE);
        muteIcon.setVisibility(View.VISIBLE);
        leaveGroupIcon.setVisibility(View.VISIBLE);
        ChatListFragment chatFragment = getChatFragment();
        if (chatFragment != null && chatFragment.chatAdapter.hasNonRegularUsers()) {
            isSelectionMode = true;
            ArrayList<ChatDBUser> selectedUsers = chatFragment.chatAdapter.selectedUsers;
            if (selectedUsers != null && selectedUsers.size() == 1) {
                if (selectedUsers.get(0).getUserType() == RecordType.USER.ordinal()) {
                    selectedIsGroup = false;
                } else {
                    selectedIsGroup = true;
                }
            }
        } else {
            isSelectionMode = false;
        }
        if (isSelectionMode) {
            if (selectedIsGroup) leaveGroupIcon.setVisibility(View.VISIBLE);
            else leaveGroupIcon.setVisibility(View.GONE);
        } else leaveGroupIcon.setVisibility(View.GONE);

        // The listeners are rebound on each call, and the back listener captures the fragment
        // found in this call.
        selectionBackIcon.setOnClickListener((view) -> onSelectionBackClick(chatFragment, view));
        deleteIcon.setOnClickListener(this::onDeleteClick);
        leaveGroupIcon.setOnClickListener(this::onComingSoonClick);
        pinIcon.setOnClickListener(this::onPinClick);
        muteIcon.setOnClickListener(this::onMuteClick);
        archiveIcon.setOnClickListener(this::onArchiveClick);
        selectAllIcon.setOnClickListener(this::onSelectAllClick);
    }


    /**
     * DisplayDialog is configured entirely through this map. The key strings and the
     * "ACTION_DELETE" action are passed as written, so they must match what DisplayDialog reads.
     * Both input hints are empty.
     */
    private void showDeleteDialog() {
        HashMap<String, Object> chatDeleteDialogMap = new HashMap<>();
        chatDeleteDialogMap.put("DAILOGTITLE", getResources().getString(R.string.delete));
        chatDeleteDialogMap.put("DAILOGMESSAGE", getString(R.string.sure_want_chat_delete));
        chatDeleteDialogMap.put("DAILOGINPT1HINT", "");
        chatDeleteDialogMap.put("DAILOGINPT2HINT", "");
        chatDeleteDialogMap.put("DAILOGPOSITIVEMSG", getResources().getString(R.string.ok));
        chatDeleteDialogMap.put("DAILOGNEGATIVEMSG", getResources().getString(R.string.cancel));
        chatDeleteDialogMap.put("DAILOGACTION", "ACTION_DELETE");
        DisplayDialog displayDialog = new DisplayDialog(MainActivity.this);
        displayDialog.show(chatDeleteDialogMap);
    }

    /**
     * Uses the same map format as the delete dialog, with the "ACTION_MUTE" action and "8hours" as
     * the preselected choice.
     */
    void showMuteDialog() {
        HashMap<String, Object> muteDialogMap = new HashMap<>();
        muteDialogMap.put("DAILOGTITLE", getResources().getString(R.string.mute_notification_for));
        muteDialogMap.put("DAILOGMESSAGE", "");
        muteDialogMap.put("DAILOGINPT1HINT", "");
        muteDialogMap.put("DAILOGINPT2HINT", "");
        muteDialogMap.put("DAILOGPOSITIVEMSG", getResources().getString(R.string.ok));
        muteDialogMap.put("DAILOGNEGATIVEMSG", getResources().getString(R.string.cancel));
        muteDialogMap.put("DAILOGACTION", "ACTION_MUTE");
        muteDialogMap.put("SELECTED", "8hours");
        DisplayDialog displayDialog = new DisplayDialog(MainActivity.this);
        displayDialog.show(muteDialogMap);
    }

    /**
     * Picks one of two drawables for the mute icon in the selection header.
     */
    public void setMuteIcon(boolean muted) {
        if (muted) muteIcon.setImageResource(R.drawable.ic_toolbar_mute);
        else muteIcon.setImageResource(R.drawable.ic_loud);
    }

    /**
     * Picks one of two drawables for the pin icon in the selection header.
     */
    public void setPinIcon(boolean pinned) {
        if (pinned) pinIcon.setImageResource(R.drawable.pinchat_icon);
        else pinIcon.setImageResource(R.drawable.ic_unpinchat_icon);
    }

    /**
     * A result code of 0 (Activity.RESULT_CANCELED) returns early. Request 1 opens the send flow
     * with "sendToken" and "BTC" extras only while the wallet page is current. Request 191
     * (onboarding) reloads the verification model and shows the wallet page, and request 602 shows
     * the wallet page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 0) return;
        switch (requestCode) {
            case 1:
                if (getCurrentFragment() instanceof WalletFragment) {
                    Intent walletIntent = new Intent(MainActivity.this, WalletTransparentActivity.class);
                    walletIntent.putExtra("walletIntent", "sendToken");
                    walletIntent.putExtra("walletIntentExtra", "BTC");
                    startActivity(walletIntent);
                    overridePendingTransition(R.anim.slide_up, R.anim.stay);
                }
                break;
            case 191:
                verificationModel = Utils.getVerificationModel();
                showPage(1);
                break;
            case 602:
                showPage(1);
                break;
        }

    }

    /**
     * In selection mode, back acts like the selection back icon. On the chat page the activity
     * finishes only when ChatUtility.onBackSearchView returns true. On the wallet page back clears
     * the send flow and returns to the chat page instead of leaving. On the settings page back
     * runs the default behavior.
     */
    @Override
    public void onBackPressed() {
        if (selectionHeader.getVisibility() == View.VISIBLE) {
            selectionBackIcon.performClick();
        } else {
            Utils.hideVirtualKeyboard(this);
            Fragment currentFragment = getCurrentFragment();
            if (currentFragment instanceof ChatListFragment) {
                if (ChatUtility.onBackSearchView(searchView, moreButton, searchLayout)) {
                    super.onBackPressed();
                }
            } else if (currentFragment instanceof WalletFragment){
                WalletFragment walletFragment = (WalletFragment) currentFragment;
                WalletFragment.sendFlowActive = false;
                updateTabColors(0);
                viewPager.setCurrentItem(0);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * The order matters: presenters are set up first, initViews must run before setupViewPager
     * because the pager and tab views are found there, and launch extras are routed only after the
     * pager exists, since showPage uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        chatSessionManager = new PrivacySettingsPresenter();
        chatSessionManager.setView(this);
        chatSessionManager.loadPrivacySettings();

        dataRepository = new DataRepository();
        walletManager = new WalletPresenter();
        walletManager.setView(this);
        launchIntent = getIntent();
        // The invitation link is first added to the stored set. When ChatUtility.validToTakeInfo()
        // is true, every stored link is joined as a channel (if it contains LINK_PREFIX_CHANNEL)
        // or as a group, then removed, and the emptied set is saved. Otherwise the links stay
        // stored.
        if (ChatUtility.isValidInvitationIntent(getIntent())) {
            Set<String> stoptions = AppPref.getStringGroupSet();
            stoptions.add(launchIntent.getStringExtra(Constants.LINK_EXTRAS));
            AppPref.setStringGroupSet(stoptions);
            if (stoptions != null && stoptions.size() > 0) {
                if (ChatUtility.validToTakeInfo()) {
                    Set<String> pod = AppPref.getStringGroupSet();

                    if (pod.size() > 0) {
                        // iterate over a copy so links can be removed from the set while looping
                        for (String link : new ArrayList<>(pod)) {
                            // The first two entries returned by getGroupAndInvitor are passed to
                            // the join call.
                            String[] parameters = ChatUtility.getGroupAndInvitor(link);

                            if (link.contains(Constants.LINK_PREFIX_CHANNEL))
                                ChatService.chatHelper.joinChannelviaLink(parameters[0], parameters[1]);
                            else
                                ChatService.chatHelper.joinGroupviaLink(parameters[0], parameters[1]);

                            pod.remove(link);
                        }
                    }
                    AppPref.setStringGroupSet(pod);

                }
            }

        }

        initViews();
        setupViewPager();


        // Only the first matching extra is handled, checked in this order: "transaction", then
        // "chatDBUser", then "isSuccess".
        if (launchIntent != null && launchIntent.getExtras() != null) {
            if (launchIntent.hasExtra("transaction")) {
                Intent transactionIntent = new Intent(this, TransactionActivity.class);
                transactionIntent.putExtra("walletIntentExtra", launchIntent.getStringExtra("walletIntentExtra"));
                startActivity(transactionIntent);
            }  else if (launchIntent.hasExtra("chatDBUser")) {
                // The chat opens 2000 ms later through a main-thread Handler, while the chat page
                // is shown right away.
                new Handler().postDelayed(this::openChatFromIntent, 2000);
                showPage(0);
            } else if (launchIntent.hasExtra("isSuccess"))  {
                showPage(0);
            }
        }

        // Contact sync is attempted only when the contact insert flag is set.
        if (AppPref.getContactInsertstatus()) {
            startContactSyncIfNeeded();
        }
    }

    /**
     * Removes the wallet sync observer added in onResume. Any exception from the resolver is
     * printed.
     */
    @Override
    protected void onDestroy() {
        try {
            if (walletSyncObserver != null) {
                getContentResolver().unregisterContentObserver(walletSyncObserver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Clears the static send-flow flag when returning to the wallet page. This runs before
     * onResume, so that check in onResume does not by itself skip PIN entry.
     */
    @Override
    protected void onRestart() {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof WalletFragment) {
            WalletFragment walletFragment = (WalletFragment) currentFragment;
            WalletFragment.sendFlowActive = false;
        }
        super.onRestart();
    }

    /**
     * changeOnMessage runs first so the badge loader is created or refreshed. Then all
     * notifications are cancelled and the cached per-user messages are cleared.
     */
    @Override
    protected void onResume() {
        super.onResume();
        changeOnMessage();
        NotificationManager notify_manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notify_manager.cancelAll();
        NotificationUtils.usermessages.clear();
        UserQuery muteQuery = new UserQuery();
        muteQuery.whereIsMuteIn("yes");
        // Only the first muted user is examined. Example: a stored mute time of 1000 with a
        // current UTC of 1500 marks that user unmuted, while 2000 would leave the mute in place.
        UserCursor muteUser = muteQuery.query(getContentResolver());
        if (muteUser.moveToFirst()) {
            if (muteUser.getMuteTimeSet() != null) {
                lastSyncTime = Double.parseDouble(muteUser.getMuteTimeSet());
            }
            if (DateUtils.getCurrentUTC() > lastSyncTime) {
                ChatUtility.updateMuteStatusinDB(muteUser.getEjabberUsername(), false, MainActivity.this);
            }
        }
        if (!muteUser.isClosed()) {
            muteUser.close();
        }
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof WalletFragment) {
            WalletFragment walletFragment = (WalletFragment) currentFragment;
            if (walletFragment != null && !walletFragment.isDetached()) {
                verificationModel = Utils.getVerificationModel();
                // PIN entry is forced only for a known user with a mnemonic set, and only when no
                // send flow, QR result or open transaction is in progress. Balances are refreshed
                // in every case where the wallet fragment is attached.
                if (!(verificationModel != null ? verificationModel.getIsNewUser() : true) && (verificationModel != null && verificationModel.getIsMnemonicSet())) {
                    if (!WalletFragment.sendFlowActive && !QrcodeAddressScanActivity.resultDelivered && !TransactionActivity.transactionOpen) {
                        setToolbarVisibility(View.GONE);
                        searchButton.setVisibility(View.GONE);
                        ((WalletFragment) (pagerAdapter.getItem(1))).showPinEntry();
                    }
                }
                walletFragment.updateBalancesInRealm();
            }

        }

        // Wrapped in a catch block so a failing unregister or register call cannot stop onResume.
        try {
            // Descendant notifications are included, so sub-URIs of the balance URI, such as those
            // ending in "wallet_sync#...", reach the observer. Registration errors are ignored.
            // It is unregistered first, so a resume does not register it twice.
            getContentResolver().unregisterContentObserver(walletSyncObserver);
            getContentResolver().registerContentObserver(FetchBalanceService.walletSyncUri, true, walletSyncObserver);
        } catch (Exception ignored) {
        }

        // Recoloring the current tab also leaves selection mode on every resume.
        updateTabColors(viewPager.getCurrentItem());
        int item = viewPager.getCurrentItem();
        // When onboarding was started from the wallet tab, the pager is moved to the chat page
        // once and the flag is cleared.
        if (skipNextPageSelect) {
            item = 0;
            skipNextPageSelect = false;
        }
        viewPager.setCurrentItem(item);
    }

    /**
     * Has the public View-argument signature of an onClick handler and passes the click to the
     * wallet fragment at index 1.
     */
    public void onWalletClick(View view) {
        WalletFragment walletFragment = (WalletFragment) pagerAdapter.getItem(1);
        walletFragment.onWalletItemClicked(view);
    }

    /**
     * Runs the same steps as deleteWallet.
     */
    public void onWalletDeleted() {
        deleteWallet();
    }

    /**
     * Deletes the selected chats through the chat fragment and then restores the normal header.
     */
    public void resetChatSelection() {
        getChatFragment().deleteSelectedChats();
        exitSelectionMode();
    }

    /**
     * Besides looking up the views, this resets ChatConstants.groups to an empty list before the
     * first contact page request. It registers this activity for message-change notices and starts
     * the background sync. Listeners are attached last, once every view they use has been found.
     */
    private void initViews() {
        appBar = findViewById(R.id.aapbar);
        // Elevation is set to 0 on every offset change, so the app bar stays flat while it
        // scrolls.
        appBar.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> ViewCompat.setElevation(appBarLayout, 0.0F));
        searchButton = findViewById(R.id.iv_search);
        moreButton = findViewById(R.id.iv_more);
        searchView = findViewById(R.id.ed_searchView);
        searchLayout = findViewById(R.id.ll_search);
        viewPager = findViewById(R.id.bp_viewPager);
        tabLayout = findViewById(R.id.bp_tabLayout);
        deleteIcon = findViewById(R.id.lp_delete);
        leaveGroupIcon = findViewById(R.id.lp_leave_group);
        muteIcon = findViewById(R.id.lp_mute);
        selectAllIcon = findViewById(R.id.lp_selectall);
        selectAllIcon.setVisibility(View.VISIBLE);
        archiveIcon = findViewById(R.id.lp_archived);
        pinIcon = findViewById(R.id.lp_pinchat);
        archiveIcon.setVisibility(View.VISIBLE);
        pinIcon.setVisibility(View.VISIBLE);
        selectedCountText = findViewById(R.id.tv_counter);
        selectionBackIcon = findViewById(R.id.options_header_back);
        selectionHeader = findViewById(R.id.deleteoptionheader);
        selectionBackIcon.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
        selectedCountText.setTextColor(getResources().getColor(R.color.colorAccent));
        mainHeader = findViewById(R.id.viewHeader);
        toolbar = findViewById(R.id.toolbar);
        initFilters();
        // The presenter is given this activity as its callback, and onContactsSynced drives the
        // later page requests.
        contactSyncPresenter = new ContactPresenter(BaseApp.getInstance(), this, this);
        ChatConstants.groups = new ArrayList<>();
        contactSyncPresenter.fetchGroupList(contactSyncPage, contactSyncPageSize);
        ChatConnectionHelper.setChangeNotify(this);
        startBackgroundSync();
        setupListeners();
    }

    /**
     * Styles the chat search field that filters the chat list and keeps its clear button, which
     * the query listener in setupListeners shows and hides.
     */
    private void initFilters() {
        clearSearchButton = ChatUtility.setSearchView(this, searchView, searchButton, searchLayout, R.drawable.toolbargradient, R.color.colorAccent);
    }

    /**
     * Returns null until setupViewPager has created the adapter.
     */
    private Fragment getCurrentFragment() {
        return pagerAdapter != null ? pagerAdapter.getItem(viewPager.getCurrentItem()) : null;
    }

    /**
     * Always casts page 0. Returns null before the adapter exists, and callers that chain on it
     * assume it does.
     */
    public ChatListFragment getChatFragment() {
        return pagerAdapter != null ? (ChatListFragment) pagerAdapter.getItem(0) : null;
    }

    /**
     * Only loader id 1 is used. forceLoad starts the query at once instead of waiting for
     * onStartLoading.
     */
    @Override
    public Loader<UserCursor> onCreateLoader(int id, Bundle args) {
        UserListLoader ul = new UserListLoader(MainActivity.this, false, 0, false, false);
        ul.forceLoad();
        return ul;
    }

    /**
     * Changes only the app bar, whereas setToolbarVisibility also changes the tab layout and the
     * toolbar.
     */
    public void setHeaderVisibility(int visibility) {
        appBar.setVisibility(visibility);
    }

    @Override
    public void onPrivacyLoaded(JsonArrayResponse<PrivecyResponseModel> response) {
        //Not required here!!
    }

    /**
     * Reads the first list entry, so an empty list throws IndexOutOfBoundsException. The online
     * setting is compared without case against the localized "everyone" and "nobody" strings, and
     * any other value maps to the "my contacts" label. Example: "NOBODY" stores the nobody label.
     * All five values are then saved to AppPref.
     */
    @Override
    public void onRestoredPrivacyLoaded(JsonArrayResponse<PrivecyResponseModelRestore> response) {
         onlineStatus = response.list.get(0).getOnlineDisplay();
        if (onlineStatus.equalsIgnoreCase(getString(R.string.everyone))){
            privacyOnlineStatus = getString(R.string.everyone);
        }else if (onlineStatus.equalsIgnoreCase(getString(R.string.nobody))){
            privacyOnlineStatus =getString(R.string.nobody);
        }else {
            privacyOnlineStatus =getString(R.string.mycontact);
        }
         readReceipts = response.list.get(0).getReadReceipts();
         lastSeenStatus = response.list.get(0).getLastSeen();
         profilePicStatus = response.list.get(0).getProfilePic();
         statusMessage = response.list.get(0).getStatusMsg();
        AppPref.setIsOnlineStatusRestore(privacyOnlineStatus);
        AppPref.setIsReadReceipt(readReceipts);
        AppPref.setIslastSeen(lastSeenStatus);
        AppPref.setIsprofilePic(profilePicStatus);
        AppPref.setIsstatusMsg(statusMessage);
    }

    ////privacy settings work
    String privacyOnlineStatus;
    /**
     * Holds the last restored privacy values; onRestoredPrivacyLoaded fills them and then saves
     * them to AppPref.
     */
    String onlineStatus;
    String lastSeenStatus;
    String profilePicStatus;
    String statusMessage;
    Boolean readReceipts;

    /**
     * Hides or shows the app bar, tabs and toolbar together, as the wallet page requires.
     */
    public void setToolbarVisibility(int visibility) {
        appBar.setVisibility(visibility);
        tabLayout.setVisibility(visibility);
        toolbar.setVisibility(visibility);
    }

    /**
     * Does not clear the adapter's selection itself; callers such as onSelectionBackClick and
     * updateTabColors clear selectedUsers on their own.
     */
    public void exitSelectionMode() {
        // Leaving selection mode shows the main header and the toolbar again. Resetting the
        // tint also sets the select-all tag to false, so the next tap selects everything.
        mainHeader.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.VISIBLE);
        selectionHeader.setVisibility(View.GONE);
        resetSelectionTint();

    }
    /**
     * Any base response delivered here deletes the wallet from the local database, and the
     * response is not inspected.
     */
    @Override
    public void onBaseResponse(BaseResponse response) {
        Utils.deleteWalletFromDB();
    }
}
