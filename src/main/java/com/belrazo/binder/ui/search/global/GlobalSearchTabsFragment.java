/*
 * Hosts the global search screen: each query change goes to the presenter, which reports counts
 * back into the tab titles and, when enabled, into the category tag titles. One
 * GlobalSearchFragment page is created and two tab titles are supplied. The optional category list
 * offers Mentions, Favorites and, if allowed, To-Dos tags, dispatched on click by tag id.
 */
package com.belrazo.binder.ui.search.global;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.cover.CoverLoader;
import com.belrazo.binder.ui.search.SearchTabsFragment;
import com.belrazo.binder.ui.search.TagSearchAdapter;
import com.belrazo.binder.ui.todo.MyTodoActivity;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.SearchTag;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class GlobalSearchTabsFragment extends SearchTabsFragment<Member> implements SearchView {
    private static final String TAG = "j";

    private GlobalSearchTabsPresenter presenter;
    private TagSearchAdapter categoryAdapter;

    /**
     * Set only by setupCategoryList(), together with categoryAdapter, so a non-null adapter means
     * both tags exist.
     */
    private SearchTag mentionsTab;
    private SearchTag favoritesTab;

    public static GlobalSearchTabsFragment newInstance() {
        return new GlobalSearchTabsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The search entity comes from the profile settings before the presenter is created; data
        // is attached here and the view only in onViewCreated().
        super.setSearchEntity(MyProfileInteractorImpl.getInstance().getSettings());
        presenter = new SearchPresenter();
        presenter.attachData(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The category list exists only when the tag flag is on; otherwise the tag count callbacks
        // return early.
        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_global_search_tag)) {
            setupCategoryList();
        }
        // Attached after the category list is built, so the tag count callbacks find it ready.
        presenter.attachView(this);
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.release();
            // Nulling the presenter makes later query changes do nothing.
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onQueryChanged(String s) {
        if (presenter != null) {
            presenter.search(s);
        }
    }

    @Override
    protected List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new GlobalSearchFragment());
        return fragments;
    }

    @Override
    protected int[] getTabTitles() {
        return new int[]{R.string.Binders, R.string.Contacts};
    }

    /**
     * Example: a count of 3 sets the title to the localized Mentions text followed by (3); 0 or
     * less restores the plain title. The adapter is then notified to redraw.
     */
    @Override
    public void showItemCount(int count) {
        if (categoryAdapter == null) {
            return;
        }
        if (count > 0) {
            mentionsTab.setTitle(String.format("%s (%d)", SdkDelegate.getString(R.string.Mentions), count));
        } else {
            mentionsTab.setTitle(SdkDelegate.getString(R.string.Mentions));
        }
        categoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void showPageCount(int count) {
        if (categoryAdapter == null) {
            return;
        }
        if (count > 0) {
            favoritesTab.setTitle(String.format("%s (%d)", SdkDelegate.getString(R.string.Favorited_Items), count));
        } else {
            favoritesTab.setTitle(SdkDelegate.getString(R.string.Favorited_Items));
        }
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Writes the count into the second tab's title, but only when at least two tabs exist.
     */
    @Override
    public void showResultCount(int count) {
        if (tabLayout != null && tabLayout.getTabCount() > 1) {
            if (count > 0) {
                tabLayout.getTabAt(1).setText(String.format("%s (%d)", SdkDelegate.getString(R.string.Contacts), count));
            } else {
                tabLayout.getTabAt(1).setText(SdkDelegate.getString(R.string.Contacts));
            }
        }
    }

    /**
     * Same pattern on the first tab.
     */
    @Override
    public void showMemberCount(int count) {
        if (tabLayout != null && tabLayout.getTabCount() > 0) {
            if (count > 0) {
                tabLayout.getTabAt(0).setText(String.format("%s (%d)", SdkDelegate.getString(R.string.Binders), count));
            } else {
                tabLayout.getTabAt(0).setText(SdkDelegate.getString(R.string.Binders));
            }
        }
    }

    /**
     * Tags carry ids 0, 1 and 3. The click switch compares the row id with these, so the adapter's
     * item ids must equal the tag ids. Any other id does nothing.
     */
    private void setupCategoryList() {
        categoryAdapter = new TagSearchAdapter(getContext());
        //add "Mentions" tag info
        mentionsTab = new SearchTag(0, R.drawable.mentioned_me);
        mentionsTab.setTitle(SdkDelegate.getString(R.string.Mentions));
        categoryAdapter.add(mentionsTab);
        //add "Favorited" tag info
        favoritesTab = new SearchTag(1, R.drawable.favorites_items);
        favoritesTab.setTitle(SdkDelegate.getString(R.string.Favorited_Items));
        categoryAdapter.add(favoritesTab);
        //add "To-Dos" tag info
        if (CoverLoader.getInstance().isEnabled() && FeatureFlags.getInstance().isEnabled(R.bool.enable_todo_tag_in_search)) {
            SearchTag todosTab = new SearchTag(3, R.drawable.search_todo_item);
            todosTab.setTitle(SdkDelegate.getString(R.string.My_To_Dos));
            categoryAdapter.add(todosTab);
        }

        this.tagListView.setAdapter(categoryAdapter);
        this.tagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch ((int) id) {
                    case 0:
                        showMentions();
                        break;
                    case 1:
                        showFavorites();
                        break;
                    case 3:
                        openTodoList();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * When the provider's app name matches the fixed string, the search input is shared as text
     * and MyTodoActivity is started; otherwise the parent's showTodoList() is used.
     */
    private void openTodoList() {
        if ("Belrazo Android".equals(
                SdkDelegate.getInstance().getProfileHolder().getProvider().getAppName())) {
            AppUtils.shareText(this.getContext(), this.searchInput);
            NavigationUtils.startStackActivity(this.getContext(), MyTodoActivity.class, null, null, true);
        } else {
            showTodoList();
        }
    }
}
