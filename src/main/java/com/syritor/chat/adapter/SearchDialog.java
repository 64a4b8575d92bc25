/*
 * A searchable contact dialog built on ContactListDialog. It supplies the layout ids, fills in the
 * title and hint, and installs a ContactSearchAdapter over the dialog's items. The Filter passed
 * to the parent does the filtering, and each result set comes back through the filter listener,
 * which updates the adapter's query and rows and toggles an empty-state label. Tapping the
 * background view dismisses the dialog, while the close icon only clears focus and hides the
 * keyboard.
 */
package com.syritor.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syritor.R;
import com.syritor.callback.ItemActionListener;
import com.syritor.interfaces.chatinterface.Titled;
import com.syritor.ui.widget.ContactListDialog;

import java.util.ArrayList;

public class SearchDialog<T extends Titled> extends ContactListDialog<T>  {
    private String title;
    private String hint;
    private Context context;
    private ItemActionListener<T> listener;
    public SearchDialog(Context context,  String title, String hint, Filter filter, ArrayList<T> items, ItemActionListener<T> listener){
        // The parent receives null for its last two arguments, and the title, hint and listener
        // are stored only after super returns.
        super(context, items, filter, null, null);

        init(context, title, hint, listener);
    }

    public static void hideKeyboard(Context context, EditText view){
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the field's window token, so the field must be attached to a window for the
        // keyboard to be hidden.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void init(Context context, String title, String hint, ItemActionListener<T> listener){
        this.title = title;
        this.context = context;
        this.hint = hint;
        this.listener = listener;
    }

    private void onDismissClick(View v) {
        this.dismiss();
    }

    private void clearSearchFocus(EditText editText, View v){
        // Clearing focus also fires the focus listener set in setupContent, which swaps the close
        // icon back to the search icon.
        editText.clearFocus();
        hideKeyboard(this.context, editText);
    }


    private void onFilterResults(EditText editText,TextView s, ArrayList items) {
       ContactSearchAdapter adapter = (ContactSearchAdapter)this.getAdapter();
        // The query is set before the items because setItems rebinds every row, and each row reads
        // the query at that point.
        adapter.setSearchQuery(editText.getText().toString());
        adapter.setItems(items);

        // The empty label shows only when the filter returned no items.
        if (items.size() > 0){
            s.setVisibility(View.GONE);
            return;
        }
        s.setVisibility(View.VISIBLE);

    }


    @Override
    protected void setupContent(View view) {
        setContentView(view);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCancelable(true);

        TextView titleText = view.findViewById(R.id.txt_title);
        TextView emptyText = view.findViewById(R.id.txt_empty);
        ImageView closeBtn = view.findViewById(R.id.close);
        ImageView searchIcon = view.findViewById(R.id.search);
        final EditText editText = view.findViewById(getSearchFieldId());
        titleText.setText(this.title);
        editText.setHint(this.hint);
        View dummyView = view.findViewById(R.id.dummy_background);

        dummyView.setOnClickListener(v -> onDismissClick(v));

        // Raw types are used, and the adapter receives the parent's items directly, so those items
        // must be ChatDBUser even though the dialog is typed on Titled.
        ContactSearchAdapter adapter = new ContactSearchAdapter(this.getContext(), R.layout.contact_adapter_item, this.getItems());
        adapter.setClickListener(listener);
        adapter.setDialog(this);


        closeBtn.setOnClickListener(v -> clearSearchFocus(editText, v));
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                closeBtn.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.GONE);
            } else {
                closeBtn.setVisibility(View.GONE);
                searchIcon.setVisibility(View.VISIBLE);
            }
        });


        this.setFilterListener(items -> onFilterResults(editText,emptyText, items));


        // The adapter is handed to the parent last, after its click listener and dialog are set.
        this.setAdapter(adapter);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.search_dialog_compat;
    }

    @Override
    protected int getListId() {
        return R.id.rv_items;
    }

    @Override
    protected int getSearchFieldId() {
        return R.id.txt_search;
    }
}
