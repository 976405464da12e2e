package com.belrazo.binder.ui.feed;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.cover.CoverLoader;
import com.belrazo.binder.ui.bookmark.BookmarkFragment;
import com.belrazo.binder.ui.flowtodo.FlowTodosFragment;
import com.belrazo.binder.ui.highlights.MentionMeFragment;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Highlights screen. A ViewPager holds Mentions, Bookmarks and two to-do pages. A dropdown list
 * picks the page, and the choice is stored per user.
 */
public class HighlightsFragment extends BaseFragment implements View.OnClickListener, HighlightsView {

    private static final String TAG = "b";
    private ViewPager viewPager;
    private HighlightsPagerAdapter pagerAdapter;

    private ViewGroup filterLayout;
    private ListView filterList;
    private HighlightsFilterAdapter filterAdapter;
    private TextView filterLabel;
    private ImageView dropdownIcon;
    /**
     * Keyed by page position. Each page fragment is created once and then reused.
     */
    private HashMap<Integer, Fragment> fragmentCache = new HashMap<>();

    private HighlightsPresenterView presenter;
    private RelativeLayout headerView;
    private TextView rightButton;

    public String highlightPrefKey = "highlight_select_position_";// preference name prefix, completed with the user id

    private boolean visibilityChanged;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The retained instance keeps the presenter and the fragment cache across configuration
        // changes.
        super.setRetainInstance(true);

        presenter = new HighlightsPresenter();
        presenter.attachData((Void) null);

