package com.belrazo.binder.ui.search;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.model.service.EntityListApi;
import com.belrazo.binder.model.service.MentionManager;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.MimeTypeResolver;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.ContactItemVo;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.LabelItemVo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import java.util.List;

/**
 * The feeds that mention the user, in one binder (argument "entity" a LabelItemVo) or in all
 * (a ContactItemVo of the user). A row opens its feed in the binder; its pin drops the mention.
 */
public class MentionsFragment extends BaseFragment2 implements ActionBarProvider, View.OnClickListener,
        EntityListApi.ListListener, MediaSearchAdapter.ItemClickListener, MediaSearchAdapter.ItemDataProvider {
    private static final String TAG = "MentionsFragment";

    private EntityListApi mentions;
    private MediaSearchAdapter adapter;
    private View loadingView;

    /**
     * The binder or the user that the "entity" argument names, or null.
     */
    static Entity entityOf(Bundle args) {
        Object vo = args == null ? null : Parcels.unwrap(args.getParcelable("entity"));
        if (vo instanceof LabelItemVo) {
            return ((LabelItemVo) vo).toEntity();
        } else if (vo instanceof ContactItemVo) {
            return ((ContactItemVo) vo).toEntity();
        }
        return null;
    }

    /**
     * Opens the feed in its binder, at the feed.
     */
    static void openFeed(Context context, Feed feed) {
        Binder binder = feed.getUserBoard();
        if (binder != null && binder.getUserBoard() != null) {
            Navigator.navigateToBinderWithEntity(context, binder.getUserBoard(), feed);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mentions = new MentionManager();
        mentions.loadItems(entityOf(getArguments()), this);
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
        adapter = new MediaSearchAdapter(getActivity(), 2, this, this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                openFeed(getActivity(), adapter.getItem(position).getFeed());
            }
        });

        loadingView.setVisibility(View.VISIBLE);
        mentions.loadEntities(new ApiCallbacks.Callback<List<Feed>>() {
            @Override
            public void onCompleted(List<Feed> feeds) {
                if (adapter != null) {
                    loadingView.setVisibility(View.GONE);
                    adapter.clear();
                    onItemsAdded(feeds);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "loadEntities: errorCode={}, message={}", errorCode, message);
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
        mentions.refresh();
        super.onDestroy();
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isRoot) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Mentions);
                actionBar.showLeftBackButton(R.string.Back);
                actionBar.hideRightButton();
                actionBar.setOnClickListener(MentionsFragment.this);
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
    public void onItemsAdded(List<Feed> items) {
        if (adapter == null || items == null) {
            return;
        }
        for (Feed feed : items) {
            adapter.add(new DecoratedFeed(feed));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemsRemoved(List<Feed> items) {
        removeFeeds(adapter, items);
    }

    /**
     * Drops the rows of the feeds from the list, if it is still shown.
     */
    static void removeFeeds(MediaSearchAdapter adapter, List<Feed> feeds) {
        if (adapter == null || feeds == null) {
            return;
        }
        for (Feed feed : feeds) {
            for (int i = adapter.getCount() - 1; i >= 0; i--) {
                if (feed.equals(adapter.getItem(i).getFeed())) {
                    adapter.remove(adapter.getItem(i));
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemsUpdated(List<Feed> items) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The pin of a row: the feed no longer counts as a mention of the user.
     */
    @Override
    public void onIndicatorClick(final DecoratedFeed item) {
        mentions.deleteEntity(item.getFeed(), new ApiCallbacks.Callback<Void>() {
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
