/*
 * Lets the user pick a country and returns its name and calling code to the calling activity.
 * onViewCreated fills a CountryAdapter with the ISO countries for which PhoneNumberUtil reports a
 * nonzero calling code, sorted by display name with a Collator. Text typed into the search field
 * runs through filterCountries into the adapter's CountryFilter. That filter keeps countries whose
 * display name contains the text, ignoring case. Tapping a row sets RESULT_OK with a country_name
 * extra, plus country_code when the code is nonzero, and finishes the activity.
 */
package com.belrazo.binder.ui.call.uc.dialpad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.base.FilterableListAdapter;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.ClearableEditText;
import com.belrazo.util.Log;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CountryPickerFragment extends BaseFragment2 implements View.OnClickListener,
        AdapterView.OnItemClickListener, ActionBarProvider {
    private static final String TAG = "h";

    private ListView listView;
    private ClearableEditText searchView;
    private CountryAdapter adapter;

    /**
     * A raw Comparator whose compare casts both arguments to Locale. Order comes from collation
     * keys of each getDisplayCountry in the default locale, so names sort by that locale's rules
     * rather than by raw char values.
     */
    private Comparator<Locale> countryComparator = new Comparator() {
        private Collator collator = Collator.getInstance();

        @Override
        public int compare(Object a, Object b) {
            return this.compareCountries((Locale) a, (Locale) b);
        }

        public int compareCountries(Locale lhs, Locale rhs) {
            return this.collator.getCollationKey(lhs.getDisplayCountry()).compareTo(this.collator.getCollationKey(rhs.getDisplayCountry()));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_country, container, false);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchView = (ClearableEditText) view.findViewById(R.id.search_query);
        searchView.setOnEventListener(new ClearableEditText.OnEventListener() {
            @Override
            public void onClear() {

            }

            @Override
            public void onTextChanged(String text) {
                // Every text change in the search field re-filters the list.
                filterCountries(text);
            }
        });

        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);

        adapter = new CountryAdapter(getContext());
        // Sorting right after addAll orders the full list. The filter's first pass snapshots this
        // sorted list as originalItems, so filtered results keep the same order.
        adapter.addAll(getAllCountries());
        adapter.sort(countryComparator);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter != null) {
            // Reading through the parent's adapter maps the tapped position onto the filtered list
            // currently shown. Anything that is not a Locale is ignored.
            Object obj = parent.getAdapter().getItem(position);
            if (obj instanceof Locale) {
                Intent intent = new Intent();
                Locale country = (Locale) obj;
                intent.putExtra("country_name", country.getDisplayCountry());
                // getCountryCodeForRegion returns 0 for a region it does not recognise, and in
                // that case country_code is left out. For example, region FR gives 33, which is
                // stored as the string "33".
                int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(country.getCountry());
                if (code != 0) {
                    intent.putExtra("country_code", String.valueOf(code));
                }
                NavigationUtils.setResultAndFinishQuietly(getActivity(), Activity.RESULT_OK, intent);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isActivityFinished) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.UC_Select_Country);
                actionBar.hideLeftButton();
                actionBar.showRightTextButton(R.string.Close);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The right text button finishes without setting a result. A view with id text1 finishes
        // with RESULT_OK and no intent data.
        if (id == R.id.btn_right_text) {
            NavigationUtils.finishActivity(getActivity());
        } else if (id == android.R.id.text1) {
            NavigationUtils.setResultAndFinishQuietly(getActivity(), Activity.RESULT_OK, null);
        }
    }

    /**
     * A Locale built with an empty language and only a region code is enough for getDisplayCountry
     * and getCountry. Regions whose calling code is 0 are skipped, so every row shown has a code
     * to display and return.
     */
    private List<Locale> getAllCountries() {
        List<Locale> list = new ArrayList<>();
        String[] countries = Locale.getISOCountries();

        for (String code : countries) {
            int phoneCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(code);
            if (phoneCode != 0) {
                Locale locale = new Locale("", code);
                list.add(locale);

            }
        }
        return list;
    }

    private void filterCountries(String text) {
        // A text change can arrive while the list view is absent; filtering is then skipped.
        if (listView == null) {
            Log.i(TAG, "mListView is destroyed");
            return;
        }
        if (adapter != null) {
            adapter.setFilterText(text.toString());
            adapter.applyFilter();
        }
    }

    /**
     * Holds Locale items in FilterableListAdapter's items list. Each row uses the platform
     * two-line layout, with the country name on top and its +code below.
     */
    private class CountryAdapter extends FilterableListAdapter {
        public CountryAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            // The tag set in createView carries both TextViews, so binding needs no view lookup.
            Locale country = (Locale) super.getItem(position);
            CountryViewHolder holder = (CountryViewHolder) view.getTag();
            holder.bind(country);
        }

        @Override
        protected boolean matches(Object item) {
            return this.matchesFilter((Locale) item);
        }

        @Override
        protected View createView(Context context, int position, ViewGroup parent, int itemViewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(android.R.layout.simple_list_item_2, null);

            CountryViewHolder holder = new CountryViewHolder();
            holder.nameView = (TextView) view.findViewById(android.R.id.text1);
            holder.codeView = (TextView) view.findViewById(android.R.id.text2);
            view.setTag(holder);

            return view;
        }

        /**
         * The filter is created on first request and then reused, so later filter passes keep the
         * originalItems snapshot taken by the first.
         */
        @Override
        public Filter getFilter() {
            if (filter == null) {
                filter = new CountryFilter();
            }
            return filter;
        }

        /**
         * Empty filter text matches every country. Otherwise this is a case-insensitive substring
         * test on the display name: for example, "land" matches both "Finland" and "Iceland". A
         * country with an empty display name never matches a non-empty filter.
         */
        protected boolean matchesFilter(Locale country) {
            if (TextUtils.isEmpty(filterText)) {
                return true;
            }

            String countryName = country.getDisplayCountry();

            if (TextUtils.isEmpty(countryName)) {
                return false;
            }

            // Lowercasing both sides with a fixed locale keeps the test independent of the device
            // locale's case rules, such as the Turkish dotted and dotless i.
            String filter = filterText.toString().toLowerCase(Locale.ENGLISH);
            String countryNameString = countryName.toLowerCase(Locale.ENGLISH);
            if (countryNameString.indexOf(filter) != -1) {
                return true;
            }
            return false;
        }

        private class CountryViewHolder {
            public TextView nameView;
            public TextView codeView;

            public void bind(Locale country) {
                nameView.setText(country.getDisplayCountry());
                // The code is formatted with a leading plus, so 44 shows as "+44".
                codeView.setText(String.format("+%d", PhoneNumberUtil.getInstance().getCountryCodeForRegion(country.getCountry())));
            }
        }

        /**
         * performFiltering runs on the Filter's worker thread and only works on copies taken under
         * lock. publishResults runs on the main thread and is where items is swapped.
         */
        private class CountryFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                FilterResults results = new FilterResults();

                // The first pass saves the full list as originalItems. Every later pass starts
                // from that snapshot, so narrowing the text and then widening it brings countries
                // back.
                if (originalItems == null) {
                    synchronized (lock) {
                        originalItems = new ArrayList<Object>(items);
                    }
                }

                // Empty text restores a copy of the full list.
                if (TextUtils.isEmpty(text)) {
                    ArrayList<Object> list;
                    synchronized (lock) {
                        list = new ArrayList<Object>(originalItems);
                    }
                    results.values = list;
                    results.count = list.size();
                } else {
                    ArrayList<Object> originalItems;
                    synchronized (lock) {
                        originalItems = new ArrayList<Object>(CountryAdapter.this.originalItems);
                    }
                    int count = originalItems.size();

                    ArrayList<Object> filteredItems = new ArrayList<Object>();

                    // Matching goes through matchesFilter, which reads the adapter's filterText
                    // field. The text argument here only decides the empty case.
                    for (int i = 0; i < count; ++i) {
                        Locale c = (Locale) originalItems.get(i);
                        if (matchesFilter(c)) {
                            filteredItems.add(c);
                        }
                    }

                    results.values = filteredItems;
                    results.count = filteredItems.size();
                }
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                items = (List<Object>) results.values;
                // A non-empty result reports a data change, while zero results invalidate the data
                // set.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }
}
