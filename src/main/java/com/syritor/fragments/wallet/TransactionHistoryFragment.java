/*
 * Shows a paged list of wallet transactions for one coin type, fetched through a presenter and
 * cached in Realm. createContentView builds the view once, requests the default three-month range
 * and the initial coin list, and hooks scrolling to loadMoreOnScroll. onTransactionHistory writes
 * each non-empty page to Realm in the background, then handleHistoryResponse builds or extends the
 * adapter. The loading and endReached flags gate scroll paging. The search, date and amount
 * methods wipe the cache, reset paging and refetch with the stored filter strings, which every
 * request carries.
 */
package com.syritor.fragments.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syritor.R;
import com.syritor.callback.ItemClickListener;
import com.syritor.callback.TransactionCallback;
import com.syritor.presenter.TokenRefreshPresenter;
import com.syritor.presenter.TransactionHistoryPresenter;
import com.syritor.model.repository.DataRepository;
import com.syritor.model.request.TransactionHistoryReq;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.RefreshTokenResponse;
import com.syritor.model.response.TransactionHistory;
import com.syritor.model.response.TransactionList;
import com.syritor.model.response.UserAddresses;
import com.syritor.ui.activities.wallet.ClickToViewtransactionsActivity;
import com.syritor.ui.activities.wallet.TransactionActivity;
import com.syritor.ui.activities.wallet.TransactionDetailsActivity;
import com.syritor.util.AnimationHelper;
import com.syritor.util.Constants;
import com.syritor.util.Utils;
import com.syritor.adapters.TransactionAdapter;
import com.syritor.chat.list.BaseFragment;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Response;

