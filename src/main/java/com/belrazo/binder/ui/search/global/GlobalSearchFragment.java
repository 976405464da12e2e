package com.belrazo.binder.ui.search.global;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.search.BaseSearchFragment;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.vo.ListItem;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.GlobalSearchControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GlobalSearchFragment extends BaseSearchFragment implements BinderSearchView, SearchResultAdapter.OnItemClickListener {

    private static final String TAG = "a";

    /**
     * Looked up by key in onCreate and may be null, so every use below checks it first.
     */
    private GlobalSearchControllerImpl controller;

    private GlobalSearchPresenter presenter;

    private SearchResultAdapter resultAdapter;

    private ListView listView;

    private TextView footerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built before any view exists and receives this fragment as its view
        // only in onViewCreated.
        presenter = new BinderSearchPresenter();
        presenter.attachData(null);
        controller = (GlobalSearchControllerImpl) ActionListenerManager.getInstance().getObject(null, "GlobalSearchController");
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.release();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated( View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resultAdapter = new SearchResultAdapter(getActivity());
        resultAdapter.setOnItemClickListener(this);

        listView = getListView();
        listView.setAdapter(resultAdapter);
        // The footer is built before the presenter is attached, because enableLoadMore and
        // disableLoadMore use footerView and listView as soon as the presenter can call back into
        // the view.
        setupFooter();

        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onListItemClick( ListView l,  View v, int position, long id) {
        ListItem li = resultAdapter.getItem(position);
        switch (li.itemType) {
            case ItemBinder:
                // A visible binder row opens its chat. A hidden one goes to onItemClick, which may
                // start loading its matches and then expands it.
                if (li.isVisible()) {
                    openChat((UserBoard) li.data);
                } else {
                    onItemClick(v, position);
                }
                break;
            case ItemBinderFeed:
                Feed feed = (Feed) li.data;
                // When the history-limit check returns true the feed is not opened. The
                // controller's listener, if there is one, is handed to that check.
                if (UsageLimits.checkBoardHistoryLimit(feed, controller == null ? null : controller.getMessageHistoryBeyondPermissionEventListener())) {
                    return;
                }
                openFeed(feed);
                break;
            case ItemBinderPage:
                openPage((UserBoard) li.parent.data, (BinderPage) li.data);
                break;
            case ItemBinderFile:
                openFile((UserBoard) li.parent.data, (BinderFile) li.data);
                break;
            case ItemBinderTodo:
                openTodo((UserBoard) li.parent.data, (BinderTodo) li.data);
                break;
            case ItemBinderUser:
                BoardMember member = (BoardMember) li.data;
                if (presenter != null) {
                    // A member tap searches with the member's email as the keyword and the
                    // member's id as the user id.
                    presenter.search(member.getEmail(), member.getId());
                }
                break;

        }
    }

    @Override
    public void showBinders( List<UserBoard> binders,  String keyword, boolean append) {
        // In append mode the new page of binders is merged into the existing binder rows. A binder
        // not yet listed gets a new row numbered after the adapter's current items. A binder
        // already listed is hidden rather than duplicated. Every binder in the page is marked
        // ready to load, so its first tap fetches its matches.
        if (append) {
            List<ListItem> list = resultAdapter.getBinderItems();
            int row = resultAdapter.getItemCount();
            int type = resultAdapter.getBinderViewType();
            int index = resultAdapter.getBinderHeader().getOffset() + 1;
            for (UserBoard binder : binders) {
                ListItem li = findItemByBinder(binder);
                if (li == null) {
                    li = new ListItem(row, BinderUtils.getDisplayName(binder), true, false, type, index, false);
                    li.data = binder;
                    li.itemType = (ListItem.ItemType.ItemBinder);
                    li.section = (ListItem.SectionType.SectionBinder);
                    list.add(li);
                    row++;
                } else {
                    li.setVisible(false);
                }
                li.loadState = (ListItem.LoadState.ItemReadyToLoad);
            }
            // The header's index becomes the binder row count, for example 3 existing rows plus 2
            // new binders gives 5. The same number is posted below as the data of BusEvent 154.
            resultAdapter.getBinderHeader().loadState = ListItem.LoadState.ItemLoaded;
            resultAdapter.getBinderHeader().setIndex(list.size());

            resultAdapter.updateBinderChildren();
            resultAdapter.notifyDataSetChanged();
        } else {
            // A fresh search drops every row and rebuilds the binder list from scratch.
            resultAdapter.clearItems();
            populateBinders(binders);
            resultAdapter.refresh();
        }
        // Posted after either branch, so subscribers always receive the current binder count.
        BusEvent actionEvent = new BusEvent(154);
        actionEvent.setData(resultAdapter.getBinderHeader().getIndex());
        BusProvider.getBus().post(actionEvent);
    }

    @Override
    public void showSearchedItems( List<Feed> feeds,  List<BinderPage> pages,  List<BinderFile> docs,  List<BinderTodo> todos,  UserBoard binder,  String keyword) {
        Log.d(TAG, "onBoardSearchRequestSuccess(), feeds={}, pages={}, todos={}, keyword={}", feeds.size(), pages.size(), todos.size(), keyword);
        ListItem bli = findItemByBinder(binder);
        // Results for a binder that is no longer listed, for example after a fresh search rebuilt
        // the rows, are dropped.
        if (bli == null) {
            return;
        }

        // getString below needs the fragment attached to an activity, so results that arrive after
        // it is detached are ignored.
        if (!isAdded()) {
            return;
        }

        bli.loadState = ListItem.LoadState.ItemLoaded;
        // Every child sits one offset below its binder row, which is how onItemClick finds the
        // children to remove when collapsing. Child row ids continue from the adapter's current
        // item count.
        int offset = bli.getOffset() + 1;
        int parentRow = bli.getRowId();

        List<ListItem> list = new ArrayList<ListItem>();
        int row = resultAdapter.getItemCount();

        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_search_feed)) {
            for (Iterator iterator = feeds.iterator(); iterator.hasNext(); ) {
                Feed feed = (Feed) iterator.next();
                // A feed row reads as the actor's first name, a colon, and the comment text.
                String feedText = feed.getActor().getFirstName() + ": " + feed.getBoardComment().getText();
                ListItem li = new ListItem(row, feedText, true, false, parentRow, offset, false);
                li.data = (feed);
                li.section = (ListItem.SectionType.SectionBinder);
                li.itemType = (ListItem.ItemType.ItemBinderFeed);
                li.loadState = (ListItem.LoadState.ItemLoaded);
                li.setVisible(true);
                li.label = keyword;
                li.parent = bli;
                list.add(li);
                row++;
            }
        }

        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_search_page)) {
            for (Iterator iterator = pages.iterator(); iterator.hasNext(); ) {
                BinderPage page = (BinderPage) iterator.next();
                ListItem li = new ListItem(row, page.getName(), true, false, parentRow, offset, false);
                li.parent = bli;
                li.data = (page);
                li.section = (ListItem.SectionType.SectionBinder);
                li.itemType = (ListItem.ItemType.ItemBinderPage);
                li.loadState = (ListItem.LoadState.ItemLoaded);
                li.label = keyword;
                // The placeholder " %1$d" is stripped from the Page resource, and the page name is
                // appended, or failing that the original resource name. With a resource of "Page
                // %1$d" and a page named Intro, the row reads "Page: Intro". With neither name,
                // only the stripped label is shown.
                String pageName = getString(R.string.Page).replace(" %1$d", "");
                if (!TextUtils.isEmpty(page.getName())) {
                    pageName = String.format("%1$s: %2$s", pageName, page.getName());
                } else if (!TextUtils.isEmpty(page.getOriginalResourceName())) {
                    pageName = String.format("%1$s: %2$s", pageName, page.getOriginalResourceName());
                }
                li.setName(pageName);
                list.add(li);
                row++;
            }
        }
        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_search_file)) {
            for (Iterator iterator = docs.iterator(); iterator.hasNext(); ) {
                BinderFile doc = (BinderFile) iterator.next();
                ListItem li = new ListItem(row, doc.getName(), true, false, parentRow, offset, false);
                li.parent = (bli);
                li.data = (doc);
                li.section = (ListItem.SectionType.SectionBinder);
                li.itemType = (ListItem.ItemType.ItemBinderFile);
                li.loadState = (ListItem.LoadState.ItemLoaded);
                li.label = keyword;
                if (!TextUtils.isEmpty(doc.getName())) {
                    li.setName(doc.getName());
                }
                list.add(li);
                row++;
            }
        }
        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_search_todo)) {
            for (Iterator iterator = todos.iterator(); iterator.hasNext(); ) {
                BinderTodo todo = (BinderTodo) iterator.next();
                ListItem li = new ListItem(row, todo.getName(), true, false, parentRow, offset, false);
                li.parent = (bli);
                li.data = (todo);
                li.section = (ListItem.SectionType.SectionBinder);
                li.itemType = (ListItem.ItemType.ItemBinderTodo);
                li.loadState = (ListItem.LoadState.ItemLoaded);
                li.label = keyword;
                list.add(li);
                row++;
            }
        }
        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_search_member)) {
            // Members come from the binder itself rather than from the method's arguments. They
            // are matched against the keyword by full name first and otherwise by a non-empty
            // email; a member matching neither is skipped, and both branches build the same row.
            for (Iterator iterator = binder.getInnerBoard().getMembers().iterator(); iterator.hasNext(); ) {
                BoardMember member = (BoardMember) iterator.next();
                if (containsKeyword(member.getFullName(), keyword)) {
                    ListItem li = new ListItem(row, member.getFullName(), true, false, parentRow, offset, false);
                    li.parent = (bli);
                    li.data = (member);
                    li.section = (ListItem.SectionType.SectionBinder);
                    li.itemType = (ListItem.ItemType.ItemBinderUser);
                    li.loadState = (ListItem.LoadState.ItemLoaded);
                    list.add(li);
                    row++;
                } else if (!TextUtils.isEmpty(member.getEmail()) && containsKeyword(member.getEmail(), keyword)) {
                    ListItem li = new ListItem(row, member.getFullName(), true, false, parentRow, offset, false);
                    li.parent = (bli);
                    li.data = (member);
                    li.section = (ListItem.SectionType.SectionBinder);
                    li.itemType = (ListItem.ItemType.ItemBinderUser);
                    li.loadState = (ListItem.LoadState.ItemLoaded);
                    list.add(li);
                    row++;
                }
            }
        }

        // The binder row's index records how many children it now has. The children are then
        // appended to the adapter's binder items and shown expanded.
        bli.setIndex(list.size());
        resultAdapter.getBinderItems().addAll(list);

        resultAdapter.expandBinderChildren();
        resultAdapter.notifyDataSetChanged();
    }

    @Override
    public void showLoadItemsError(int code, String error, UserBoard binder, String keyword) {
        Log.w(TAG, "onBinderSearchRequestFailed(), code={}, message={}, keyword={}", code, error, keyword);
    }

    @Override
    public void showSearchError(int code, String message, String keyword) {
    }

    private void populateBinders(List<UserBoard> binders) {
        // The list is cleared in place, so the adapter's binder rows are replaced rather than
        // added to. Rows are numbered from the adapter's current item count and sit one offset
        // below the binder header, whose index then holds the number of binder rows.
        List<ListItem> list = resultAdapter.getBinderItems();
        list.clear();
        int row = resultAdapter.getItemCount();
        int type = resultAdapter.getBinderViewType();
        int index = resultAdapter.getBinderHeader().getOffset() + 1;
        for (UserBoard binder : binders) {
            ListItem li = new ListItem(row, BinderUtils.getDisplayName(binder), true, false, type, index, false);
            li.data = (binder);
            li.itemType = (ListItem.ItemType.ItemBinder);
            li.section = (ListItem.SectionType.SectionBinder);
            li.setVisible(true);
            list.add(li);
            row++;
        }
        if (resultAdapter.getBinderHeader() != null) {
            resultAdapter.getBinderHeader().setIndex(list.size());
        }
    }

    protected ListItem findItemByBinder(UserBoard binder) {
        // A linear scan of the binder rows using UserBoard.equals. It returns the first match, or
        // null when there is none; binder must be non-null because equals is called on it.
        List<ListItem> list = resultAdapter.getBinderItems();
        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            ListItem li = (ListItem) iterator.next();
            if (li.data instanceof UserBoard) {
                if (binder.equals(li.data)) {
                    return li;
                }
            }
        }
        return null;
    }

    private void openChat(UserBoard binder) {
        // Wraps the board in a ChatImpl for the controller's open-chat listener. Nothing happens
        // when the controller or the listener is missing.
        if (controller != null && controller.getOpenChatActionListener() != null) {
            controller.getOpenChatActionListener().onAction(null, new ChatImpl(binder));
        }
    }

    private void openFeed(Feed feed) {
        if (controller != null && controller.getOpenFeedActionListener() != null) {
            // The listener gets a FeedData made from the feed's board, looked up by board id, and
            // the feed id. The bus event below is posted whether or not a listener exists, and
            // GlobalSearchActivity handles it by opening the feed's board.
            UserBoard binder = UserBinderUtils.getUserBinder(feed.getBoardId());
            controller.getOpenFeedActionListener().onAction(null, new FeedData(new ChatImpl(binder), feed.getId()));
        }

        BusEvent actionEvent = new BusEvent(156);
        actionEvent.setData(feed);
        BusProvider.getBus().post(actionEvent);
    }

    private void openPage(UserBoard binder, BinderPage page) {
        // A page row without a parent binder is logged and nothing opens. Otherwise a new Binder
        // carrying only the board id is handed to openEntity with the page, and the search
        // activity is finished.
        if (binder == null) {
            Log.w(TAG, "openBinderToPage(), binder is null");
            return;
        }
        Binder b = new Binder();
        b.setObjectId(binder.getBoardId());

        FragmentTypes.openEntity(getActivity(), b, page);
        finishActivity();
    }

    private void openFile(UserBoard binder, BinderFile doc) {
        // Same flow as openPage, but for a file row.
        if (binder == null) {
            Log.w(TAG, "openFileToPage(), binder is null");
            return;
        }
        Binder b = new Binder();
        b.setObjectId(binder.getBoardId());
        FragmentTypes.openEntity(getActivity(), b, doc);
        finishActivity();
    }

    private void finishActivity() {
        // The soft keyboard is hidden before the search activity finishes.
        FragmentActivity activity = getActivity();
        NavigationUtils.hideKeyboard(activity);
        activity.finish();
    }

    private void openTodo(UserBoard binder, BinderTodo todo) {
        if (controller != null && controller.getOpenTodoActionListener() != null) {
            controller.getOpenTodoActionListener().onAction(null, new TodoImpl(todo));
        }
    }

    @Override
    public void showSearchResult(String userId, String email) {
        if (controller != null && controller.getOnCreateChatListener() != null) {
            // The order {userId, email} is what GlobalSearchActivity's create-chat listener reads
            // as indices 0 and 1.
            String[] result = {userId, email};
            controller.getOnCreateChatListener().onEvent(result);
        }
    }

    @Override
    public void enableLoadMore() {
        // Removing before adding keeps at most one footer when this is called repeatedly, and
        // removing a footer that is not in the list has no effect.
        listView.removeFooterView(footerView);
        listView.addFooterView(footerView);
    }

    @Override
    public void disableLoadMore() {
        listView.removeFooterView(footerView);
    }

    @Override
    public void onItemClick(View v, int position) {
        ListItem li = resultAdapter.getItem(position);
        // An unchecked row that is ready to load is marked loading, and its matches are requested
        // before falling through to the expand or collapse below. While it is loading, further
        // taps are ignored. Checked rows skip loading and only toggle.
        if (!li.isChecked()) {
            if (li.isReadyToLoad()) {
                li.loadState = (ListItem.LoadState.ItemLoading);
                if (presenter != null) {
                    UserBoard binder = (UserBoard) li.data;
                    presenter.loadBinder(binder);
                }
            } else if (li.isLoading()) {
                return;
            }
        }
        if (li.isVisible()) { // collapse children
            li.setVisible(false);
            // Children are the consecutive rows after the root with a larger offset, and the scan
            // stops at the first row whose offset is equal or smaller. For example, a binder at
            // offset 1 followed by rows at 2, 2 and then a binder at 1 loses only the two rows at
            // 2.
            ListItem root = resultAdapter.getItem(position);
            List<ListItem> list = new ArrayList<ListItem>();
            for (int i = position + 1; i < resultAdapter.getCount(); i++) {
                if (root.getOffset() < resultAdapter.getItem(i).getOffset()) {
                    list.add(resultAdapter.getItem(i));
                } else {
                    break;
                }
            }
            resultAdapter.removeItems(list);
            resultAdapter.notifyDataSetChanged();
        } else {
            ListItem root = resultAdapter.getItem(position);
            root.setVisible(true);
            // Expanding asks the adapter to put the root's children back under it.
            resultAdapter.expandChildren(root);
            resultAdapter.notifyDataSetChanged();
        }
    }

    private void setupFooter() {
        // Footer view that loads more results
        footerView = new TextView(getContext());
        footerView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        footerView.setText(R.string.View_more);
        footerView.setTextColor(Color.WHITE);
        int padding = NavigationUtils.dpToPx(getActivity(), 16.0f);
        footerView.setPadding(padding, padding, padding, padding);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.loadMore();
                }
            }
        });

    }
}
