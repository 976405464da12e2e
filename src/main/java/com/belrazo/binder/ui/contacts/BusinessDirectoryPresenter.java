/*
 * Drives a ContactsView over a browsable tree of org units, member teams and paged ordered items.
 * Navigation is kept as a stack of ListState pages: the bottom entry is the root page, each opened
 * folder pushes a page, and a search pushes one loading page that later searches reuse.
 * Asynchronous model callbacks sort or filter the results, append them to the page on top of the
 * stack and redraw it. attachData must run before attachView, because loading is skipped while the
 * model is null. Folder listener callbacks edit only the root page, and selection and option
 * requests travel over the event bus.
 */
package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.R;
import com.belrazo.binder.core.MeetFeatures;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.model.entity.OrgUnit;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.FolderManager;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.service.OrgUnitRepository;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.call.impl.CallManager;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.vo.ListState;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk2.meet.AudioCall;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * <p>
 * This class implement {@link ContactsPresenter} to provide MVP pattern for {@link ContactsView}.
 * </p>
 */

public class BusinessDirectoryPresenter implements FolderManager.FolderListener, ContactsPresenter {
    /**
     * Log tag used by goBack when the page stack is null.
     */
    private static final String TAG = "d";

    /**
     * Null between detachView and the next attachView; every view call checks it, so callbacks
     * that finish after a detach still update the pages but draw nothing.
     */
    private ContactsView mView;
    /**
     * Created in attachData and cleared in release; every load method returns early while it is
     * null.
     */
    private FolderManager model;

    /**
     * Passed as showAll to the initial page load, where false drops items that mark the current
     * user.
     */
    private boolean mShowAll;

    // we use stack to keep the page info
    private Stack<ListState> pageInfoStack = new Stack<>();

    // for sorting the items
    private Comparator<? super OrgUnit> mContactComparator = new Comparator<OrgUnit>() {
        // Orders by order number ascending, then puts names that start with Chinese before the
        // rest, then compares the pinyin of the names ignoring case. For example, units with order
        // numbers 1.0 and 2.0 are decided at once, while two units both at 1.0, only one with a
        // Chinese name, put that one first.
        public int compare(OrgUnit u1, OrgUnit u2) {
            float order1 = u1.getOrderNumber();
            float order2 = u2.getOrderNumber();
            if (order1 < order2) {
                return -1;
            } else if (order1 > order2) {
                return 1;
            }

            boolean bChin1 = NameUtils.startsWithChinese(u1.getName());
            boolean bChin2 = NameUtils.startsWithChinese(u2.getName());
            if (bChin1 && !bChin2) {
                return -1;
            } else if (!bChin1 && bChin2) {
                return 1;
            }

            String s1 = NameUtils.toPinyin(u1.getName());
            String s2 = NameUtils.toPinyin(u2.getName());
            // A null pinyin becomes the empty string, so it sorts before any non-empty name
            // instead of throwing.
            if (s1 == null) s1 = "";
            if (s2 == null) s2 = "";
            return s1.compareToIgnoreCase(s2);
        }
    };

    /**
     * Same name ordering as the org unit comparator, without the order-number step.
     */
    private Comparator<? super UserTeam> mMemberComparator = new Comparator<UserTeam>() {
        public int compare(UserTeam u1, UserTeam u2) {
            boolean bChin1 = NameUtils.startsWithChinese(u1.getName());
            boolean bChin2 = NameUtils.startsWithChinese(u2.getName());
            if (bChin1 && !bChin2) {
                return -1;
            } else if (!bChin1 && bChin2) {
                return 1;
            }

            String s1 = NameUtils.toPinyin(u1.getName());
            String s2 = NameUtils.toPinyin(u2.getName());
            if (s1 == null) s1 = "";
            if (s2 == null) s2 = "";
            return s1.compareToIgnoreCase(s2);
        }
    };

    @Override
    public void attachData(Void model) {
        // Registers on the bus so onSubscribeEvent receives events; release unregisters. The model
        // argument is ignored and a new repository is created instead.
        BusProvider.getBus().register(this);

        this.model = new OrgUnitRepository();
    }

    @Override
    public void setShowAll(boolean showAll) {
        this.mShowAll = showAll;
    }

    @Override
    public void attachView(ContactsView view) {
        mView = view;
        // Each attach reloads everything and resets the page stack.
        loadContacts();
    }

    @Override
    public void detachView() {
        mView = null;
    }

    @Override
    public void release() {
        // Dropping the model makes later load calls return early.
        if (model != null) {
            model.subscribe();
            model = null;
        }

        BusProvider.getBus().unregister(this);
    }

