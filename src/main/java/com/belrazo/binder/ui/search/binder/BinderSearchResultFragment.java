/*
 * Base list fragment for one tab of binder search results. `onCreate` reads the binder from the
 * "entity" argument, creates a BinderSearchResultPresenter for it, registers on the event bus, and
 * looks up a chat search controller keyed by the binder's board id. `onViewCreated` creates the
 * SearchResultAdapter and then attaches the presenter. Subclasses override `onSearchResult` to
 * fill the adapter. Clicks open a feed, page, file or to-do. Feeds and to-dos go through the
 * controller's listeners when present, and otherwise a bus event is posted and the activity is
 * finished. Pages and files always open the entity and then finish the activity.
 */
package com.belrazo.binder.ui.search.binder;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.search.BaseSearchFragment;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.vo.LabelItemVo;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.ChatSearchControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

import java.util.List;

import org.parceler.Parcels;

public class BinderSearchResultFragment extends BaseSearchFragment
        implements AdapterView.OnItemClickListener, BinderSearchResultView {

    private static final String TAG = "h";

    protected SearchResultAdapter adapter;
    private BinderSearchContract presenter;
    private ChatSearchControllerImpl searchController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration is paired with the unregister in `onDestroy`.
        BusProvider.getBus().register(this);

        Bundle args = getArguments();
        Binder binder = null;
        if (args != null) {
            Object object = Parcels.unwrap(args.getParcelable("entity"));
            if (object instanceof LabelItemVo) {
                binder = ((LabelItemVo) object).toEntity();
            }
        }
        this.presenter = new BinderSearchResultPresenter(binder);
        // The binder is passed through the constructor, so `attachData` gets no data of its own.
        this.presenter.attachData((Void) null);

        // The controller may be absent. Each later use checks it for null and falls back to bus
        // events.
        searchController = (ChatSearchControllerImpl)ActionListenerManager.getInstance().getObject(binder.getUserBoard().getBoardId(), "ChatSearchController");
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.release();
        }
        BusProvider.getBus().unregister(this);
        super.onDestroy();
    }

    @Override public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // The adapter is created only here. Result callbacks and `findBinderItem` rely on the view
        // already being created.
        adapter = new SearchResultAdapter(getActivity());
        getListView().setOnItemClickListener(this);
        getListView().setAdapter(adapter);
        if (presenter != null) {
            // The presenter attaches after the adapter is set, so callbacks that fill the list
            // find it.
            presenter.attachView(this);
        }
    }

    @Override
    public void onSearchResult(List<Feed> feedList, List<BinderPage> pageList,
                               List<BinderFile> fileList,
                               List<BinderTodo> todoList, Binder binder,
                               String query,
                               boolean append) {
        // The method was override in subclass.
    }

    @Override
    public void onSearchFailed(int errorCode, String message, Binder binder, String s) {
        // On failure the binder row's loading state is cleared so it stops showing progress. The
        // spinner is hidden even when the row is not found.
        ListItem binderItem = findBinderItem(binder);
        if (binderItem != null) {
            binderItem.loadState = ListItem.LoadState.ItemLoaded;
            adapter.notifyDataSetChanged();
        }
        loadingView.setVisibility(View.GONE);
    }

    /**
     * This is a linear scan that returns the first row whose data is a Binder equal to the given
     * one, or null. The given binder must be non-null, because `equals` is called on it.
     */
    protected ListItem findBinderItem(final Binder binder) {
        for (ListItem item : adapter.getItems()) {
            if (!(item.data instanceof Binder)
                    || !binder.equals(item.data)) {
                continue;
            }
            return item;
        }
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The base class click handling runs before dispatching on the row type.
        super.onListItemClick(getListView(), view, position, id);
        ListItem item = adapter.getItem(position);
        switch (item.itemType) {
            case ItemBinderFeed:
                Feed feed = (Feed) item.data;
                // A true result from the history limit check blocks opening the feed. The
                // controller's listener is passed along when there is one, and null otherwise.
                if (UsageLimits.checkBoardHistoryLimit(feed, (searchController!=null?searchController.getMessageHistoryBeyondPermissionEventListener():null))) {
                    return;
                }
                openFeed(feed);
                break;
            case ItemBinderPage:
                // Page and file rows take their binder from the parent binder row. A null binder
                // is logged and the click does nothing.
                openBinderToPage((Binder) item.parent.data, (BinderPage) item.data);
                break;
            case ItemBinderFile:
                openFileToPage((Binder) item.parent.data, (BinderFile) item.data);
                break;
            case ItemBinderTodo:
                openTodo((BinderTodo) item.data);
                break;
            default:
                break;
        }
    }

    private void openFeed(Feed feed) {
        if (searchController!=null && searchController.getOpenFeedActionListener()!=null){
            UserBoard userBoard = UserBinderUtils.getUserBinder(feed.getBoardId());
            searchController.getOpenFeedActionListener().onAction(null, new FeedData(new ChatImpl(userBoard), feed.getId()));
        }else{
            // Without a controller listener, the search activity is closed first and the feed is
            // then posted on the bus with event code 128. To-dos use code 129.
            finishActivity();
            BusEvent evt = new BusEvent(feed, 128);
            BusProvider.getBus().post(evt);
        }
    }

    private void openTodo(BinderTodo todo) {
        if (searchController!=null && searchController.getOpenTodoActionListener()!=null){
            searchController.getOpenTodoActionListener().onAction(null, new TodoImpl(todo));
        }else {
            finishActivity();
            BusEvent evt = new BusEvent(todo, 129);
            BusProvider.getBus().post(evt);
        }
    }

    private void openBinderToPage(Binder binder, BinderPage page) {
        if (binder == null) {
            Log.w(TAG, "openBinderToPage(), binder is null");
            return;
        }
        // The entity is opened before this activity finishes, using the still-attached activity as
        // the launch context.
        FragmentTypes.openEntity(getActivity(), binder, page);
        finishActivity();
    }

    private void openFileToPage(Binder binder, BinderFile doc) {
        if (binder == null) {
            Log.w(TAG, "openFileToPage(), binder is null");
            return;
        }
        FragmentTypes.openEntity(getActivity(), binder, doc);
        finishActivity();
    }

    private void finishActivity() {
        // The keyboard is hidden before finishing.
        FragmentActivity activity = getActivity();
        NavigationUtils.hideKeyboard(activity);
        activity.finish();
    }
}
