/*
 * Shows the user's bookmarked feeds in a swipe-to-refresh list and routes row actions to a
 * BookmarkPresenter. The presenter is created in onCreate and attached in onViewCreated once the
 * adapter exists; it then pushes rows through setFeeds and changes through updateFeeds, and reload
 * runs on every resume. Before replying, selecting or playing, a row's feed is checked against the
 * adapter's marked set, and a marked feed gets a deleted-item dialog that ends in refresh. Audio
 * goes through an AudioFlowController made on first play and stopped on pause, destroy, refresh
 * and removal of the playing feed.
 */
package com.belrazo.binder.ui.bookmark;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.flow.AudioFlowController;
import com.belrazo.binder.ui.flow.todo.TodoDetailFragment;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.MemberItemVo;
import com.belrazo.binder.ui.widget.EmptyRecyclerView;
import com.belrazo.util.Log;

import java.util.List;

import org.parceler.Parcels;

public class BookmarkFragment extends PresenterFragment<BookmarkPresenter> implements AudioFlowController.FlowListener, BookmarkListView,
        BookmarkViewHolder.BookmarkActionListener {

    private static final String TAG = "b";

    private EmptyRecyclerView recyclerView;
    private BookmarkAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Created lazily by ensureFlowHelper on the first play and nulled in onDestroy, so every use
     * checks it for null first.
     */
    private AudioFlowController flowHelper;
    boolean showKeyboard = true;

    public static BookmarkFragment newInstance() {
        return new BookmarkFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks for fresh data on every resume, not only the first one.
        if (null != presenter)
            presenter.reload();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (flowHelper != null) {
            flowHelper.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (flowHelper != null) {
            flowHelper.stop();
            // Nulled so that a later play builds a new controller through ensureFlowHelper.
            flowHelper = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new BookmarkListPresenter();
        // The presenter's data type is Void, so null is the only value to attach.
        presenter.attachData(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_bookmarks, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        adapter = new BookmarkAdapter(getActivity());
        // Set right after construction, before the RecyclerView can create holders that copy the
        // listener.
        adapter.setListener(this);
        recyclerView = (EmptyRecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);

        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        BookmarkFragment.this.refresh();

                    }
                }
        );
        refreshLayout.setColorSchemeResources(R.color.light_blue,
                R.color.holo_green_light,
                R.color.holo_orange_light,
                R.color.holo_purple);
        View emptyView = view.findViewById(R.id.bookMark_empty);
        // EmptyRecyclerView shows this view in place of the list when the adapter reports no rows,
        // footer included.
        recyclerView.setEmptyView(emptyView);

        if (presenter != null) {
            // Attached last, so view callbacks such as setFeeds find the adapter and list
            // already set up.
            presenter.attachView(this);
        }
    }

    /**
     * Scrolls to the top, drops all rows and deleted markers, asks the presenter to clear, and
     * stops audio. The refresh spinner is turned off later, in notifyDataChanged.
     */
    public void refresh() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
        if (adapter != null) {
            adapter.clear();
        }
        if (presenter != null) {
            presenter.clearItems();
        }
        if (null != flowHelper) {
            flowHelper.stop();
        }
    }

    @Override
    public void notifyDataChanged() {
        // Skips work once the fragment is detached; otherwise it ends the pull-to-refresh spinner
        // started by a swipe.
        if (getActivity() == null)
            return;
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);
    }

    @Override
    public void setFeeds(List<Feed> feeds) {
        if (adapter != null) {
            // Wraps the raw feeds and replaces the whole adapter list, which the adapter sorts by
            // favorite time and redraws.
            adapter.setItems(DecoratedFeed.wrapAll(feeds));
        }
    }

    @Override
    public void updateFeeds(List<Feed> feeds, boolean isMyFav) {
        Log.i(TAG, "notifyItemsDeleted");
        if (adapter == null) {
            return;
        }
        if (adapter != null) {
            // With isMyFav true the feeds leave the list: a feed that is playing stops audio
            // first, each row is removed, and one sortItems call redraws, since removeItem
            // notifies nothing. A null or empty list changes nothing here.
            if (isMyFav) {
                if (feeds != null && !feeds.isEmpty()) {
                    for (Feed feed : feeds) {
                        if (flowHelper != null && flowHelper.isPlayingFeed(feed)) {
                            onLocked();
                        }
                        adapter.removeItem(feed);
                    }
                    adapter.sortItems();
                }
            } else {
                // Otherwise the feeds stay on screen but are marked in the adapter, so a later tap
                // on one shows the deleted-item dialog instead of acting on it.
                for (Feed feed : feeds) {
                    if (flowHelper != null && flowHelper.isPlayingFeed(feed)) {
                        onLocked();
                    }
                }
                adapter.addItems(feeds);
            }

            // The count is 0 only when no rows remain, because the footer is counted only
            // alongside at least one row.
            if (presenter != null)
                presenter.updateEmptyState(adapter.getItemCount() > 0);
        }
    }

    @Override
    public void addFeeds(List<Feed> feeds) {
        Log.i(TAG, "notifyItemsCreated");
    }

    @Override
    public void removeFeeds(List<Feed> feeds) {
        Log.i(TAG, "notifyItemsUpdated");
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onReplyClick(View view, Feed feed, boolean showKeyboard) {
        Log.i(TAG, "onReplyClick feed = {}", feed);
        // Kept for showFlow and showTodo, which run later.
        this.showKeyboard = showKeyboard;
        // The flag is stored before this check, so even an offline tap updates showKeyboard.
        if (!AppUtils.checkNetworkAndOnline(getContext())) {
            return;
        }

        if (adapter != null) {
            // A marked feed gets the deleted-item dialog, which ends in refresh; any other feed
            // goes to the presenter as a reply.
            if (adapter.containsItem(feed)) {
                removeFeed(feed, false);
            } else {
                if (presenter != null) {
                    presenter.replyTo(feed);
                }
            }
        }
    }

    @Override
    public void onDismissClick(View view, Feed feed) {
        if (!AppUtils.checkNetworkAndOnline(getContext())) {
            return;
        }

        if (adapter != null) {
            // Same marked-feed check as onReplyClick, but an unmarked feed goes to onItemSelected.
            if (adapter.containsItem(feed)) {
                removeFeed(feed, false);
            } else {
                if (presenter != null) {
                    presenter.onItemSelected(feed);
                }
            }
        }
    }

    @Override
    public void onNameClick(View view, Feed feed) {
        Log.i(TAG, "onBinderClick feed = {}", feed);

        if (!AppUtils.checkNetworkAndOnline(getContext())) {
            return;
        }

        UserBoard timeline = feed.getUserBoard().getUserBoard();

        // Opens the board directly only when it has both an id and an object id; otherwise opening
        // is left to the presenter.
        if (timeline != null &&
                !TextUtils.isEmpty(timeline.getId()) &&
                !TextUtils.isEmpty(timeline.getObjectId())) {
            Navigator.navigateToBinderWithEntity(getActivity(), timeline, feed);
        } else {
            if (presenter != null)
                presenter.openBinder(feed);
        }
    }

    @Override
    public void onItemClick(View view, Feed feed, boolean b) {
        Log.i(TAG, "onItemClick feed = {}", feed);
        // A row tap is handled exactly like a reply tap and passes its keyboard flag along.
        onReplyClick(view, feed, b);
    }

    @Override
    public void onPlayClick(View view, DecoratedFeed feed) {
        // Marked feeds show the dialog and do not start playback; other feeds play through the
        // controller, which is built here on first use.
        if (adapter != null && adapter.containsItem(feed.getFeed())) {
            removeFeed(feed.getFeed(), false);
        } else {
            if (null == flowHelper) {
                ensureFlowHelper();
            }
            if (null != flowHelper) {
                flowHelper.play(feed);
            }
        }
    }

    private void ensureFlowHelper() {
        if (null == flowHelper) {
            flowHelper = new AudioFlowController(this);
        }
    }


    @Override
    public void showFlow(BinderFlow flow, Feed feed) {
        Log.i(TAG, "openFlow flow = {}", flow);
        // Uses the keyboard flag from the last reply or row tap.
        FragmentTypes.showFlow(getContext(), flow, feed, showKeyboard, false, true);
    }

    @Override
    public void showTodo(BinderTodo todo) {
        Log.i(TAG, "openTodoDetail todo = {}", todo);
        MemberItemVo todoVO = new MemberItemVo();
        todoVO.loadFrom(todo);
        Bundle bundle = new Bundle();
        bundle.putBoolean("arg_flow_detail_show_keyboard", showKeyboard);
        bundle.putParcelable("BinderTodoVO", Parcels.wrap(todoVO));
        bundle.putBoolean("arg_flow_detail_show_binder_name", true);
        bundle.putBoolean("extra_need_clear_focus_for_edittext", true);
        NavigationUtils.startStackActivity(getActivity(),
                FragmentTypes.getActivityClass(8),
                TodoDetailFragment.class.getName(),
                bundle,
                TodoDetailFragment.TODO_DETAIL_TAG);
    }

    @Override
    public void removeFeed(final Feed feed, final boolean isDismissed) {
        // Every call in this class passes isDismissed false, so for those callers the dialog ends
        // only in refresh; with true, the presenter also gets onItemSelected before the refresh.
        MXAlertDialog.showSimpleMessageDialog(getContext(),
                getString(R.string.This_item_has_been_deleted),
                new MXAlertDialog.DialogCallback() {
                    @Override
                    public void doPostExecute() {
                        if (isDismissed && presenter != null) {
                            presenter.onItemSelected(feed);
                        }

                        refresh();
                    }
                });
    }

    @Override
    public void refreshFeedItem(DecoratedFeed feed) {
        if (recyclerView != null) {
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) manager;
                // Rebinds only the flow details of a visible row, without notifying the adapter.
                // The child index is an offset from the first visible row: first visible 4 and
                // position 6 give child 2. A position of -1 from indexOf lies below any visible
                // range that starts at 0 or more, so such feeds are skipped.
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                int position = adapter.indexOf(feed);
                if (position >= firstVisibleItemPosition && position <= lastVisibleItemPosition) {
                    View itemView = recyclerView.getChildAt(position - firstVisibleItemPosition);
                    BookmarkViewHolder holder = (BookmarkViewHolder) recyclerView.getChildViewHolder(itemView);
                    if (holder != null && holder.flowDetails != null) {
                        holder.flowDetails.bind(feed);
                    }
                }
            }
        }
    }

    @Override
    public void onFeedSelected(DecoratedFeed feed) {
        Log.i(TAG, "onPlayCompleted: feed={}");
    }

    /**
     * Stops any playback and unlocks screen orientation; updateFeeds calls it when a feed being
     * removed or marked is the one playing.
     */
    public void onLocked() {
        if (null != flowHelper) {
            flowHelper.stop();
        }
        AppUtils.setOrientationLocked(false, getActivity());
    }

    public void removeAll() {
        showRemoveAllDialog();
    }

    private void showRemoveAllDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(SdkDelegate.getString(R.string.Msg_remove_all_bookmarks));
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        // This tag is what onClickPositive checks to recognise the dialog.
        super.showDialog(builder.build(), "remove_all_bookmarks_dlg");
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        super.onClickPositive(dialog);

        // The tag check limits removeAll to the remove-all dialog, while super handles the click
        // first in every case.
        if ("remove_all_bookmarks_dlg".equals(dialog.getTag()) && presenter != null) {
            presenter.removeAll();
        }
    }
}