    /*
     * Load the contacts
     */
    private void loadContacts() {
        // Nothing loads before attachData has created the model.
        if (model == null)
            return;

        if (mView != null) {
            mView.showProgress();
        }

        // The stack is reset to one empty root page, which the three requests below fill; each
        // result is appended to whichever page is on top when it arrives.
        pageInfoStack.clear();
        pageInfoStack.push(new ListState());
        // Org units and teams arrive through separate callbacks and are appended in whichever
        // order they complete; errors from these two requests are ignored.
        model.retrieveOrgUnits(new AsyncCallbacks.Callback<Collection<OrgUnit>>() {
            @Override
            public void onCompleted(Collection<OrgUnit> orgUnits) {
                // Copied into a list because showContacts sorts it in place.
                final List<OrgUnit> contacts = new ArrayList<OrgUnit>(orgUnits);
                showContacts(contacts);
            }

            @Override
            public void onError(int errorCode, String message) {}
        });
        model.retrieveAll(new AsyncCallbacks.Callback<Collection<UserTeam>>() {
            @Override
            public void onCompleted(Collection<UserTeam> teams) {
                final List<UserTeam> members = new ArrayList<UserTeam>(teams);
                showMembers(members);
            }

            @Override
            public void onError(int errorCode, String message) {}
        });

        // Passes this presenter as the FolderListener whose onAdded, onUpdated and onRemoved edit
        // the root page.
        model.bind(this);

        // First page of ordered items for the root, requested with a null folder and the fresh
        // root page's selected index.
        loadContactsPage(null, pageInfoStack.peek().getSelectedIndex(), mShowAll);
    }

    /*
     * Load the next contacts page
     */
    @Override
    public void loadSearchPage(String query, boolean showAll) {
        // Get new selected index here first
        final List<IndexedItem<?>> pageEntries = pageInfoStack.peek().getEntries();
        // Expects the top page to hold at least one entry and its last entry to wrap an
        // OrderedItem; that item's sequence becomes the start index of the next 200-item request.
        int lastItemIndex = pageEntries.size() - 1;
        IndexedItem lastItem = pageEntries.get(lastItemIndex);

        OrderedItem item = (OrderedItem) lastItem.getValue();
        long newSelIndex = item.getSequence();
        // The sequence is a long and is narrowed to int for the stored index.
        pageInfoStack.peek().setSelectedIndex((int)newSelIndex);

        // A loading page means a search is active, so the next page continues the search rather
        // than the folder listing.
        if (pageInfoStack.peek().isLoading()) {
            searchPage(pageInfoStack.peek().getItem(),
                    pageInfoStack.peek().getSelectedIndex(), query, showAll);
        } else {
            loadContactsPage(pageInfoStack.peek().getItem(),
                    pageInfoStack.peek().getSelectedIndex(), showAll);
        }
    }

    /*
     * Load item of subfolders
     */
    @Override
    public void loadMoreItems(IndexedItem<?> item, boolean showAll) {
        // Opening a folder pushes a new page, shows the unit's direct children on it at once, then
        // requests its first page of items.
        pageInfoStack.push(new ListState());
        OrgUnit orgUnit = (OrgUnit)item.getValue();

        pageInfoStack.peek().setItem(orgUnit);
        showContacts(orgUnit.getChildren());

        // Load page from start
        loadContactsPage(orgUnit, pageInfoStack.peek().getSelectedIndex(), showAll);
        // Stores the folder name as the page query.
        pageInfoStack.peek().setQuery(orgUnit.getName());
    }

    /*
     * Load contacts page
     */
    private void loadContactsPage(OrgUnit item, int index, final boolean showAll) {
        if (model != null) {
            if (mView != null) {
                mView.showProgress();
            }

            // Requests up to 200 children from index; showPageItems uses the same page size to
            // decide whether more pages exist. An error only hides the progress and leaves the
            // page as it was.
            model.retrieveChildren(item, index, 200, new AsyncCallbacks.Callback<List<OrderedItem>>() {
                @Override
                public void onCompleted(List<OrderedItem> items) {
                    showPageItems(items, showAll);
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (mView != null) {
                        mView.hideProgress();
                    }
                }
            });
        }
    }

    /*
     * Search page contacts
     */
    private void searchPage(OrgUnit item, final int index, final String query, final boolean showAll) {
        if (model != null) {
            if (mView != null) {
                mView.showProgress();
            }

            // Same 200-item paging as loadContactsPage, filtered by query; errors are ignored.
            model.searchChildren(item, query, index, 200, new AsyncCallbacks.Callback<List<OrderedItem>>() {
                @Override
                public void onCompleted(List<OrderedItem> items) {
                    showPageItems(items, showAll);
                }

                @Override
                public void onError(int errorCode, String message) {
                }
            });
        }
    }


