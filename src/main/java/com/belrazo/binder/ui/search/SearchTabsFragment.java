package com.belrazo.binder.ui.search;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.search.global.EmbeddedTodoFragment;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.ContactItemVo;

import org.parceler.Parcels;

import java.util.List;

/**
 * A search screen: a search box, a list of tags (mentions, favorites, to-dos) and one result tab
 * per fragment that the subclass makes. Each change of the search text goes to onQueryChanged.
 *
 * @param <T> what is searched in, a binder or the signed-in user
 */
public abstract class SearchTabsFragment<T> extends com.belrazo.binder.ui.base.BaseFragment2 {
    private static final String TAG = "SearchTabsFragment";

    /**
     * The result tabs, whose titles the subclass updates with the counts.
     */
    protected TabLayout tabLayout;
    /**
     * The tags under the search box; the subclass gives it its adapter.
     */
    protected ListView tagListView;
    /**
     * The text in the search box.
     */
    protected String searchInput = "";

    private T searchEntity;

    /**
     * The text in the search box changed.
     */
    protected abstract void onQueryChanged(String query);

    /**
     * The fragments of the result tabs, in tab order.
     */
    protected abstract List<Fragment> createFragments();

    /**
     * The titles of the result tabs, in tab order.
     */
    protected abstract int[] getTabTitles();

    protected void setSearchEntity(T entity) {
        searchEntity = entity;
    }

    protected T getSearchEntity() {
        return searchEntity;
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_search_tabs);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
        tagListView = (ListView) view.findViewById(R.id.lv_search_tags);
        tabLayout = (TabLayout) view.findViewById(R.id.search_tabs);

        final List<Fragment> fragments = createFragments();
        final int[] titles = getTabTitles();
        ViewPager pager = (ViewPager) view.findViewById(R.id.search_pager);
        pager.setOffscreenPageLimit(Math.max(1, fragments.size()));
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position < titles.length ? getString(titles[position]) : "";
            }
        });
        tabLayout.setupWithViewPager(pager);

        EditText input = (EditText) view.findViewById(R.id.search_input);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchInput = s.toString();
                onQueryChanged(searchInput);
            }
        });
    }

    /**
     * The arguments that the result tabs and the tag screens take: this screen's arguments, which
     * name the binder under "entity", or else the signed-in user under "entity".
     */
    protected Bundle getSearchArguments() {
        Bundle args = new Bundle();
        if (getArguments() != null) {
            args.putAll(getArguments());
        }
        if (!args.containsKey("entity") && searchEntity instanceof Member) {
            Member user = (Member) searchEntity;
            ContactItemVo vo = new ContactItemVo();
            vo.setId(user.getId());
            vo.setObjectId(user.getObjectId());
            args.putParcelable("entity", Parcels.wrap(vo));
        }
        return args;
    }

    /**
     * Opens the feeds that mention the user, in the binder or everywhere.
     */
    protected void showMentions() {
        NavigationUtils.startStackActivityWithFragment(getContext(), MXStackActivity.class, MentionsFragment.class,
                getSearchArguments());
    }

    /**
     * Opens the items that the user favorited, in the binder or everywhere.
     */
    protected void showFavorites() {
        NavigationUtils.startStackActivityWithFragment(getContext(), MXStackActivity.class, MyFavoritesFragment.class,
                getSearchArguments());
    }

    /**
     * Shows the user's to-dos over this screen; their back button returns here.
     */
    protected void showTodoList() {
        EmbeddedTodoFragment todos = new EmbeddedTodoFragment();
        todos.setArguments(getSearchArguments());
        getFragmentManager().beginTransaction().add(getId(), todos).addToBackStack(null).commit();
    }
}
