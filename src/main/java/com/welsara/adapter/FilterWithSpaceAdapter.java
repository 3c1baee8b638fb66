package com.welsara.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An ArrayAdapter for AutoCompleteTextView suggestions whose filter copes with spaces: an item
 * matches when its text contains the typed text anywhere (case and repeated spaces ignored), or
 * when it contains every space-separated word of the typed text, in any order. So "ABC 12" finds
 * "12 - ABC Tyres", which the default prefix filter never offers.
 * <p>
 * The list given to the constructor is only read, never changed, so callers may keep indexing it
 * in step with their own lists.
 */
public class FilterWithSpaceAdapter<T> extends ArrayAdapter<T> {

    private final Object lock = new Object();
    private final List<T> allItems;
    /** The items that passed the last filter; null while no filter is applied. */
    private List<T> shownItems = null;
    private SpaceFilter filter;

    public FilterWithSpaceAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
        this.allItems = objects == null ? new ArrayList<T>() : objects;
    }

    private List<T> currentItems() {
        synchronized (lock) {
            return shownItems == null ? allItems : shownItems;
        }
    }

    @Override
    public int getCount() {
        return currentItems().size();
    }

    @Override
    public T getItem(int position) {
        return currentItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getPosition(T item) {
        return currentItems().indexOf(item);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new SpaceFilter();
        }
        return filter;
    }

    private static String normalise(String text) {
        return text.toLowerCase(Locale.getDefault()).trim().replaceAll("\\s+", " ");
    }

    private class SpaceFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            ArrayList<T> snapshot;
            synchronized (lock) {
                snapshot = new ArrayList<>(allItems);
            }
            FilterResults results = new FilterResults();
            String query = constraint == null ? "" : normalise(constraint.toString());
            if (query.isEmpty()) {
                results.values = snapshot;
                results.count = snapshot.size();
                return results;
            }
            String[] words = query.split(" ");
            ArrayList<T> matches = new ArrayList<>();
            for (T item : snapshot) {
                if (item == null) {
                    continue;
                }
                String text = normalise(item.toString());
                boolean matched = text.contains(query);
                if (!matched) {
                    matched = true;
                    for (String word : words) {
                        if (!text.contains(word)) {
                            matched = false;
                            break;
                        }
                    }
                }
                if (matched) {
                    matches.add(item);
                }
            }
            results.values = matches;
            results.count = matches.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            synchronized (lock) {
                shownItems = results.values == null ? new ArrayList<T>() : (List<T>) results.values;
            }
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