    /*
     * Search contacts
     */
    private void searchContacts(OrgUnit item, final String query) {
        if (model != null) {
            if (mView != null) {
                mView.showProgress();
            }

            // Matching folders under item are shown on the top page through showContacts.
            model.findFolder(item, query, new AsyncCallbacks.Callback<List<OrgUnit>>() {
                @Override
                public void onCompleted(List<OrgUnit> items) {
                    showContacts(items);
                }

                @Override
                public void onError(int errorCode, String message) {
                }
            });
        }
    }

    /*
     * Show contacts page
     */
    private void showContacts(List<OrgUnit> items) {
        // A null or empty result leaves both the page and the progress indicator untouched.
        if (items == null || items.isEmpty()) {
            return;
        }

        // Caching is turned on only while sorting, during which the comparator reads each name
        // several times.
        for (OrgUnit unit : items) {
            unit.setCacheEnabled(true);
        }

        // sort the items
        Collections.sort(items, mContactComparator);
        for (OrgUnit unit : items) {
            unit.setCacheEnabled(false);
        }

        List<IndexedItem<?>> entries = new ArrayList<>();
        for (OrgUnit item : items) {
            if (item == null)
                continue;

            IndexedItem<OrgUnit> indexItem = IndexedItem.fromMember(item);
            entries.add(indexItem);
        }

        // Appends to the page on top of the stack, which may not be the page that issued the
        // request.
        pageInfoStack.peek().addEntries(entries);

        if (mView != null) {
            mView.hideProgress();

            // The root flag tells the view whether this page is the bottom of the stack.
            boolean isRootPage = pageInfoStack.size() == 1;
            mView.showPage(pageInfoStack.peek(), isRootPage);
        }
    }

    /**
     * Mirrors showContacts for teams: sorted by name only and wrapped with fromGroup.
     */
    private void showMembers(List<UserTeam> items) {
        if (items == null || items.isEmpty()) {
            return;
        }

        for (UserTeam unit : items) {
            unit.setCacheEnabled(true);
        }

        // sort the items
        Collections.sort(items, mMemberComparator);
        for (UserTeam unit : items) {
            unit.setCacheEnabled(false);
        }

        List<IndexedItem<?>> entries = new ArrayList<>();
        for (UserTeam item : items) {
            if (item == null)
                continue;

            IndexedItem<UserTeam> indexItem = IndexedItem.fromGroup(item);
            entries.add(indexItem);
        }

        pageInfoStack.peek().addEntries(entries);

        if (mView != null) {
            mView.hideProgress();

            boolean isRootPage = pageInfoStack.size() == 1;
            mView.showPage(pageInfoStack.peek(), isRootPage);
        }
    }

    /**
     * Unlike the other show methods, an empty list still marks the page as having no more items
     * and redraws it; only null is ignored.
     */
    private void showPageItems(List<OrderedItem> items, boolean showAll) {
        if (items == null) {
            return;
        }

        boolean bHasMore = false;
        if (items != null && !items.isEmpty()) {
            List<IndexedItem<?>> entries = new ArrayList<IndexedItem<?>>();
            for (OrderedItem item : items) {
                if (item == null)
                    continue;

                // The current user's own entry is dropped unless showAll is set.
                if (!showAll && item.isMyself()) {
                    continue;
                }
                IndexedItem<OrderedItem> indexItem = IndexedItem.fromDocument(item);
                entries.add(indexItem);
            }

            pageInfoStack.peek().addEntries(entries);

            // Counted before filtering, so a full page of 200 means more may follow even if some
            // entries were skipped; for example, 200 items including the current user give 199
            // entries but still enable more loading.
            bHasMore = (items.size() >= 200);

            // First page shorter than a full page
            if (pageInfoStack.peek().getSelectedIndex() == 0 &&
                    items.size() < 200) {
                // Checked is true only when the first request, at index 0, returned fewer than 200
                // items, e.g. 150; a short page at a later index leaves it false.
                pageInfoStack.peek().setChecked(true);
            } else {
                pageInfoStack.peek().setChecked(false);
            }
        }
        // With an empty list bHasMore stays false, which disables further paging.
        pageInfoStack.peek().setEnabled(bHasMore);

        if (mView != null) {
            mView.hideProgress();

            boolean isRootPage = pageInfoStack.size() == 1;
            mView.showPage(pageInfoStack.peek(), isRootPage);
        }
    }

