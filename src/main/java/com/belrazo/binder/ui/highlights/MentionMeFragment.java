/*
 * Shows a list of Feed items driven by a MentionAdapter and a HighlightsPresenter that talks back
 * through the HighlightsView callbacks. onCreate builds the presenter and attaches its data,
 * onViewCreated builds the adapter, list, pull-to-refresh and new-activity banner before attaching
 * the view, and onResume asks the presenter to load, so the views exist before any load reaches
 * them. Row clicks check the network, then either show the deleted-item dialog for feeds in the
 * adapter's index or hand the feed to the presenter to open, delete or mark. The presenter calls
 * back to fill, prune, index or redraw the list and to open flows or to-dos.
 */
package com.belrazo.binder.ui.highlights;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.flow.todo.TodoDetailFragment;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.MemberItemVo;
import com.belrazo.binder.ui.widget.EmptyRecyclerView;
import com.belrazo.util.Log;

import java.util.List;

import org.parceler.Parcels;

public class MentionMeFragment extends PresenterFragment<MentionView> implements View.OnClickListener, HighlightsView, HighlightViewHolder.OnItemActionListener {

    private static final String TAG = "b";
    private MentionAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private EmptyRecyclerView recyclerView;
    private LinearLayout newActivitiesLayout;
    /**
     * Last value passed to onActionClicked; openFlow and showTopic read it to decide whether the
     * opened detail shows the keyboard. Starts true.
     */
    boolean showKeyboard = true;

    public static MentionMeFragment newInstance() {
        MentionMeFragment fragment = new MentionMeFragment();
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null)
            presenter.loadItems();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new HighlightsPresenter();
        // The presenter's data type is Void, so null is the only data attached; the cast fixes the
        // argument type.
        presenter.attachData((Void) null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mention_me, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        adapter = new MentionAdapter();
        adapter.setListener(this);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        refreshLayout = view.findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        refreshLayout.setColorSchemeResources(R.color.light_blue, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_purple);
        View emptyView = view.findViewById(R.id.empty);
        recyclerView.setEmptyView(emptyView);
        newActivitiesLayout = view.findViewById(R.id.new_activities_layout);
        newActivitiesLayout.setOnClickListener(this);
        // The banner's background must be a GradientDrawable or this cast throws; it is filled
        // with the branding colour when chat bubble branding is enabled, otherwise with the
        // default primary colour.
        GradientDrawable drawable = (GradientDrawable)newActivitiesLayout.getBackground();
        drawable.setColor(FeatureFlags.getInstance().isEnabled(R.bool.enable_chat_bubble_branding) ? BrandingManager.getInstance().getBrandingColor() : SdkDelegate.getColor(R.color.def_primary_color));
        // Attached last, after the adapter and views exist, so presenter callbacks such as
        // showEntityList have an adapter to fill.
        if (presenter != null)
            presenter.attachView(this);

    }

