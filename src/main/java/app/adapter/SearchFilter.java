/*
 * Implements the search the adapters share. performFiltering runs on Filter's worker thread and
 * collects matches, and publishResults hands them to the subclass on the main thread through
 * setFiltered. Subclasses supply the texts to match and decide how to show the result.
 */
package app.adapter;

import android.widget.Filter;

import java.util.ArrayList;

/**
 * The adapters' search: the non-null items of the caller's list with a text containing the search
 * text, ignoring case. An empty search text finds null: the adapter shows the whole list again.
 */
public abstract class SearchFilter<T> extends Filter {

    /**
     * The caller's own list, not a copy; each search reads its contents at that moment.
     */
    private final ArrayList<T> items;

    protected SearchFilter(ArrayList<T> items) {
        this.items = items;
    }

    /**
     * The texts of the item a search looks in; null texts match nothing.
     */
    protected abstract String[] texts(T item);

    /**
     * Receives a search's result: the items found, or null when the search text is empty.
     */
    protected abstract void setFiltered(ArrayList<T> found);

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        // Trimmed and lower-cased once; e.g. "  Rain " becomes "rain", which matches a title
        // "Summer Rain".
        String query = constraint == null ? "" : constraint.toString().trim().toLowerCase();
        if (!query.isEmpty()) {
            ArrayList<T> found = new ArrayList<>();
            // Iterates a snapshot copy rather than the live list, which the main thread may change
            // while the search runs.
            for (T item : new ArrayList<>(items)) {
                if (item != null && matches(texts(item), query)) {
                    found.add(item);
                }
            }
            results.values = found;
            results.count = found.size();
        }
        // For an empty query results.values is still null, so setFiltered receives null and the
        // adapter shows its full list.
        return results;
    }

    private static boolean matches(String[] texts, String query) {
        for (String text : texts) {
            if (text != null && text.toLowerCase().contains(query)) {
                return true;
            }
        }
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence constraint, FilterResults results) {
        setFiltered((ArrayList<T>) results.values);
    }
}