    @Override
    public void searchContacts(String query, boolean showAll) {
        if (model == null)
            return;

        // Only push loading page if current is not loading page
        boolean needPush = !pageInfoStack.peek().isLoading();

        // The folder being browsed is carried into the search page so the search stays within it.
        OrgUnit oldItem = pageInfoStack.peek().getItem();
        if (needPush) {
            pageInfoStack.push(new ListState());
            pageInfoStack.peek().setEnabled(false);
            pageInfoStack.peek().setLoading(true);
            pageInfoStack.peek().setItem(oldItem);
        } else {
            // A repeated search reuses the loading page and clears it so the new results replace
            // the old ones.
            pageInfoStack.peek().clearEntries();
        }
        pageInfoStack.peek().setTitle(query);

        OrgUnit folder = pageInfoStack.peek().getItem();
        // Two requests, matching folders and the first page of matching items, both append to the
        // same search page.
        searchContacts(folder, query);

        searchPage(folder, pageInfoStack.peek().getSelectedIndex(), query, showAll);
        if (needPush) {
            // Only a newly pushed page gets the folder name as its query; a null folder, the root,
            // gives an empty string.
            pageInfoStack.peek().setQuery(folder != null ? folder.getName() : "");
        }
    }

    @Override
    public void clearSearch() {
        // Only leaves a search page, removing just that top page.
        if (pageInfoStack != null && pageInfoStack.peek().isLoading()) {
            popPage(false);
        }
    }

    @Override
    public void goBack() {
        if (pageInfoStack != null) {
            // With only the root left, back closes the screen instead of popping.
            if (!pageInfoStack.isEmpty() && pageInfoStack.size() == 1) {
                if (mView != null) {
                    mView.closeContacts();
                }
                return;
            } else if (!pageInfoStack.isEmpty() && pageInfoStack.size() == 2
                    && pageInfoStack.peek().isLoading()) {
                if (mView != null) {
                    mView.closeContacts();
                }
                return;
            }

            // Removes the top page and, when it is a search page, the folder page beneath it too;
            // for example, root, folder and search pages go straight back to the root.
            popPage(true);
        } else {
            Log.e(TAG, "onBack(), mPageInfoStack is null");
        }
    }

    /**
     * Removes the top page, and with bAll also the page beneath a search page, then shows the new
     * top; its callers always leave at least the root page.
     */
    private void popPage(boolean bAll) {
        if (pageInfoStack != null && !pageInfoStack.isEmpty()) {
            if (pageInfoStack.peek().isLoading() && bAll) {
                pageInfoStack.pop();
            }

            pageInfoStack.pop();

            if (mView != null) {
                mView.showPage(pageInfoStack.peek(), pageInfoStack.size() == 1);
            }
        }
    }

    /*
     * Invoked when a list item is selected.
     *
     * @param item the item holder of selected item
     */
    @Override
    public void selectItem(IndexedItem item) {
        // Type 102 marks a selection for other bus subscribers to act on.
        BusEvent event = new BusEvent(item, 102);
        BusProvider.getBus().post(event);
    }

    /*
     * Invoked when a list item is deselected.
     *
     * @param item the item holder of selected item
     */
    @Override
    public void deselectItem(IndexedItem item) {
        // Type 103 is the deselection counterpart of 102.
        BusEvent event = new BusEvent(item, 103);
        BusProvider.getBus().post(event);
    }

