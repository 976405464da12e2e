package com.belrazo.binder.ui.search;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.FavoritesLoader;
import com.belrazo.binder.model.service.TeamService;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.MimeTypeResolver;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;

import java.util.List;

/**
 * The items that the user favorited, in one binder (argument "entity" a LabelItemVo) or in all
 * (a ContactItemVo of the user), newest favorite first. A row opens its feed in the binder; its
 * bookmark takes the favorite back.
 */
public class MyFavoritesFragment extends BaseFragment2 implements ActionBarProvider, View.OnClickListener,
        TeamService.TeamChangeListener, MediaSearchAdapter.ItemClickListener, MediaSearchAdapter.ItemDataProvider {
    private static final String TAG = "MyFavoritesFragment";

    private TeamService favorites;
    private MediaSearchAdapter adapter;
    private View loadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        favorites = new FavoritesLoader();
        favorites.subscribeChanges(MentionsFragment.entityOf(getArguments()), this);
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_search_feeds);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView list = (ListView) view.findViewById(android.R.id.list);
        list.setEmptyView(view.findViewById(android.R.id.empty));
        loadingView = view.findViewById(R.id.loading);
        adapter = new MediaSearchAdapter(getActivity(), 1, this, this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                MentionsFragment.openFeed(getActivity(), adapter.getItem(position).getFeed());
            }
        });

        loadingView.setVisibility(View.VISIBLE);
        favorites.retrieveTeams(new ApiCallbacks.Callback<List<Feed>>() {
            @Override
            public void onCompleted(List<Feed> feeds) {
                if (adapter != null) {
                    loadingView.setVisibility(View.GONE);
                    adapter.clear();
                    onTeamsAdded(feeds);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "retrieveFavorites: errorCode={}, message={}", errorCode, message);
                if (adapter != null) {
                    loadingView.setVisibility(View.GONE);
                    showError(message);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        favorites.unsubscribe();
        super.onDestroy();
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isRoot) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Favorited_Items);
                actionBar.showLeftBackButton(R.string.Back);
                actionBar.hideRightButton();
                actionBar.setOnClickListener(MyFavoritesFragment.this);
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left_text || v.getId() == R.id.btn_left_image) {
            NavigationUtils.finishActivity(getActivity());
        }
    }

    @Override
    public void onTeamsAdded(List<Feed> items) {
        if (adapter == null || items == null) {
            return;
        }
        for (Feed feed : items) {
            adapter.add(new DecoratedFeed(feed));
        }
        adapter.sortByTime();
    }

    @Override
    public void onTeamsUpdated(List<Feed> items) {
        if (adapter != null) {
            adapter.sortByTime();
        }
    }

    @Override
    public void onTeamsDeleted(List<Feed> items) {
        MentionsFragment.removeFeeds(adapter, items);
    }

    /**
     * The bookmark of a row: the item is no longer a favorite.
     */
    @Override
    public void onIndicatorClick(final DecoratedFeed item) {
        favorites.updateTeam(item.getFeed(), new ApiCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (adapter != null) {
                    adapter.remove(item);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                showError(message);
            }
        });
    }

    @Override
    public boolean isImageItem(DecoratedFeed item) {
        return MimeTypeResolver.isImageExtension(MimeTypeResolver.getExtension(item.getFeed().getFileName()));
    }

    @Override
    public String getDisplayText(Context context, DecoratedFeed item) {
        return BinderUtils.getDisplayName(item.getFeed());
    }
}
