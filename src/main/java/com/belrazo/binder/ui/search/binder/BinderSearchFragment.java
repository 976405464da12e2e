/*
 * Drives the tabbed binder search screen and acts as the view for a BinderSearchPresenterImpl. In
 * `onCreate` it unwraps the binder from the "entity" argument and hands it to the presenter with
 * `attachData`. In `onViewCreated` it attaches itself as the presenter's view. Query changes go to
 * `presenter.search`, and the presenter calls back with counts that are written into tab titles.
 * The three tabs are messages, files and to-dos at indices 0, 1 and 2. When the search-tag flag is
 * on, a tag list with mentions and bookmarks entries is also shown, and its titles carry their own
 * counts.
 */
package com.belrazo.binder.ui.search.binder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.search.SearchTabsFragment;
import com.belrazo.binder.ui.search.TagSearchAdapter;
import com.belrazo.binder.ui.vo.LabelItemVo;
import com.belrazo.binder.ui.vo.SearchTag;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class BinderSearchFragment extends SearchTabsFragment<Binder>
        implements BinderSearchView {

    private SearchTag mentionsTab;
    private SearchTag bookmarksTab;
    private TagSearchAdapter adapter;

    private BinderSearchPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter always exists after `onCreate`, but `attachData` runs only when the
        // arguments hold a LabelItemVo.
        presenter = new BinderSearchPresenterImpl();
        Bundle args = getArguments();
        if (args != null) {
            Object object = Parcels.unwrap(args.getParcelable("entity"));
            if (object instanceof LabelItemVo) {
                Binder binder = ((LabelItemVo) object).toEntity();
                super.setSearchEntity(binder);
                presenter.attachData(binder);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // The tag adapter and tabs exist only when this flag is on. The two tag count setters
        // check the same flag before touching them.
        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_search_tag)) {
            setupSearchTabs();
        }
        // The tags are set up before `attachView`, because attaching the view makes the presenter
        // report mention and bookmark counts into them.
        presenter.attachView(this);
    }

    @Override
    protected void onQueryChanged(String query) {
        if (presenter != null) {
            presenter.search(query);
        }
    }

    @Override
    protected List<Fragment> createFragments() {
        // The fragment order here must match `getTabTitles` and the tab indices 0, 1 and 2 used by
        // the count setters. Every tab gets the same search arguments.
        List<Fragment> fragments = new ArrayList<Fragment>();
        BinderFeedSearchFragment feedFragment = new BinderFeedSearchFragment();
        feedFragment.setArguments(getSearchArguments());
        fragments.add(feedFragment);

        BinderPagesSearchFragment pageFragment = new BinderPagesSearchFragment();
        pageFragment.setArguments(getSearchArguments());
        fragments.add(pageFragment);

        BinderSearchResultsView todoFragment = new BinderSearchResultsView();
        todoFragment.setArguments(getSearchArguments());
        fragments.add(todoFragment);
        return fragments;
    }

    @Override
    protected int[] getTabTitles() {
        return new int[] {R.string.Messages, R.string.Files, R.string.To_Do_};
    }

    @Override
    public void setMentionsCount(int count) {
        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_search_tag)) {
            if (count > 0) {
                // For example, 3 mentions give a title of the Mentions string followed by "(3)". A
                // count of zero or below shows the plain label.
                mentionsTab.setTitle(String.format("%s(%d)", getString(R.string.Mentions), count));
            } else {
                mentionsTab.setTitle(SdkDelegate.getString(R.string.Mentions));
            }
            // The tag list redraws only after the adapter is notified of the new title.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setBookmarksCount(int count) {
        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_search_tag)) {
            if (count > 0) {
                bookmarksTab.setTitle(SdkDelegate.getString(R.string.Bookmarks) + "(" + count + ")");
            } else {
                bookmarksTab.setTitle(SdkDelegate.getString(R.string.Bookmarks));
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setMessagesCount(int count) {
        // The tab count is checked before `getTabAt`, so counts that arrive before the tabs exist
        // are dropped. The files and to-dos setters check for more than 1 and more than 2 tabs.
        if (tabLayout != null && tabLayout.getTabCount() > 0) {
            if (count > 0) {
                tabLayout.getTabAt(0).setText(
                        String.format("%s (%d)", SdkDelegate.getString(R.string.Messages), count));
            } else {
                tabLayout.getTabAt(0).setText(SdkDelegate.getString(R.string.Messages));
            }
        }
    }

    @Override
    public void setFilesCount(int count) {
        if (tabLayout != null && tabLayout.getTabCount() > 1) {
            if (count > 0) {
                tabLayout.getTabAt(1).setText(
                        String.format("%s (%d)", SdkDelegate.getString(R.string.Files), count));
            } else {
                tabLayout.getTabAt(1).setText(SdkDelegate.getString(R.string.Files));
            }
        }
    }

    @Override
    public void setTodosCount(int count) {
        if (tabLayout != null && tabLayout.getTabCount() > 2) {
            if (count > 0) {
                tabLayout.getTabAt(2).setText(
                        String.format("%s (%d)", SdkDelegate.getString(R.string.To_Do_), count));
            } else {
                tabLayout.getTabAt(2).setText(SdkDelegate.getString(R.string.To_Do_));
            }
        }
    }

    /**
     * The tags are created with ids 0 and 1. The click handler below dispatches on the row id with
     * those same values.
     */
    private void setupSearchTabs() {
        adapter = new TagSearchAdapter(getContext());
        mentionsTab = new SearchTag(0, R.drawable.mentioned_me);
        mentionsTab.setTitle(SdkDelegate.getString(R.string.Mentions));
        adapter.add(mentionsTab);
        bookmarksTab = new SearchTag(1, R.drawable.favorites_items);
        bookmarksTab.setTitle(SdkDelegate.getString(R.string.Bookmarks));
        adapter.add(bookmarksTab);

        tagListView.setAdapter(adapter);
        tagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                    int position, long id) {
                // Any other id is ignored.
                switch ((int) id) {
                    case 0:
                        showMentions();
                        break;
                    case 1:
                        showFavorites();
                        break;
                    default:
                        break;
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        // The presenter is released before the fragment is torn down, which stops its model
        // loading and subscriptions.
        if (presenter != null) {
            presenter.release();
        }
        super.onDestroy();
    }
}
