package com.syritor.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.Filter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syritor.callback.ListCallback;
import com.syritor.filter.TitledItemFilter;
import com.syritor.interfaces.chatinterface.Titled;

import java.util.ArrayList;

/**
 * Dialog listing items (contacts) in a RecyclerView under a search field. A subclass names the
 * layout and the ids of the list and the search field and fills the content in
 * {@link #setupContent}, which runs when the dialog is first shown (after the subclass constructor).
 * Each change of the search text runs the filter (by default a {@link TitledItemFilter}, a
 * case-insensitive substring match on the title) and hands the matching items to the listener set
 * with {@link #setFilterListener}. The item chosen is returned by the adapter's click listener.
 */
public abstract class ContactListDialog<T extends Titled> extends Dialog {

    private final ArrayList<T> items;
    private final Filter filter;
    private RecyclerView.Adapter adapter;
    private ListCallback<T> filterListener;
    private RecyclerView list;

    /**
     * @param filter         the search filter, or null for a title filter over the items
     * @param adapter        the list adapter, or null when the subclass sets one in setupContent
     * @param filterListener told each filter result, or null when set later
     */
    public ContactListDialog(Context context, ArrayList<T> items, Filter filter,
                             RecyclerView.Adapter adapter, ListCallback<T> filterListener) {
        super(context);
        this.items = items;
        this.adapter = adapter;
        this.filterListener = filterListener;
        this.filter = filter != null ? filter
                : new TitledItemFilter<>(items, this::onFilterResult, false, 0f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(getContext()).inflate(getLayoutRes(), null);
        list = view.findViewById(getListId());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        if (adapter != null) {
            list.setAdapter(adapter);
        }
        EditText searchField = view.findViewById(getSearchFieldId());
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter.filter(s.toString());
            }
        });
        setupContent(view);
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    private void onFilterResult(ArrayList<T> result) {
        if (filterListener != null) {
            filterListener.onList(result);
        }
    }

    /**
     * Puts the inflated layout in place (setContentView) and binds its views.
     */
    protected abstract void setupContent(View view);

    protected abstract int getLayoutRes();

    protected abstract int getListId();

    protected abstract int getSearchFieldId();

    public ArrayList<T> getItems() {
        return items;
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        if (list != null) {
            list.setAdapter(adapter);
        }
    }

    public void setFilterListener(ListCallback<T> filterListener) {
        this.filterListener = filterListener;
    }
}
