package com.belrazo.binder.ui.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.util.AppUtils;

import java.util.Locale;

/**
 * A list of search results under the search box of a search screen, with a loading indicator
 * that the result screens show while a search runs.
 */
public abstract class BaseSearchFragment extends BaseFragment2 {
    private static final String TAG = "BaseSearchFragment";

    private ListView listView;

    /**
     * Shown while a search is running; the result screens hide it when results or an error come.
     */
    protected View loadingView;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_search_result);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
        listView = (ListView) view.findViewById(android.R.id.list);
        loadingView = view.findViewById(R.id.loading);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                onListItemClick((ListView) parent, row, position, id);
            }
        });
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * A result row was tapped: the search box's keyboard goes away. Subclasses open the result.
     */
    public void onListItemClick(ListView list, View row, int position, long id) {
        AppUtils.hideKeyboard(getActivity(), list);
    }

    /**
     * Whether the text holds the keyword, ignoring case; an empty text or keyword holds nothing.
     */
    protected boolean containsKeyword(String text, String keyword) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            return false;
        }
        return text.toLowerCase(Locale.getDefault()).contains(keyword.toLowerCase(Locale.getDefault()));
    }
}