    /*
     * Starts a call or a meet with the selected member.
     *
     * @param item the selected item
     */
    @Override
    public void removeItem(final IndexedItem item) {
        if (mView == null || item == null)
            return;

        // Only Member values start a call or meet; other items are ignored.
        if (item.getValue() instanceof Member) {

            // With VoIP available, a direct audio call to the member is placed; otherwise a meet
            // is started and the member invited to it.
            if (MeetFeatures.canUseVoIP()) {
                if (mView != null) {
                    mView.showCallProgress();
                }

                Member user = (Member) item.getValue();
                MeetManager.getInstance().startAudioCall(null, new UserImpl(user),
                        null, new ApiCallback<AudioCall>() {
                            @Override
                            public void onCompleted(AudioCall session) {
                                // The session is handed to CallManager before the view switches to
                                // the member.
                                CallManager.getInstance().setMeet(session);
                                if (mView != null) {
                                    mView.showUser((Member) item.getValue());
                                    mView.hideProgress();
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                if (mView != null) {
                                    mView.showCallError();
                                    mView.hideProgress();
                                }
                            }
                        });

            } else {
                if (mView != null) {
                    mView.showChatProgress();
                }

                // The meet title is formatted from the current user's full name.
                String meetHeader = SdkDelegate.getFormattedString(R.string._Meet,
                        new Object[]{MyProfileInteractorImpl.getInstance().getSettings().getFullName()});
                MeetManager.getInstance().startMeet(meetHeader, null, new MeetManager.StartCallback() {
                    @Override
                    public void onStarted(String meetId) {
                        InviteesVO voItems = new InviteesVO();

                        List<String> emails = new ArrayList<String>();
                        // The item's subtitle, when present, is used as the invitee email.
                        if (item.getSubtitle() != null) {
                            emails.add(item.getSubtitle());
                        }
                        voItems.setEmails(emails);

                        // Fall back to the avatar URL if the list is empty
                        if (emails.isEmpty()) {
                            List<String> avatarUrls = new ArrayList<>();
                            avatarUrls.add(item.getAvatarUrl());
                            voItems.setUserIds(avatarUrls);
                        }

                        // The view reports the invite as sent right after this call.
                        MeetManager.getInstance().invite(voItems, null, null);
                        if (mView != null) {
                            mView.showInviteSent();
                            mView.hideProgress();
                        }
                    }

                    @Override
                    public void onStartFailed(int code, String message) {
                        if (mView != null) {
                            mView.hideProgress();
                        }
                    }
                });
            }
        }
    }

    @Subscribe
    public void onSubscribeEvent(BusEvent event) {
        // Only type 104 is handled, asking the view to show options for the carried item; other
        // types are ignored.
        switch (event.getType()) {
            /*
             * Show item options
             */
            case 104: {
                IndexedItem item = (IndexedItem) event.getData();
                if (mView != null) {
                    mView.showItemOptions(item);
                }

                break;
            }
        }
    }

    private boolean isRootPage() {
        return pageInfoStack != null && pageInfoStack.size() == 1;
    }

    /**
     * New teams are appended to the root page even while a deeper page is showing; the view is
     * redrawn only when the root is on top, and popPage shows the root again on return.
     */
    @Override
    public void onAdded(Collection<UserTeam> teams) {
        if (pageInfoStack == null || pageInfoStack.isEmpty()) {
            return;
        }

        List<IndexedItem<?>> entries = new ArrayList<>();
        for (UserTeam team : teams) {
            if (team == null) {
                continue;
            }

            IndexedItem<UserTeam> indexItem = IndexedItem.fromGroup(team);
            entries.add(indexItem);
        }

        pageInfoStack.get(0).addEntries(entries);

        if (mView != null && isRootPage()) {
            boolean isRootPage = pageInfoStack.size() == 1;
            mView.showPage(pageInfoStack.peek(), isRootPage);
        }
    }

    @Override
    public void onUpdated(Collection<UserTeam> teams) {
        if (pageInfoStack == null || pageInfoStack.isEmpty()) {
            return;
        }

        // Entries are replaced within the list returned by the root page's getEntries.
        List<IndexedItem<?>> entries = pageInfoStack.get(0).getEntries();
        for (UserTeam team : teams) {
            if (team == null) {
                continue;
            }

            // Matching is by identity. The loop breaks right after the entry is replaced, so the
            // iterator is never advanced past the change to the list.
            for (IndexedItem item : entries) {
                Object value = item.getValue();
                if (value instanceof UserTeam) {
                    UserTeam master = (UserTeam) value;
                    if (team == master) {
                        entries.set(entries.indexOf(item), IndexedItem.fromGroup(team));
                        break;
                    }
                }
            }
        }

        if (mView != null && isRootPage()) {
            boolean isRootPage = pageInfoStack.size() == 1;
            mView.showPage(pageInfoStack.peek(), isRootPage);

            // Updated teams are also passed to showInvitees, but only while the root page is on
            // top.
            List<Entity> users = new ArrayList<>();
            users.addAll(teams);
            mView.showInvitees(users);
        }
    }

    @Override
    public void onRemoved(Collection<UserTeam> teams) {
        if (pageInfoStack == null || pageInfoStack.isEmpty()) {
            return;
        }

        // Removed teams are dropped from the root page entries, then the root page is redrawn.
        Iterator<IndexedItem<?>> it = pageInfoStack.get(0).getEntries().iterator();
        while (it.hasNext()) {
            Object value = it.next().getValue();
            // contains uses the teams collection's own matching, unlike onUpdated, which matches
            // by identity.
            if (value instanceof UserTeam && teams.contains(value)) {
                it.remove();
            }
        }
        if (mView != null && isRootPage()) {
            boolean isRootPage = pageInfoStack.size() == 1;
            mView.showPage(pageInfoStack.peek(), isRootPage);
        }
    }
}