public class TransactionHistoryFragment extends BaseFragment
        implements ItemClickListener, TransactionCallback {

    private RecyclerView recyclerView;
    /**
     * Rows per request; loadMoreOnScroll also divides the row count by it to find the next page.
     */
    private static int pageSize = 12;
    /**
     * Static, so every instance of this fragment shares one counter; onCreateView, onViewCreated
     * and each filter method put it back to 1.
     */
    private static int pageNumber = 1;
    /**
     * True while a request is outstanding, which stops loadMoreOnScroll from sending another; it
     * starts true and is cleared when a response arrives.
     */
    private boolean loading = true;
    private boolean initialized = false;
    /**
     * Set when a page comes back empty, and stays set until a filter method resets it, so
     * scrolling stops asking for pages.
     */
    private boolean endReached = false;

    /**
     * These four strings go into every fetchTransactions call; dateRange and amountRange use the
     * form "from|to".
     */
    private String searchString = "";
    private String coinType = "";
    private String dateRange = "";
    private String amountRange = "";
    private Realm realm;

    private long startDate, endDate;

    private TransactionAdapter adapter;
    private TransactionHistoryPresenter historyPresenter;
    private TokenRefreshPresenter refreshPresenter;
    private RealmResults<TransactionList> results;
    private RealmChangeListener<RealmResults<TransactionList>> changeListener;
    /**
     * Public and static so other classes can read the largest amount of the latest page, rounded
     * to two decimals.
     */
    public static float maxAmount;
    private View rootView;
    private FrameLayout noTransactionsLayout;
    private AppCompatTextView clickToViewLink;
    private String tag = TransactionHistoryFragment.class.getSimpleName();

    @Override
    public void onTransactionHistory(@NonNull Response<JsonArrayResponse<TransactionHistory>> response) {
        // Cleared before the body check, so scrolling can ask again even after a response without
        // a body.
        loading = false;

        if (response.body() == null) return;
        // Only the first page decides the empty state; a later empty page keeps the rows already
        // shown.
        if (pageNumber == 1 && (response.body().list == null || response.body().list.get(0).getData().size() == 0)) {
            noTransactionsLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            noTransactionsLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        if (response.body() != null && response.body().list != null && response.body().list.get(0).getData().size() > 0) {
            // The rows are written on a Realm background thread and handleHistoryResponse runs in
            // the success callback, so the adapter changes only after the write succeeds; on
            // failure nothing is updated.
            realm.executeTransactionAsync(realm -> {

                        realm.insertOrUpdate(response.body().list.get(0).getData());
                    },
                    () -> handleHistoryResponse(response),
                    error -> {
                    });
        } else {
            // An empty page ends paging: the progress row added by loadMoreOnScroll is removed and
            // endReached blocks further scroll loads.
            if (adapter != null && adapter.showingProgress) {
                adapter.hideProgress();
            }
            endReached = true;
        }
        // Advances for every response with a body, empty or not.
        pageNumber++;
    }

    @Override
    public void onTransactionList(@NonNull Response<JsonArrayResponse<TransactionList>> response) {

    }


    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onLoading(boolean isLoading) {

    }

    private void handleHistoryResponse(Response response) {

        maxAmount = ((TransactionHistory) ((JsonArrayResponse) response.body())
                .list.get(0)).getMaxAmount();
        try {
            // Rounds through text, e.g. 7.456 becomes "7.46" and then 7.46f. Under a locale whose
            // decimal separator is a comma the text does not parse, the exception is caught and
            // maxAmount keeps its unrounded value.
            maxAmount = Float.parseFloat(String.format("%.2f", maxAmount));
        } catch (NumberFormatException exception) {
            exception.printStackTrace();
        }

        // The first page creates the adapter. A page asked for by scrolling (progress row showing)
        // is added to the list; any other response replaces it.
        if (adapter == null) {
            ArrayList<TransactionList> transactionList = ((TransactionHistory) ((JsonArrayResponse) response.body())
                    .list.get(0)).getData();

            adapter = new TransactionAdapter(getActivity(), transactionList);
            recyclerView.setAdapter(adapter);
        } else {
            // The adapter's own list is cleared or extended in place, then handed back to it.
            ArrayList<TransactionList> transactionList = adapter.getTransactions();
            if (adapter.showingProgress) {
                adapter.hideProgress();
            } else {
                transactionList.clear();
            }
            transactionList.addAll(((TransactionHistory) ((JsonArrayResponse) response.body())
                    .list.get(0)).getData());

            adapter.setTransactions(transactionList);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onEmpty() {

    }


    /**
     * Runs through changeListener whenever the Realm TransactionList results change. Its visible
     * effect is to remove the progress row after the first page, or to show the list on the first
     * page.
     */
    private void onRealmResultsChanged(RealmResults results) {
        try {
            if (results.isValid()) {
                realm.copyFromRealm(results);
                if (adapter != null && pageNumber != 1) {
                    if (adapter.showingProgress)
                        adapter.hideProgress();
                } else if (pageNumber == 1) {
                    recyclerView.setVisibility(View.VISIBLE);
                } else if (adapter != null && adapter.showingProgress) {
                    adapter.hideProgress();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    /**
     * calFrom holds the end, one day after now, and calTo the start, three months before now. Both
     * are formatted and joined as "start|end", and the first page is then requested for that
     * range.
     */
    private void setDefaultDateRange() {
        Calendar calTo = Calendar.getInstance();
        Calendar calFrom = Calendar.getInstance();
        calFrom.add(Calendar.DATE, 1);
        endDate = calFrom.getTimeInMillis();
        dateRange = Utils.formatTransHistoryDate(endDate);

        calTo.add(Calendar.MONTH, -3);
        startDate = calTo.getTimeInMillis();
        dateRange = Utils.formatTransHistoryDate(startDate) + "|" + dateRange;
        fetchTransactions(coinType, searchString, dateRange, amountRange);
    }

    /**
     * Sends only the coin type through loadInitialTransactionHistory. It runs on every
     * createContentView, even when the cached view is reused.
     */
    private void fetchCoinTransactions(String coinType) {
        loading = true;
        TransactionHistoryReq transactionHistoryReq = new TransactionHistoryReq();
        transactionHistoryReq.setCoinType(coinType);
        historyPresenter.loadInitialTransactionHistory(transactionHistoryReq);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageNumber = 1;
        return createContentView(inflater);
    }

    private View createContentView(LayoutInflater inflater) {

        // The view is built once per fragment instance. Later calls return the same rootView and
        // only repeat fetchCoinTransactions.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_transaction_history, null);
            if (getActivity() instanceof TransactionActivity) {
                // The coin type comes from a hosting TransactionActivity; under any other host it
                // stays "".
                coinType = ((TransactionActivity) getActivity()).getWalletType();
            }
            refreshPresenter = new TokenRefreshPresenter();
            refreshPresenter.setView(this);

            historyPresenter = new TransactionHistoryPresenter();
            historyPresenter.setView(this);

            AppCompatTextView noTransactions;
            noTransactions = (AppCompatTextView) rootView.findViewById(R.id.noTransactions);
            clickToViewLink = rootView.findViewById(R.id.tv_clickToview);
            // A separate Realm instance is opened just to read the address. It is closed only
            // after getAddress has been read, because a managed object cannot be read once its
            // Realm is closed.
            Realm addressRealm = Realm.getDefaultInstance();
            UserAddresses userAddresses = addressRealm.where(UserAddresses.class)
                    .equalTo("coinType", coinType).findFirst();

            // BTC selects one base URL and every other coin the other. The stored address is
            // appended, or nothing if no address row exists for the coin.
            String url = coinType.equalsIgnoreCase("BTC") ?
                    "https://www.blockchain.com/btc/address/" : "https://etherscan.io/address/";
            String loadUrl = url + (userAddresses != null ? userAddresses.getAddress() : "");
            addressRealm.close();
            setClickableLink(clickToViewLink, getString(R.string.here)
                    .toLowerCase(), loadUrl);
            noTransactionsLayout = (FrameLayout) rootView.findViewById(R.id.frame_no_transactions);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.th_rvTransactionHistory);

            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // Placeholder adapter with an empty list and this fragment as click listener, used
            // until handleHistoryResponse sets the first real adapter.
            final TransactionAdapter finalAdapter = new TransactionAdapter(getActivity(), new ArrayList<>());
            finalAdapter.setClickListener(this);
            AnimationHelper.recyclerViewAnimation(recyclerView);
            recyclerView.setAdapter(finalAdapter);

            setDefaultDateRange();

            // Fires on any scroll in the view tree and passes the current adapter, falling back to
            // the placeholder before the first page arrives.
            recyclerView.getViewTreeObserver().addOnScrollChangedListener(() -> {
                loadMoreOnScroll(adapter != null ? adapter : finalAdapter);
            });


        }
        fetchCoinTransactions(coinType);

        return rootView;
    }


    /**
     * Builds a full request from the given filters plus pageSize and the shared pageNumber, and
     * marks loading until onTransactionHistory clears it.
     */
    private void fetchTransactions(String coinType, String searchString,
                                   String dateRange, String amountRange) {

        loading = true;
        TransactionHistoryReq transactionHistoryReq = new TransactionHistoryReq();
        transactionHistoryReq.setCoinType(coinType);
        transactionHistoryReq.setDateRange(dateRange);
        transactionHistoryReq.setSearchString(searchString);
        transactionHistoryReq.setLimit(pageSize);
        transactionHistoryReq.setPageNo(pageNumber);
        transactionHistoryReq.setAmountRange(amountRange);
        historyPresenter.loadTransactionHistory(transactionHistoryReq);
    }



    private void loadMoreOnScroll(TransactionAdapter adapter) {

        View view = (View) recyclerView.getChildAt(recyclerView.getChildCount() - 1);
        if (view == null) return;
        // diff is how far the bottom of the last attached child lies below the visible bottom of
        // the list; zero or less means the last row is fully on screen.
        int diff = (view.getBottom() - (recyclerView.getHeight() + recyclerView.getScrollY()));

        if (diff <= 0) {
            if (!endReached && !loading) {
                // The page comes from the row count, e.g. 24 rows give 24 / 12 + 1 = 3.
                pageNumber = adapter.getTransactions().size() / pageSize + 1;
                // The progress row tells handleHistoryResponse to append the coming page instead
                // of replacing the list.
                adapter.showProgress();
                fetchTransactions(coinType, searchString, dateRange, amountRange);
            }
        }

    }


    /**
     * Deletes every cached TransactionList row in the background, for all coins, and empties the
     * adapter at once. A Realm is opened here if needed, because onViewCreated calls this before
     * onStart opens one.
     */
    private void clearTransactions() {

        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }
        realm.executeTransactionAsync(realm -> {
            RealmResults<TransactionList> results = realm.where(TransactionList.class)
                    .findAll();
            results.deleteAllFromRealm();
        });


        if (adapter != null) {
            adapter.getTransactions().clear();
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Refetches from page one with an amount range from 0 to TransactionActivity.priceProgress.
     * loading is cleared, then fetchTransactions sets it again.
     */
    public void refreshTransactions() {
        clearTransactions();
        pageNumber = 1;
        endReached = false;
        loading = false;
        amountRange = "0" + "|" + TransactionActivity.priceProgress;
        fetchTransactions(coinType, searchString, dateRange, amountRange);
    }

    /**
     * Keeps the date and amount filters and replaces only the search text before refetching from
     * page one.
     */
    public void searchTransactions(String search) {
        clearTransactions();
        pageNumber = 1;
        endReached = false;
        loading = false;
        searchString = search;
        fetchTransactions(coinType, searchString, dateRange, amountRange);
    }


    /**
     * Replaces the text with the confirmation string, then colours each occurrence of text and
     * makes it open the given URL. A text that does not occur returns with the plain string in
     * place.
     */
    public void setClickableLink(TextView textView, String text, final String loadUrl) {
        textView.setText(getString(R.string.expect_transaction_confirmation));
        String textWith = textView.getText().toString();
        int startIndex = textWith.indexOf(text);
        Spannable spans = new SpannableString(textView.getText());
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // The URL goes to ClickToViewtransactionsActivity under the "load_url" extra.
                Intent intent = new Intent(getActivity(), ClickToViewtransactionsActivity.class);
                intent.putExtra("load_url", loadUrl);
                getActivity().startActivity(intent);
            }
        };
        while (startIndex < textWith.length() && startIndex != -1) {
            startIndex = textWith.indexOf(text, startIndex);

            if (startIndex == -1)
                return;
            else {
                // each span covers four characters from the match
                spans.setSpan(clickableSpan, startIndex, startIndex + 4,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spans.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.outgoingmsg_color)),
                        startIndex, startIndex + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(spans);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            startIndex += +1; // look for next instance of s until string length...
        }
    }


    /**
     * Keeps the search and amount filters and replaces the date range with "from|to" before
     * refetching from page one.
     */
    public void filterByDateRange(String from, String to) {
        clearTransactions();
        pageNumber = 1;
        endReached = false;
        loading = false;
        dateRange = from + "|" + to;
        fetchTransactions(coinType, searchString, dateRange, amountRange);
    }


    @Override
    public void onTokenRefreshed(Response<JsonArrayResponse<RefreshTokenResponse>> response) {
        // The new token is stored first, and the history is refetched only when the shared
        // callback constant names this screen, in any letter case.
        DataRepository.storeToken(response);
        if (Constants.REFRESH_AUTHTOKEN_CALLBACK_API
                .equalsIgnoreCase("TRANSACTION_HISTORY")) {

            fetchTransactions(coinType, searchString, dateRange, amountRange);
        }
    }

    @Override
    public void onSessionExpired() {

        // The refreshed token comes back in onTokenRefreshed.
        refreshPresenter.refreshToken();
    }

    @Override
    public void onItemClick(View v, Object item) {
        // Opens the details screen with the row's reference number under "key"; an item that is
        // not a TransactionList throws, and the exception is caught.
        if (getActivity() != null && item != null) {
            try {
                Intent intent = new Intent(getActivity(), TransactionDetailsActivity.class);
                intent.putExtra("key", ((TransactionList) item).getRefNumber());
                startActivity(intent);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {
        // Each start opens a Realm and runs an async query over all cached rows. It registers the
        // listener that onViewCreated created, which runs before onStart.
        realm = Realm.getDefaultInstance();
        results = realm.where(TransactionList.class)
                .findAllAsync();
        results.addChangeListener(changeListener);
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Both onStop and onDestroy set this shared WalletFragment flag.
        WalletFragment.sendFlowActive = true;
        if (changeListener != null)
            results.removeChangeListener(changeListener);
        realm.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WalletFragment.sendFlowActive = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cache wipe and the listener are set up once per instance, guarded by initialized,
        // even when the view is created again.
        pageNumber = 1;
        if (!initialized) {
            initialized = true;
            clearTransactions();
            changeListener = results -> {
                onRealmResultsChanged(results);
            };
        }
    }

}
