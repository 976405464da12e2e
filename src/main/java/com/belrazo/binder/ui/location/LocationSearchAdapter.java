/*
 * Suggestion source for the location search field: an ArrayAdapter whose rows come from the
 * suggestions list rather than its own array. A filter pass calls search on a worker thread, and
 * publishResults swaps the list in on the UI thread. search returns null here, so suggestions
 * appear only when a subclass overrides it.
 */
package com.belrazo.binder.ui.location;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

public class LocationSearchAdapter extends ArrayAdapter implements Filterable {

    /**
     * Stored by setQuery; nothing in this class reads it.
     */
    public String query = "";

    private static final String TAG = "a";

    public class Suggestion {
        public CharSequence title;
        public CharSequence description;
        public double latitude, longitude;

        public Suggestion() {
        }


        public Suggestion(CharSequence title, CharSequence description) {
            this.title = title;
            this.description = description;
        }

        @Override
        public String toString() {
            // The field shows this text after a suggestion is picked, since the filter's default
            // result conversion uses toString.
            return description.toString();
        }
    }

    public ArrayList<Suggestion> suggestions;

    @Override
    public Object getItem(int position) {
        // Returns a Suggestion from the suggestions list, not an entry of the ArrayAdapter's own
        // array.
        return getSuggestion(position);
    }

    public LocationSearchAdapter(Context context, int resId) {
        super(context, resId);
    }

    @Override
    public int getCount() {
        // Until a filter pass assigns suggestions, the adapter reports no items.
        return suggestions == null ? 0 : suggestions.size();
    }

    public Suggestion getSuggestion(int position) {
        return suggestions.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the filter's worker thread; suggestions is replaced later in
                // publishResults on the UI thread.
                FilterResults filterResults = new FilterResults();
                if (constraint != null) {
                    ArrayList<Suggestion> found = search(constraint);

                    // Assign the data to the FilterResults
                    if (found != null) {
                        filterResults.values = found;
                        filterResults.count = found.size();
                    }
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (constraint != null && results != null) {
                    // When search returns null, values stays null, so suggestions becomes null and
                    // getCount drops to 0; with the base search every query ends this way.
                    suggestions = (ArrayList<Suggestion>) results.values;
                }
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    public void setQuery(String query) {
        this.query = query;
    }

    // Returns no suggestions unless overridden
    public ArrayList<Suggestion> search(CharSequence constraint) {
        return null;
    }


}
