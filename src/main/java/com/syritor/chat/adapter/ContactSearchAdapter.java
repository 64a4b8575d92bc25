/*
 * RecyclerView adapter for the contact search dialog. Each row shows a user's name, Jabber user
 * name and avatar, and when a search query is set the name is drawn through
 * StringUtility.highlightLCS in a fixed colour. Items are held generically, but each row is cast
 * to ChatDBUser when bound. SearchDialog wires it up: it passes in the dialog and the click
 * listener, and on each filter result it sets the query before replacing the list, so the rebind
 * that setItems triggers already sees the new query. Row taps go to the ItemActionListener
 * together with the dialog.
 */
package com.syritor.chat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syritor.R;
import com.syritor.callback.ItemActionListener;
import com.syritor.interfaces.chatinterface.Titled;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.ui.widget.ContactListDialog;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.StringUtility;
import com.syritor.util.Utils;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchAdapter<T extends Titled> extends RecyclerView.Adapter<ContactSearchAdapter.ContactViewHolder> {
    private List<T> items = new ArrayList<>();
    private boolean highlightEnabled = true;
    private ItemActionListener clickListener;
    private LayoutInflater inflater;
    private int layoutRes;
    private ContactBindListener<T> bindListener;
    /**
     * Parsed with Color.parseColor, which reads eight hex digits as alpha followed by red, green
     * and blue.
     */
    private String highlightColor= "#FFED2E47";
    private String searchQuery;
    private ContactListDialog dialog;

    /**
     * Package-private entry point that SearchDialog uses; it delegates with no bind listener.
     */
    ContactSearchAdapter(Context context, int layoutRes, List<T> items){
        this(context, layoutRes, null, items);
    }


    private ContactSearchAdapter(Context context, int layoutRes, ContactBindListener<T> listener, List<T> items){
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.layoutRes = layoutRes;
        this.bindListener = listener;

    }


    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow row order rather than a particular user.
        return position;
    }

    private void bindItem(ChatDBUser model, ContactViewHolder holder, final int position) {
        // The bind listener runs before the defaults below, so anything it writes to the title,
        // subtitle, image or root click listener is overwritten by them.
        if(bindListener != null){
            bindListener.onBind(holder, model, position);
        }

        TextView titleView = holder.findView(R.id.text);
        TextView phoneView = holder.findView(R.id.adminText);
        phoneView.setText(model.getJabberUserName());
        CircularImageView imageView = holder.findView(R.id.image);
        if (model.isProfile())
            ChatUtility.setImagewithPlaceHolder(model.getProfile_pic(),imageView);
        else
            imageView.setImageResource(R.drawable.user_dummy);


        // Highlighting needs all three: a query, the flag turned on, and a non-null name;
        // otherwise the capitalised name is shown plain.
        if (getSearchQuery() != null && highlightEnabled && model.getUsername() != null) {
            CharSequence highlightedMessage = StringUtility.highlightLCS(Utils.capitalized(model.getUsername()),getSearchQuery(),Color.parseColor(highlightColor));
            titleView.setText(highlightedMessage);
        } else {
            titleView.setText(Utils.capitalized(model.getUsername()));

        }
        if(clickListener != null){
            // The lambda captures the position passed at bind time, and the listener is installed
            // only when a click listener exists.
            holder.getRootView().setOnClickListener(v -> onItemClick(model, position, v));

        }

    }


    private String getSearchQuery() {
        return searchQuery;
    }

    private void onItemClick(final ChatDBUser item, int index, View rootView){
        clickListener.onAction(dialog, item, index);
    }


    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        // Precondition: every item must be a ChatDBUser, or this cast throws ClassCastException.
        ChatDBUser item = (ChatDBUser) getItem(position);

        this.bindItem(item, holder, position);


    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(layoutRes, parent, false);
        // The holder is also stored as the view's tag and read back from it.
        v.setTag(new ContactViewHolder(v));
        return (ContactViewHolder) v.getTag();
    }

    public void setItems(List<T> items){
        this.items = items;
        // Full refresh with no diffing, so every visible row rebinds and picks up the current
        // search query.
        this.notifyDataSetChanged();
    }

    ContactSearchAdapter setDialog(ContactListDialog dialog){
        this.dialog = dialog;
        return this;
    }

    void setClickListener(ItemActionListener clickListener){
        this.clickListener = clickListener;
    }

     /**
      * Returns this for chaining. It does not rebind, so the new query shows only on the next
      * bind, such as the one setItems triggers.
      */
     ContactSearchAdapter setSearchQuery(String searchQuery){
        this.searchQuery = searchQuery;
        return this;
    }

    public interface ContactBindListener<T>{
        void onBind(ContactViewHolder holder, ChatDBUser item, int position);
    }

    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        private View rootView;

        public ContactViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
        }

        View getRootView() {
            return rootView;
        }

        <T extends View> T findView(int viewId){
            // Generic and unchecked, so callers get the type they assign to; a wrong id and type
            // pairing fails with ClassCastException at the assignment.
            return rootView.findViewById(viewId);
        }
    }
}