    /**
     * Jumps to the top, empties the adapter's list and index, clears the presenter's items and
     * hides the new-activity banner. Pull-to-refresh, the banner tap and the deleted-item dialog
     * all end here.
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
        setLoading(false);
    }

    @Override
    public void showEntityList(List<Feed> feeds) {
        if (adapter != null) {
            adapter.setItems(feeds);
        }
    }

    @Override
    public void showEmptyState() {
        // Ignored once the fragment has no activity; otherwise it only stops the pull-to-refresh
        // spinner.
        if (getActivity() == null) {
            return;
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onActionClicked(View view, Feed feed, boolean showKeyboard) {
        this.showKeyboard = showKeyboard;
        if (!AppUtils.checkNetworkAndOnline(getContext())) {
            return;
        }
        if (adapter != null) {
            if (adapter.containsItem(feed)) {
                showEntity(feed, false);
            } else {
                if (presenter != null)
                    presenter.openItem(feed);
            }
        }
    }

    @Override
    public void onDismissClicked(View view, Feed feed) {
        if (!AppUtils.checkNetworkAndOnline(getContext())) {
            return;
        }
        if (adapter != null) {
            if (adapter.containsItem(feed)) {
                showEntity(feed, false);
            } else {
                if (presenter != null)
                    presenter.deleteItem(feed);
            }
        }
    }

    @Override
    public void onBinderNameClicked(View view, Feed feed) {
        Log.i(TAG, "onBinderClick feed = {}", feed);
        if (!AppUtils.checkNetworkAndOnline(getContext())) {
            return;
        }
        UserBoard userBoard = feed.getUserBoard().getUserBoard();
        if (userBoard != null && !TextUtils.isEmpty(userBoard.getId()) && !TextUtils.isEmpty(userBoard.getObjectId())) {
            Navigator.navigateToBinderWithEntity(getActivity(), userBoard, feed);
        } else if (presenter != null)
            presenter.markItem(feed);
    }

    @Override
    public void showEntityListWithFlag(List<Feed> feeds, boolean delete) {
        Log.i(TAG, "notifyItemsDeleted");
        if (adapter == null)
            return;
        if (adapter != null) {
            if (delete) {
                if (feeds != null && !feeds.isEmpty()) {
                    for (Feed entity : feeds) {
                        adapter.removeItem(entity);
                    }
                    adapter.sortAndRefresh();
                }
            } else {
                adapter.indexItems(feeds);
            }
            if (presenter != null)
                presenter.setEmptyState(adapter.getItemCount() > 0);
        }
    }

    @Override
    public void hideEntities(List<Feed> feeds) {
        Log.i(TAG, "notifyItemsCreated");
    }

    @Override
    public void markEntitiesRead(List<Feed> feeds) {
        Log.i(TAG, "notifyItemsUpdated");
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void openFlow(BinderFlow flow, Feed feed) {
        FragmentTypes.showFlow(getContext(), flow, feed, showKeyboard, false, true);
    }

    @Override
    public void showEntity(final Feed entity, final boolean needRemove) {
        MXAlertDialog.showSimpleMessageDialog(getContext(), getString(R.string.This_item_has_been_deleted), new MXAlertDialog.DialogCallback() {
            @Override
            public void doPostExecute() {
                if (needRemove) {
                    if (presenter != null)
                        presenter.deleteItem(entity);
                }
                refresh();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.new_activities_layout) {
            refresh();
        }
    }

    @Override
    public void setLoading(boolean isLoading) {
        if (isLoading) {
            if (newActivitiesLayout != null)
                newActivitiesLayout.setVisibility(View.VISIBLE);
        } else {
            if (newActivitiesLayout != null)
                newActivitiesLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showTopic(BinderTodo todo) {
        MemberItemVo vo = new MemberItemVo();
        vo.loadFrom(todo);
        Bundle bundle = new Bundle();
        bundle.putBoolean("arg_flow_detail_show_keyboard", showKeyboard);
        bundle.putParcelable("BinderTodoVO", Parcels.wrap(vo));
        bundle.putBoolean("arg_flow_detail_show_binder_name", true);
        bundle.putBoolean("extra_need_clear_focus_for_edittext", true);
        NavigationUtils.startStackActivity(getActivity(), FragmentTypes.getActivityClass(8), TodoDetailFragment.class.getName(), bundle, TodoDetailFragment.FRAGMENT_TAG);
    }

    public void dismissAll() {
        showDismissDialog();
    }

    /**
     * Both buttons report back to this fragment; the dialog tag is what onClickPositive matches to
     * recognise this dialog.
     */
    private void showDismissDialog() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(SdkDelegate.getString(R.string.Msg_dismiss_all_mentions));
        builder.setPositiveButton(R.string.Dismiss, this);
        builder.setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.build(), "dismiss_all_bookmarks_dlg");
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        super.onClickPositive(dialog);
        if ("dismiss_all_bookmarks_dlg".equals(dialog.getTag())) {
            if (this.presenter != null) {
                presenter.stopRefreshing();
            }
        }
    }
}