        // With a retained instance onCreate runs once, so the user id is appended only once.
        highlightPrefKey += MyProfileInteractorImpl.getInstance().getSettings().getUserId();
    }

    @Override
    protected void onCreateViewLazy(Bundle contentView) {
        super.onCreateViewLazy(contentView);
        super.setContentView(R.layout.fragment_highlights);

        initViews();

        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    protected void onFragmentStartLazy() {
        super.onFragmentStartLazy();

        if (visibilityChanged != getUserVisibleHint()) {
            visibilityChanged = true;
        }
    }

    @Override
    protected void onFragmentStopLazy() {
        super.onFragmentStopLazy();

        visibilityChanged = getUserVisibleHint();
    }

    @Override
    public void onClick(View v) {

        // Opening the dropdown reloads the saved position so the highlighted row matches the page
        // shown.
        if ((v.getId() == R.id.highlights_filter) || (v.getId() == R.id.iv_binder_dropdown)) {
            if (filterLayout != null && filterLayout.getVisibility() == View.VISIBLE) {
                filterLayout.setVisibility(View.GONE);
            } else {
                filterLayout.setVisibility(View.VISIBLE);
                filterAdapter.setSelectedPosition(loadSelectedPosition());
                filterAdapter.notifyDataSetChanged();
            }
            updateDropdownArrow();
        } else if (v.getId() == R.id.btn_right_text) {
            if (pagerAdapter != null) {
                Fragment currentFragment = pagerAdapter.getCurrentFragment();
                if (currentFragment instanceof BookmarkFragment) {
                    BookmarkFragment bookmarkFragment = (BookmarkFragment) currentFragment;
                    bookmarkFragment.removeAll();
                } else if( currentFragment instanceof MentionMeFragment) {
                    MentionMeFragment mentionMeFragment = (MentionMeFragment) currentFragment;
                    mentionMeFragment.dismissAll();
                }
            }
        }
    }

    private void updateDropdownArrow() {
        boolean open = filterLayout != null && filterLayout.getVisibility() == View.VISIBLE;
        if (dropdownIcon != null) {
            dropdownIcon.setVisibility(View.VISIBLE);
            // Arrow turned 180 degrees while the list is open, 0 when closed.
            dropdownIcon.animate().rotation((float) (open ? 180 : 0)).start();
        }
    }

    @Override
    public void onDestroyView() {
        // Only the view is detached here. The retained presenter lives until onDestroy.
        super.onDestroyView();

        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
    }

    public void initViews() {
        headerView = (RelativeLayout) super.findViewById(R.id.header_view);
        headerView.setBackgroundColor(BrandingManager.getInstance().getNavBgColor());
        filterLabel = (TextView) super.findViewById(R.id.highlights_filter);
        filterLabel.setOnClickListener(this);
        rightButton = (TextView) super.findViewById(R.id.btn_right_text);
        rightButton.setOnClickListener(this);

        this.dropdownIcon = (ImageView) super.findViewById(R.id.iv_binder_dropdown);
        this.dropdownIcon.setOnClickListener(this);

        filterList = (ListView) super.findViewById(R.id.filter_list);
        filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HighlightsFragment.this.onFilterItemClick(parent, view,
                        position, id);
            }
        });

        // List order must match the pager positions: 0 Mentions, 1 Bookmarks, 2 and 3 the to-do
        // pages.
        List<String> filters = new ArrayList<String>();
        filters.add(getString(R.string.Mentions));
        filters.add(getString(R.string.Bookmarks));
        if(CoverLoader.getInstance().isEnabled()) {
            filters.add(getString(R.string.My_To_Dos));
            filters.add(getString(R.string.Other_To_Dos));
        }
        filterAdapter = new HighlightsFilterAdapter(getActivity());
        filterAdapter.addAll(filters);

        filterList.setAdapter(filterAdapter);

        filterLayout = (ViewGroup) super.findViewById(R.id.filter_layout);
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss on background click.
                filterLayout.setVisibility(View.GONE);
                updateDropdownArrow();
            }
        });

        this.viewPager = (ViewPager) super.findViewById(R.id.view_pager);
        fragmentCache.clear();
        pagerAdapter = new HighlightsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                saveSelectedPosition(position);
                if (filterLabel != null) {
                    filterLabel.setText(filterAdapter.getItem(position));
                }
                refreshCurrentFragment();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // Restores the page last chosen by this user.
        selectFilter(Math.min(loadSelectedPosition(), filterAdapter.getCount() - 1));
    }

    private void onFilterItemClick(AdapterView<?> parent, View view, final int position, long id) {
        selectFilter(position);
    }

    /**
     * Posted to the ViewPager so it runs after the pending layout pass. setCurrentItem with false
     * jumps without animation. The position must index filterAdapter, because the label is read
     * from it.
     */
    private void selectFilter(final int position) {
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                if (filterLayout != null) {
                    filterLayout.setVisibility(View.GONE);
                }

                updateDropdownArrow();
                viewPager.setCurrentItem(position, false);
                saveSelectedPosition(position);
                if (filterLabel != null) {
                    filterLabel.setText(filterAdapter.getItem(position));
                }
            }
        });
    }

    /**
     * Runs on every page change. The to-do pages also hide the right button, since
     * updateRightButton shows it only for pages 0 and 1.
     */
    public void refreshCurrentFragment() {
        Log.i(TAG, "refreshCurrentFragment");
        if (pagerAdapter != null) {
            Fragment currentFragment = pagerAdapter.getCurrentFragment();
            if (currentFragment instanceof BookmarkFragment) {
                BookmarkFragment bookmarkFragment = (BookmarkFragment) currentFragment;
                bookmarkFragment.refresh();
            } else if (currentFragment instanceof MentionMeFragment) {
                MentionMeFragment mentionMeFragment = (MentionMeFragment) currentFragment;
                mentionMeFragment.refresh();
            } else if (currentFragment instanceof FlowTodosFragment) {
                FlowTodosFragment flowTodosFragment = (FlowTodosFragment) currentFragment;
                flowTodosFragment.refresh();
                if (rightButton != null) {
                    rightButton.setVisibility(View.GONE);
                }
            }
        }
    }

    public class HighlightsPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The page the pager last made primary; null until the first setPrimaryItem.
         */
        private Fragment currentFragment;

        public HighlightsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return filterAdapter.getCount();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = fragmentCache.get(position);
            if (fragment == null) {
                switch (position) {
                    case 0:
                        fragment = MentionMeFragment.newInstance();
                        break;
                    case 1:
                        fragment = BookmarkFragment.newInstance();
                        break;
                    case 2:
                        fragment = FlowTodosFragment.newInstance("type_assign_to_me");
                        break;
                    case 3:
                        fragment = FlowTodosFragment.newInstance("type_create_by_me");
                        break;
                    default:
                        break;
                }
                fragmentCache.put(position, fragment);
            }
            return fragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Recorded so the right button and refresh act on the page now shown.
            currentFragment = (Fragment) object;
            super.setPrimaryItem(container, position, object);
        }

        public Fragment getCurrentFragment() {
            return currentFragment;
        }

    }

    public void saveSelectedPosition(int position) {
        // The preference file name carries the user id, so each user keeps an own saved page. Mode
        // 0 is MODE_PRIVATE, and apply writes asynchronously.
        FragmentActivity activity = getActivity();
        SharedPreferences prefs = activity.getSharedPreferences(highlightPrefKey, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("select_position", position);
        editor.apply();
    }

    public int loadSelectedPosition() {
        // Returns 0, the Mentions page, when nothing is stored.
        FragmentActivity activity = getActivity();
        SharedPreferences prefs = activity.getSharedPreferences(highlightPrefKey, 0);
        if(prefs != null) {
            return prefs.getInt("select_position", 0);
        }
        return 0;
    }

    @Override
    public void updateRightButton(int position, boolean visible) {
        int currentItemIndex = viewPager.getCurrentItem();
        if (currentItemIndex != position) {
            return;
        }
        if (currentItemIndex == 0) {
            if (rightButton != null) {
                rightButton.setText(R.string.Dismiss_All);
                rightButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        } else if (currentItemIndex == 1) {
            if (rightButton != null) {
                rightButton.setText(R.string.Remove_All);
                rightButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        } else {
            if (rightButton != null) {
                rightButton.setVisibility(View.GONE);
            }
        }
    }
}
