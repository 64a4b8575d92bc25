/*
 * Android Filter over a private copy of Titled items. performFiltering chooses matches by
 * lowercase title, and publishResults hands the chosen list to the ListCallback. performFiltering
 * calls notifyFilterEnd before it filters, and publishResults calls notifyFilterStart after
 * handing the results over.
 */
package com.syritor.filter;

import android.widget.Filter;

import com.syritor.callback.ListCallback;
import com.syritor.interfaces.chatinterface.Titled;
import com.syritor.util.StringUtility;

import java.util.ArrayList;
import java.util.List;

public class TitledItemFilter<T extends Titled> extends BaseFilter {

    private ArrayList<T> items;
    private ListCallback resultListener;
    private boolean fuzzyMatch;
    private final float threshold;

    public TitledItemFilter(List<T> items, ListCallback listener, boolean fuzzyMatch, float threshold) {
        this.resultListener = listener;
        this.fuzzyMatch = fuzzyMatch;
        this.threshold = threshold;
        // Copies the caller's list, so later changes to that list do not reach the filter.
        this.items = new ArrayList<>();

        synchronized (this) {
            this.items.addAll(items);
        }
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        notifyFilterEnd();

        String filterString = constraint.toString().toLowerCase();

        FilterResults results = new FilterResults();
        if (filterString.length() > 0) {
            ArrayList<T> filtered = new ArrayList<>();
            for (T entry : items) {
                String entryTitle = entry.getTitle().toLowerCase();
                if (entryTitle.contains(filterString)) {
                    filtered.add(entry);
                } else if (fuzzyMatch) {
                    String diff = StringUtility.lcs(entryTitle, filterString);
                    if (diff.length() > entry.getTitle().length() * threshold) {
                        filtered.add(entry);
                    }
                }
            }
            results.values = filtered;
            results.count = filtered.size();
        } else {
            synchronized (this) {
                // An empty constraint returns the items list itself rather than a copy.
                results.values = items;
                results.count = items.size();
            }
        }

        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        ArrayList<T> filtered = (ArrayList<T>) results.values;
        resultListener.onList(filtered);
        notifyFilterStart();
    }

}
