/*
 * Shows the signed-in user's list of conversations as a timeline, with a header holding a filter
 * dropdown, a create menu, global search and a network indicator. onCreate builds a
 * TimelinePresenterImpl over the shared subscription list and a TimelineAdapter that formats rows
 * through that presenter, so both outlive any one view. onViewCreated then binds the views, covers
 * the list with a skeleton loader, attaches the adapter and only then attaches itself to the
 * presenter. The presenter pushes data and requests back through the TimelineView methods here,
 * which feed the adapter. The adapter's data-set observer hides the skeleton and refreshes the
 * filter label. Filter state is split between the adapter's filter type (0 to 3) and
 * selectedCategory; tablet row selection is kept in selectedBinderId.
 */
package com.belrazo.binder.ui.timeline;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.binder.R;
import com.belrazo.binder.core.MeetState;
import com.belrazo.binder.model.entity.BoardCategory;
import com.belrazo.binder.model.entity.PublicBoard;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.service.BinderInfoService;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.MeetLauncher;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.call.CallEntry;
import com.belrazo.binder.ui.call.impl.CallManager;
import com.belrazo.binder.ui.calendar.CallMeetPresenter;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.contacts.StandaloneContactsFragment;
import com.belrazo.binder.ui.conversation.PublicConversationsFragment;
import com.belrazo.binder.ui.conversation.settings.BinderSettingsFragment;
import com.belrazo.binder.ui.conversation.settings.ConversationArgs;
import com.belrazo.binder.ui.conversation.settings.ConversationSettingsFragment;
import com.belrazo.binder.ui.conversation.settings.PublicConversationSettingsFragment;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.timeline.filter.FilterAdapter;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.LogDialogs;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.PreferenceUtils;
import com.belrazo.binder.ui.util.ViewBinder;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.binder.ui.widget.FteBubble;
import com.belrazo.core.subscription.SortedSubscriptionList;
import com.belrazo.core.subscription.SubscriptionRepository;
import com.belrazo.sdk2.meet.AudioCall;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.notification.NotificationHelper;
import com.belrazo.util.Log;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.parceler.Parcels;

import icepick.Icepick;

/**
 * Acts as the presenter's TimelineView and as the click, long-click, row-click and adapter
 * listener, so every user action and presenter callback in this screen goes through this one
 * instance.
 */
public class TimelineFragment extends PresenterFragment<TimelinePresenter> implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, TimelineAdapter.AdapterListener, TimelineView, Observer {
    private static final String TAG = "d";

    /**
     * Callback that the host installs with setListener; openSubscriptionList forwards to it and
     * drops the request when no listener has been set.
     */
    public interface SubscriptionListListener {

        void openList();
    }


    private View headerView;
    private ImageView logoView;
    private ViewFlipper networkFlipper;
    private ImageButton createConversationButton;
    private ImageButton globalSearchButton;

    // binderFilter
    private TextView filterLabel;
    private ImageView dropdownArrow;
    private ListView filterListView;
    private ViewGroup filterLayout;
    private FilterAdapter filterAdapter;

    // list
    private ListView timelineList;
    private TimelineAdapter adapter;
    /**
     * Held in a field so that onDestroy can unregister the exact instance that onCreate registered
     * on the adapter.
     */
    private DataSetObserver dataSetObserver;

    // empty view
    private View emptyView;
    private ImageView binderEmptyIcon;
    private TextView emptyTitle;
    private TextView emptyDescribe;

    private SubscriptionListListener listener;
    private Handler handler = new Handler();

    // actionbar popup menu
    private PopupWindow addMenuPopup;
    private RelativeLayout listDataLayout;

    private com.ethanhua.skeleton.SkeletonScreen skeletonLoader;
    /**
     * Board id of the highlighted row on tablets: selectBinder sets it, clearSelection nulls it,
     * openBinder uses it to ignore a second open of the same board, and onViewCreated pushes it
     * back into the adapter.
     */
    public String selectedBinderId;
    /**
     * Last category picked in the filter list, starting at the "all" entry; onViewCreated uses it
     * to rebuild the label for filter type 3, and toggleFilterList marks it as selected in the
     * dropdown.
     */
    private BoardCategory selectedCategory = FilterAdapter.allItem;

    public void setListener(SubscriptionListListener listener) {
        this.listener = listener;
    }

    /**
     * Initialized in the field initializer, before onCreate runs, so the presenter constructed
     * there already has the shared list.
     */
    private final SortedSubscriptionList subscriptionList = SubscriptionRepository.getInstance().getSubscriptionList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        // Restores annotated fields before the presenter and adapter are built, so they see the
        // saved values.
        Icepick.restoreInstanceState(this, savedInstanceState);

        // Presenter and adapter are created here rather than in onViewCreated, so they live as
        // long as the fragment and carry over when only the view is destroyed and rebuilt.
        presenter = new TimelinePresenterImpl(subscriptionList);
        presenter.attachData((Void) null);

        // The presenter is passed twice, once cast to TimelineItemFormatter; TimelinePresenterImpl
        // must implement that interface or this cast throws ClassCastException.
        adapter = new TimelineAdapter(getActivity(), (TimelineItemFormatter) presenter, presenter);
        adapter.setListener(this);

        dataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {

                updateFilterLabel();
                if (skeletonLoader != null) {
                    skeletonLoader.hide();
                }
            }

            @Override
            public void onInvalidated() {

                // While the profile reports an UPGRADING state the skeleton stays up through an
                // invalidation, so the list does not show as empty mid-upgrade.
                if (MyProfileInteractorImpl.getInstance().getUpgradeState() != BinderInfoService.UpgradeState.UPGRADING && skeletonLoader != null) {
                    skeletonLoader.hide();
                }
                updateFilterLabel();
            }
        };

        // Registered before any view exists; onChanged and onInvalidated call updateFilterLabel,
        // which touches the label and arrow views.
        adapter.registerDataSetObserver(dataSetObserver);

        filterAdapter = new FilterAdapter(getActivity());

        Log.d(TAG, "onCreate done");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The null check lets onDestroy run more than once. Nulling the adapter turns the later
        // TimelineView callbacks that test for it into no-ops.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);

            ViewBinder.unbind(adapter);
            adapter = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is also kept in the base class's mRootView field.
        mRootView = inflater.inflate(R.layout.fragment_timeline_list, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        headerView = view.findViewById(R.id.header_view);
        // A customized navigation theme replaces the header's drawable background with a flat
        // branding color; the drawable is cleared first so the color shows.
        if (BrandingManager.getInstance().isNavCustomized()) {
            headerView.setBackgroundDrawable(null);
            headerView.setBackgroundColor(BrandingManager.getInstance().getNavBgColor());
        }
        logoView = (ImageView) view.findViewById(R.id.iv_logo);

        networkFlipper = (ViewFlipper) view.findViewById(R.id.flipper_network);
        // Child 2 is the same child that setNetworkState shows for state 1, so the header starts
        // in that state until the presenter reports otherwise.
        networkFlipper.setDisplayedChild(2);

        // The indicator is null-checked because not every layout variant is assumed to contain it;
        // it gets a click listener for the connection dialog and a long-click listener for log
        // sharing.
        ImageView networkIndicator = (ImageView) view.findViewById(R.id.iv_network_indicator);
        if (networkIndicator != null) {
            networkIndicator.setOnClickListener(this);
            networkIndicator.setOnLongClickListener(this);
        }

        createConversationButton = (ImageButton) view.findViewById(R.id.create_conversation_button);
        createConversationButton.setOnLongClickListener(this);
        createConversationButton.setOnClickListener(this);

        globalSearchButton = (ImageButton) view.findViewById(R.id.global_search_button);
        // In two-pane layouts the search button is hidden.
        globalSearchButton.setVisibility(AppUtils.isTwoPanes(getContext()) ? View.GONE : View.VISIBLE);
        globalSearchButton.setOnClickListener(this);

        filterLabel = (TextView) view.findViewById(R.id.binder_filter);
        uk.co.chrisjenx.calligraphy.CalligraphyUtils.applyFontToTextView(getActivity(),
                filterLabel,
                "fonts/ProximaNova-Bold.otf");
        filterLabel.setOnClickListener(this);
        // Rebuilds the label from the adapter's current filter type after the view is recreated.
        // For type 3 a personal category shows the fixed Default_Category text, the same as view
        // type 5 in onFilterSelected; any other category shows its own name.
        if (adapter != null) {
            switch (adapter.getFilterType()) {
                case 0:
                    filterLabel.setText(R.string.All);
                    break;
                case 1:
                    filterLabel.setText(R.string.Favorites);
                    break;
                case 2:
                    filterLabel.setText(R.string.Unread);
                    break;
                case 3:
                    if (selectedCategory != null) {
                        if (selectedCategory.isPersonal()) {
                            filterLabel.setText(R.string.Default_Category);
                        } else {
                            filterLabel.setText(selectedCategory.getName());
                        }
                    }
                    break;
            }
        }

        dropdownArrow = (ImageView) view.findViewById(R.id.iv_binder_dropdown);
        dropdownArrow.setOnClickListener(this);

        filterListView = (ListView) view.findViewById(R.id.filter_list);
        filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onFilterSelected(parent, v, position, id);
            }
        });

        filterLayout = (ViewGroup) view.findViewById(R.id.filter_layout);
        // Tapping the backdrop around the filter list closes it and detaches its adapter. The
        // arrow is turned back by a relative -180 degrees, unlike rotateDropdownArrow, which sets
        // an absolute angle.
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterLayout.setVisibility(View.GONE);
                filterListView.setAdapter(null);
                if (dropdownArrow != null) {
                    dropdownArrow.animate().rotationBy(-180).start();
                }
            }
        });

        timelineList = (ListView) view.findViewById(android.R.id.list);

        emptyView = view.findViewById(R.id.empty);
        binderEmptyIcon = (ImageView) view.findViewById(R.id.iv_binder);

        emptyTitle = (TextView)view. findViewById(R.id.empty_title);
        emptyDescribe = (TextView)view. findViewById(R.id.empty_describe);

        // Long-pressing a row builds the menu in onCreateContextMenu, and a choice is routed
        // through onContextItemSelected.
        timelineList.setOnCreateContextMenuListener(this);
        timelineList.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
            }
        });

        listDataLayout = (RelativeLayout) view.findViewById(R.id.list_data_layout);
        timelineList.setSelector(R.drawable.time_line_list_selector);
        timelineList.setOnItemClickListener(this);

        // The skeleton covers listDataLayout until the adapter's observer or showError hides it.
        skeletonLoader = com.ethanhua.skeleton.Skeleton.bind(listDataLayout).load(R.layout.timeline_skeleton_view).color(R.color.shimmer_color).show();

        // The adapter is set after the skeleton is shown, so any rows already present notify the
        // observer and hide it straight away.
        timelineList.setAdapter(adapter);

        AppUtils.isTablet(getActivity());

        // The view is attached only after every view field is bound, because the presenter may
        // call back at once into methods such as showBinders that touch timelineList and
        // filterLabel.
        if (presenter != null) {
            presenter.attachView(this);
        }

        updateFilterLabel();
        // On tablets a selection saved before the view was rebuilt is pushed back into the adapter
        // and redrawn.
        if (AppUtils.isTablet(getActivity()) && selectedBinderId != null) {
            adapter.setSelectedId(selectedBinderId);
            adapter.notifyDataSetChanged();
        }

        // Show the start conversation tip until it has been dismissed
        if ((Boolean) PreferenceUtils.getPreference(SdkDelegate.getContext(), "start_the_conversation_tips", true)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showStartConversationTip(createConversationButton);
                }
            }, 200);
        }
    }

    /**
     * Rows with no item, meet rows, rows whose status is 10 and SubscriptionTimelineItem rows get
     * only the default menu; the adapter and list null checks cover a call after the view or
     * adapter has been torn down.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (timelineList == null || adapter == null) {
            super.onCreateContextMenu(menu, v, menuInfo);
            return;
        }

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        UserBoard item = adapter.getItem(info.position);
        if (item == null || item.isMeet() || item.getStatus() == 10 || item instanceof SubscriptionTimelineItem) {
            super.onCreateContextMenu(menu, v, menuInfo);
            return;
        }

        menu.setHeaderTitle(BinderUtils.getDisplayName(item));

        // Org public boards report unread state through PublicBoard.hasUnreadUpdates; all other
        // boards count as unread when getFeedUnreadCount is above zero.
        boolean hasUnread = item.isOrgPublicBoard() ? PublicBoard.of(item).hasUnreadUpdates() : item.getFeedUnreadCount() > 0;
        if (hasUnread) {
            // Every item goes into group 16, which onContextItemSelected uses to recognize this
            // menu; ids 3, 5, 6 and 4 are matched in handleContextMenuItem. For a board already
            // marked favorite, item 5 reads Unfavorite and choosing it calls setFavorite(item,
            // false).
            menu.add(16, 3, 0, R.string.Mark_As_Read);
        }
        menu.add(16, 5, 0, item.isFavorite() ? R.string.Unfavorite : R.string.Favorite);
        menu.add(16, 6, 0, item.isPushNotificationOff() ? R.string.notification_on : R.string.notification_off);
        menu.add(16, 4, 0, R.string.Settings);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only group 16 is handled here; super is still called for every item and its return value
        // is passed back.
        if (item.getGroupId() == 16) {
            handleContextMenuItem(item);
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "onResume");
    }

    /**
     * Any exception while building or showing the bubble is caught and printed, so a failure to
     * show the tip does not reach the caller. The bubble is anchored to the given view with 12 dp
     * of negative offset on both axes.
     */
    private void showStartConversationTip(View view) {
        try {
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.bubble_start_conversation, null);

            FteBubble fteBubble = new FteBubble(getContext());
            com.cpiz.android.bubbleview.BubblePopupWindow bubblePoupWindow = new com.cpiz.android.bubbleview.BubblePopupWindow(contentView, fteBubble);
            bubblePoupWindow.setCancelOnTouch(true);
            bubblePoupWindow.setCancelOnTouchOutside(true);

            bubblePoupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Clearing the preference on every dismissal, whether by a touch inside or
                    // outside, is what keeps the tip from coming back on the next onViewCreated.
                    PreferenceUtils.setPreference(SdkDelegate.getContext(), "start_the_conversation_tips", Boolean.valueOf(false));
                }
            });

            int xOffset = -NavigationUtils.dpToPx(SdkDelegate.getContext(), 12.0f);
            int yOffset = -NavigationUtils.dpToPx(SdkDelegate.getContext(), 12.0f);
            bubblePoupWindow.showArrowTo(view, new com.cpiz.android.bubbleview.RelativePos(1, 2), xOffset, yOffset);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // ======================== TimelineView Interface ========================

    @Override
    public void showBinders(List<UserBoard> binders) {
        // Full replacement of the list. Filter counts are computed from the incoming unfiltered
        // list, then the adapter is cleared, refilled and re-filtered. The empty view is attached
        // only here, so no empty state shows before the first full load.
        if (filterAdapter != null) {
            filterAdapter.updateCounts(binders);
        }

        if (adapter != null) {
            adapter.setLoading(false);
            adapter.clear();
            adapter.addAll(binders);
            adapter.applyFilter();
        }
        timelineList.setEmptyView(emptyView);
    }

    @Override
    public void appendBinders(List<UserBoard> binders) {
        if (adapter == null) {
            return;
        }

        if (binders == null || binders.isEmpty()) {
            return;
        }

        adapter.setLoading(false);
        adapter.addAll(binders);
        adapter.applyFilter();
    }

    @Override
    public void refreshList(List<UserBoard> binders) {
        if (adapter != null) {
            adapter.applyFilter();
        }
    }

    /**
     * Updates each board in place and then sends one data-set notification for the whole batch
     * instead of one per board.
     */
    @Override
    public void updateBinders(List<UserBoard> binders) {
        if (adapter == null) {
            return;
        }

        if (binders == null || binders.isEmpty()) {
            return;
        }

        adapter.setLoading(false);

        for (UserBoard ub : binders) {
            adapter.updateBinder(ub);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void refreshAdapter() {
        adapter.applyFilter();
    }

    @Override
    public void openSubscriptionList() {
        Log.d(TAG, "openSubscriptionList...");
        if (listener != null) {
            listener.openList();
        }
    }

    /**
     * The fragment only resolves the row; what happens next, such as openBinder or
     * showBinderActions, is left to the presenter.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter == null) {
            return;
        }

        {
            UserBoard selectedBinder = adapter.getItem(position);
            if (presenter != null) {
                presenter.onBinderSelected(selectedBinder);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Dispatches on view id. The label and the arrow share one branch, and each item in the
        // add-menu popup dismisses the popup before acting, which also restores window alpha
        // through the popup's dismiss listener.
        if (id == R.id.create_conversation_button) {
            // show actionbar menu
            showAddMenu(view);
        } else if (id == R.id.binder_filter || id == R.id.iv_binder_dropdown) {
            // handle binderFilter press event
            if (filterLayout == null || filterLayout.getVisibility() != View.VISIBLE) {
                presenter.refresh();
            } else {
                filterLayout.setVisibility(View.GONE);
                updateFilterLabel();
            }
        } else if (id == R.id.global_search_button) {
            // launch global search
            Navigator.navigateToGlobalSearch(getActivity());
        } else if (id == R.id.item_add_group_conversation) {
            addMenuPopup.dismiss();
            inviteToGroupConversation();
        } else if (id == R.id.item_add_direct_message) {
            addMenuPopup.dismiss();
            openDirectMessageContacts();
        } else if (id == R.id.item_add_public_conversations) {
            addMenuPopup.dismiss();
            openPublicConversations();
        } else if (id == R.id.item_meet_now) {
            addMenuPopup.dismiss();
            startMeetNow(false);
        } else if (id == R.id.item_video_meet_now) {
            addMenuPopup.dismiss();
            startMeetNow(true);
        } else if (id == R.id.iv_network_indicator) {
            // The indicator's tap only shows a static no-connection dialog with an OK button and
            // no callback.
            MXAlertDialog.showTitledDialog(getContext(),
                    getString(R.string.No_Connection),
                    getString(R.string.Connection_Lost),
                    android.R.string.ok,
                    (MXAlertDialog.DialogCallback) null);
        }
    }

    /**
     * Returning true consumes the long press, so the ordinary click (the add menu or the
     * connection dialog) does not also fire.
     */
    @Override
    public boolean onLongClick(View v) {
        final int id = v.getId();
        if (id == R.id.create_conversation_button || id == R.id.iv_network_indicator) {
            shareProductLogs();
            return true;
        }
        return false;
    }

    @Override
    public void openBinder(UserBoard binder) {
        // Does nothing unless a meet listener is registered. On tablets, re-opening the board that
        // is already selected is ignored. Otherwise the board is packed into a BinderItemVo
        // wrapped with Parceler, target view 0 is set, and everything is handed to the listener
        // keyed by board id.
        if (MeetState.getMeetListener() != null && binder != null) {

            boolean selectedSameBinder = AppUtils.isTablet(getActivity()) && TextUtils.equals(binder.getBoardId(), selectedBinderId);
            if (selectedSameBinder) {
                // ignore for the same selected binder.
                return;
            }

            Bundle launchOptions = new Bundle();
            launchOptions.putInt("@BELRAZO_BINDER_TARGET_VIEW@", 0);

            BinderItemVo vo = new BinderItemVo();
            vo.loadFrom(binder);

            launchOptions.putParcelable("UserBinderVO", Parcels.wrap(vo));

            MeetState.getMeetListener().onSessionEvent(binder.getBoardId(), launchOptions);
        }
    }

    @Override
    public void showBinderActions(UserBoard binder) {
        MeetLauncher.openMeetFromCalendar(getActivity(), this, binder);
    }

    /**
     * Chooses one of three settings screens. The org-public check runs first, so a public board
     * that is also a two-member conversation opens the public settings screen.
     */
    @Override
    public void openSettings(UserBoard item) {
        Bundle args = ConversationArgs.createArguments(item);
        if (item.isOrgPublicBoard()) {
            NavigationUtils.startStackActivity(getActivity(),
                    FragmentTypes.getActivityClass(8),
                    PublicConversationSettingsFragment.class.getName(),
                    args,
                    "org_binder_settings");
        } else if (item.isTwoMemberConversation()) {
            NavigationUtils.startStackActivity(getActivity(),
                    FragmentTypes.getActivityClass(8),
                    ConversationSettingsFragment.class.getName(),
                    args,
                    "conversation_settings");
        } else {
            NavigationUtils.startStackActivity(getActivity(),
                    FragmentTypes.getActivityClass(8),
                    BinderSettingsFragment.class.getName(),
                    args,
                    "binder_settings");
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment dlg) {
        dlg.getTag();
    }

    @Override
    public void showError(String errorStr) {
        super.showError(errorStr);
        if (skeletonLoader != null) {
            skeletonLoader.hide();
        }
    }

    // ======================== STATUS module methods ========================

    @Override
    public void setNetworkState(int state) {
        // Maps state 1 to child 2, state 2 to child 1 and state 3 to child 0; any other value
        // leaves the flipper as it is.
        switch (state) {
            case 1:
                networkFlipper.setDisplayedChild(2);
                break;
            case 2:
                networkFlipper.setDisplayedChild(1);
                break;
            case 3:
                networkFlipper.setDisplayedChild(0);
                break;
        }
    }

    /**
     * Each case reads the row position from the menu info and re-fetches the item from the
     * adapter. Ids 0 and 1 share the delete-or-leave dialog.
     */
    private void handleContextMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
            case 1: {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                if (adapter != null) {
                    UserBoard binder = adapter.getItem(info.position);
                    showDeleteOrLeaveDialog(binder);
                }
            }
            break;

            // Mark-as-read also clears any system notification for that board id, but only when a
            // presenter is present.
            case 3: {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                if (adapter != null) {
                    UserBoard binder = adapter.getItem(info.position);
                    if (presenter != null) {
                        presenter.markAsRead(binder);
                        NotificationHelper.clearNotificationByBinderId(binder.getBoardId());
                    }
                }
            }
            break;

            case 4: {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                if (adapter != null) {
                    UserBoard binder = adapter.getItem(info.position);
                    if (presenter != null) {
                        presenter.onSettingsRequested(binder);
                    }
                }
            }
            break;
            case 5: {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                if (adapter != null) {
                    UserBoard toggleItem = adapter.getItem(info.position);
                    if (presenter != null) {
                        presenter.setFavorite(toggleItem, !toggleItem.isFavorite());
                    }

                }
                break;
            }
            // The new notification value passed is the current off flag. For example, a board with
            // notifications off (isPushNotificationOff true) is passed true, the opposite of its
            // current state, matching the menu label built in onCreateContextMenu.
            case 6: {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                if (adapter != null) {
                    UserBoard toggleItem = adapter.getItem(info.position);
                    if (presenter != null) {
                        presenter.setItemNotification(toggleItem, toggleItem.isPushNotificationOff());
                    }
                }
                break;
            }
        }
    }

    /**
     * Owners are warned that deleting ends the chat for all members and get a Delete button; other
     * members get a Leave button. The positive button reports back to this fragment's
     * onClickPositive, and the dialog is shown under the tag delete_confirm_dlg.
     */
    private void showDeleteOrLeaveDialog(UserBoard item) {
        AlertDialogFragment.Builder dlgBuilder = new AlertDialogFragment.Builder(getActivity());
        String message;
        int firstBtnResId = 0;

        if (item.isOwner()) {
            // if it is owner
            message = SdkDelegate.getString(R.string.This_chat_will_be_ended_and_the_history_will_be_permanently_deleted_for_all_members_Do_you_want_to_continue);
            firstBtnResId = R.string.Delete;
        } else {
            message = SdkDelegate.getString(R.string.Do_you_want_to_leave_chat);
            firstBtnResId = R.string.Leave;
        }
        dlgBuilder.setMessage(message);

        dlgBuilder.setPositiveButton(firstBtnResId, this);
        AlertDialogFragment dlg = dlgBuilder.build();
        dlg.show(getFragmentManager(), "delete_confirm_dlg");
    }

    /**
     * Opens the dropdown when it is GONE and hides it otherwise. Before opening, counts come from
     * the filtered rows when the adapter has them, else from all rows, and the current
     * selectedCategory is marked. The category list is added to the filter adapter on each open;
     * its adapter is detached again when the backdrop is tapped.
     */
    @Override
    public void toggleFilterList(List<BoardCategory> categoryList) {
        if (adapter == null) {
            Log.e(TAG, "binderFilterPressed(), adapter is null");
            return;
        }

        // toggle state
        if (filterLayout != null) {
            if (filterLayout.getVisibility() == View.GONE) {
                if (filterAdapter != null) {
                    if (adapter.getFilteredItems() != null) {
                        filterAdapter.updateCounts(adapter.getFilteredItems());
                    } else {
                        filterAdapter.updateCounts(adapter.getAllItems());
                    }
                    filterAdapter.setSelectedFilter(selectedCategory);
                    filterAdapter.addAll((Collection) categoryList);
                }
                filterListView.setAdapter(filterAdapter);
                filterLayout.setVisibility(View.VISIBLE);
            } else {
                filterLayout.setVisibility(View.GONE);
            }
        }

        updateFilterLabel();
    }

    /**
     * The row's view type, not the category object, decides the branch: 0 to 2 are All, Favorites
     * and Unread and also switch the empty state; 3, 4 and 6 are named categories; 5 is the
     * personal default category. Every category type maps to adapter filter type 3.
     * selectedCategory is stored even for the built-in rows.
     */
    private void onFilterSelected(AdapterView<?> parent, View v, int position, long id) {
        if (filterLayout != null) {
            filterLayout.setVisibility(View.GONE);
        }

        BoardCategory category = (BoardCategory) parent.getItemAtPosition(position);

        selectedCategory = category;

        int viewType = parent.getAdapter().getItemViewType(position);
        switch (viewType) {
            case 0: {
                filterLabel.setText(R.string.All);
                showEmptyState(viewType);
                adapter.setFilterType(0);
            }
            break;
            case 1: {
                filterLabel.setText(R.string.Favorites);
                showEmptyState(viewType);
                adapter.setFilterType(1);
            }
            break;
            case 2: {
                filterLabel.setText(R.string.Unread);
                showEmptyState(viewType);
                adapter.setFilterType(2);
            }
            break;
            case 3:
            case 4:
            case 6: {
                setFilter(category);
                filterLabel.setText(category.getName());
                adapter.setFilterType(3);
            }
            break;
            case 5: {
                setFilter(category);
                filterLabel.setText(R.string.Default_Category);
                adapter.setFilterType(3);
            }
            break;
        }

        updateFilterLabel();
    }

    /**
     * Keeps selectedCategory and the adapter's category filter in step.
     */
    private void setFilter(BoardCategory category) {
        selectedCategory = category;
        adapter.setFilter(selectedCategory);
    }

    /**
     * Only filter type 0 resets the label text here; other types keep the text set by
     * onFilterSelected or onViewCreated. The label and arrow must already be bound when this runs.
     */
    private void updateFilterLabel() {
        if (adapter.getFilterType() == 0) {
            filterLabel.setText(R.string.All);
        }

        filterLabel.setClickable(true);
        filterLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        dropdownArrow.setVisibility(View.VISIBLE);

        rotateDropdownArrow();
    }

    /**
     * Sets an absolute angle (180 while the filter list is showing, 0 otherwise), so the arrow
     * ends up correct no matter how many relative turns came before.
     */
    private void rotateDropdownArrow() {
        boolean isFilterListShowing = filterLayout != null && filterLayout.getVisibility() == View.VISIBLE;
        if (dropdownArrow != null) {
            dropdownArrow.setVisibility(View.VISIBLE);
            dropdownArrow.animate().rotation(isFilterListShowing ? 180 : 0).start();
        }
    }

    /**
     * Builds a subject stamped with the current time to the millisecond and a body of app name,
     * version, build number, device model and OS release, then passes both to the log dialog.
     */
    private void shareProductLogs() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss.SSS");

        String subject = "Northwind Production Logs At: " + sdf.format(System.currentTimeMillis());
        String message = String.format("Product Name: [%s]\n", SdkDelegate.getString(R.string.belrazo_app_name))
                + String.format("Product Version: [%s]\n", "6.0.0")
                + String.format("Product Build Number: [%s]\n", Integer.valueOf(190906))
                + String.format("Device: [%s]\n", Build.MODEL)
                + String.format("OS Version: [%s]\n", Build.VERSION.RELEASE);
        LogDialogs.show(getActivity(), subject, message);
    }

    /**
     * Returns the adapter's selection, or null when there is no adapter or no selection.
     */
    public UserBoard getSelectedBinder() {
        if (adapter != null && adapter.getSelectedBinder() != null) {
            return adapter.getSelectedBinder();
        }

        return null;
    }

    /**
     * Phone layouts keep no highlighted row, so this does nothing there or when the adapter is
     * gone.
     */
    public void clearSelection() {
        if (AppUtils.isTablet(getActivity()) && adapter != null) {
            selectedBinderId = null;
            adapter.setSelectedId(null);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Tablet only. The scroll is posted to the list's message queue so it runs after pending
     * layout; a row outside the visible range is scrolled to with setSelection, while a visible
     * one is just marked checked. The id is then stored and the adapter redrawn to highlight it.
     */
    public void selectBinder(final String binderId) {
        if (AppUtils.isTablet(getActivity()) && adapter != null) {
            final UserBoard item = adapter.findItemById(binderId);
            final int position = adapter.getPosition(item);
            if (item == null) {
                return;
            }

            timelineList.post(new Runnable() {
                @Override
                public void run() {
                    if (timelineList != null) {
                        // check if view is visible
                        if (position < timelineList.getFirstVisiblePosition() ||
                                position > timelineList.getLastVisiblePosition()) {
                            timelineList.setSelection(position);
                        } else {
                            timelineList.setItemChecked(position, true);
                        }
                    }
                }
            });

            selectedBinderId = binderId;
            adapter.setSelectedId(selectedBinderId);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showInviteesMessage(InviteesVO vo) {
        String msg = getActivity().getString(R.string.do_you_want_to_leave_a_message_for_the_host);

        MainActivity.buildStartChatDialog(getActivity(), msg, vo);
    }

    /**
     * The progress HUD is shown after the start request is issued and dismissed in both the
     * success and the failure callback; on success an empty options bundle opens the meet screen.
     */
    @Override
    public void startMeetForBinder(UserBoard binder) {
        MeetManager.getInstance().startScheduledMeet(binder, null, new MeetManager.StartCallback() {
            @Override
            public void onStarted(String s) {
                Bundle options = new Bundle();
                FragmentTypes.startMeet(getContext(), options);
                ProgressHud.dismiss();
            }

            @Override
            public void onStartFailed(final int errorCode, final String error) {
                ProgressHud.dismiss();
            }
        }, null);
        ProgressHud.show(getContext());
    }

    /**
     * Does nothing without a permission helper or a board. Once request 20190 is granted, a board
     * with the call flag joins an audio call, and any other board starts a meet.
     */
    @Override
    public void checkPermissionAndStartCall(final UserBoard binder) {
        if (mPermissionHelper == null || binder == null) {
            return;
        }
        mPermissionHelper.requestPermission(getActivity(), 20190, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                if (binder.hasCallFlag()) {
                    startOrJoinCall(binder);
                } else {
                    MeetLauncher.startMeet(TimelineFragment.this.getActivity(), binder);
                }
            }
        });
    }

    /**
     * Refuses while the device is in a system phone call and shows a microphone message instead.
     * On success the audio call is handed to CallManager before the call screen opens, with the
     * board owner as the peer user; on error only the progress indicator is hidden.
     */
    private void startOrJoinCall(final UserBoard binder) {
        if (AppUtils.isInCall(SdkDelegate.getContext())) {
            // the current user is in system phone call
            Log.w(TAG, "startOrJoinCall: in system phone call, cannot start/join call");
            final String message = SdkDelegate.getString(R.string.Unable_to_access_microphone);
            MXAlertDialog.showSimpleMessageDialog(SdkDelegate.getContext(), message, null);
            return;
        }
        showProgress();

        final MeetImpl rtmeet = new MeetImpl(binder);
        MeetManager.getInstance().joinAudioCall(rtmeet, new ApiCallback<AudioCall>() {
            @Override
            public void onCompleted(AudioCall center) {
                Log.i(TAG, "joinAudioCall: completed");
                CallManager.getInstance().setMeet(center);

                hideProgress();

                Bundle args = new Bundle();
                args.putParcelable("call_peer_user", new UserImpl(binder.getOwner()));
                FragmentTypes.startCall(getContext(), rtmeet, args);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "joinAudioCall: errorCode={}, errorMsg={}", errorCode, errorMsg);
                hideProgress();
            }
        });
    }

    @Override
    public void returnToMeet(UserBoard binder) {
        // Returning to a running meet only leaves the floating window; the board argument is not
        // used.
        Log.i(TAG, "onReturnMeet");
        NavigationUtils.exitFloatingWindow();
    }

    @Override
    public void showMeetError(boolean isJoin) {
        String errorMessage = SdkDelegate.getString(isJoin ? R.string.Msg_Unable_Join_Meet : R.string.Msg_Unable_Start_Meet);
        MXAlertDialog.showSimpleMessageDialog(SdkDelegate.getContext(), errorMessage, null);
    }

    /**
     * The popup is built once and reused, so whether the public-conversations option shows is
     * decided by the presenter only on first open. Each open dims the window to 0.5 alpha, and the
     * dismiss listener restores full alpha.
     */
    private void showAddMenu(View anchor) {
        if (addMenuPopup == null) {
            View layout = getActivity().getLayoutInflater().inflate(R.layout.layout_time_line_add_menu, null);
            addMenuPopup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            addMenuPopup.setBackgroundDrawable(new ColorDrawable(0x00000000)); // transparent background

            View addPublicMenuItem = layout.findViewById(R.id.item_add_public_conversations);
            View divider = layout.findViewById(R.id.divider1);

            // two options are common, would be always shown
            layout.findViewById(R.id.item_add_group_conversation).setOnClickListener(this);
            layout.findViewById(R.id.item_add_direct_message).setOnClickListener(this);

            // "Add public conversation" option is shown only when the presenter allows it.
            if (presenter.canAddPublicConversations()) {
                addPublicMenuItem.setVisibility(View.VISIBLE);
                addPublicMenuItem.setOnClickListener(this);
                divider.setVisibility(View.VISIBLE);
            } else {
                addPublicMenuItem.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }

            layout.findViewById(R.id.item_meet_now).setOnClickListener(this);
            layout.findViewById(R.id.item_video_meet_now).setOnClickListener(this);

            addMenuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    AppUtils.setWindowAlpha(getActivity(), 1.0f);
                }
            });
        }

        AppUtils.setWindowAlpha(getActivity(), 0.5f);
        addMenuPopup.showAsDropDown(anchor);
    }

    private void inviteToGroupConversation() {
        Bundle options = new Bundle();
        // invite_type 1 selects the group invite flow in the activity returned for type 106.
        options.putInt("invite_type", 1);
        NavigationUtils.startStackActivity(getActivity(), Navigator.getActivityClass(106), options);
    }

    private void openPublicConversations() {
        NavigationUtils.startStackActivityWithFragment(getActivity(),
                FragmentTypes.getActivityClass(8),
                PublicConversationsFragment.class,
                null);
    }

    /**
     * Starts an instant meet.
     *
     * @param isVideoMeet True if it's a video meet now or False for normal meet now.
     */
    private void startMeetNow(boolean isVideoMeet) {
        // No binder is attached, so the meet is not tied to an existing conversation, and
        // startAsAttendee false starts the user as host; the permission check runs inside
        // startIfPermitted.
        CallEntry.CallOptions callOptions = new CallEntry.CallOptions();
        callOptions.audioEnabled = true;
        callOptions.videoEnabled = isVideoMeet;
        callOptions.startAsAttendee = false;
        callOptions.binder = null;
        CallMeetPresenter.startIfPermitted(getActivity(), mPermissionHelper, callOptions, null);
    }

    private void openDirectMessageContacts() {
        Bundle bundle = new Bundle();
        // The contacts screen opens in direct-message mode; the locked flag and the owner id from
        // the profile are passed under is_org_member and org_name.
        bundle.putBoolean("start_direct_message", true);
        bundle.putBoolean("is_org_member", MyProfileInteractorImpl.getInstance().isLocked());
        bundle.putString("org_name", MyProfileInteractorImpl.getInstance().getOwnerId());
        NavigationUtils.startStackActivity(getActivity(),
                FragmentTypes.getActivityClass(8),
                StandaloneContactsFragment.class.getName(),
                bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 133 with RESULT_OK is handled: the meet-from-calendar VO is unwrapped,
        // turned back into a board and sent through the same permission-then-call path as
        // checkPermissionAndStartCall.
        if (requestCode == 133 && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            if (presenter != null) {
                Parcelable parcelableVo = extras.getParcelable("arg_meet_from_calendar");
                BinderItemVo itemVo = Parcels.unwrap(parcelableVo);
                if (itemVo != null) {
                    checkPermissionAndStartCall(itemVo.toEntity());
                }
            }
        }
    }

    /**
     * Only view types 0 to 2 change the empty-state art and texts; category filters leave whatever
     * was shown last. Each view is null-checked, so a call before binding changes nothing.
     */
    private void showEmptyState(int viewType) {
        switch (viewType) {
            case 0:
                if (binderEmptyIcon != null) {
                    binderEmptyIcon.setImageResource(R.drawable.image_binder_empty);
                }
                if (emptyTitle != null) {
                    emptyTitle.setText(SdkDelegate.getString(R.string.Create_a_Binder));
                }
                if (emptyDescribe != null) {
                    emptyDescribe.setText(SdkDelegate.getString(R.string.Binders_help_keep_your_files_to_dos_and_conversations_neatly_orgainized));
                }

                break;
            case 1:
                if (binderEmptyIcon != null) {
                    binderEmptyIcon.setImageResource(R.drawable.image_favorite_empty);
                }
                if (emptyTitle != null) {
                    emptyTitle.setText(SdkDelegate.getString(R.string.No_Favorites));
                }
                if (emptyDescribe != null) {
                    emptyDescribe.setText(SdkDelegate.getString(R.string.Swipe_left_on_any_conversation_to_add_it_here_for_quick_access));
                }

                break;
            case 2:
                if (binderEmptyIcon != null) {
                    binderEmptyIcon.setImageResource(R.drawable.image_unread_empty);
                }
                if (emptyTitle != null) {
                    emptyTitle.setText(SdkDelegate.getString(R.string.No_Unread_Messages));
                }
                if (emptyDescribe != null) {
                    emptyDescribe.setText(SdkDelegate.getString(R.string.You_all_caught_up));
                }

                break;
        }
    }

    @Override
    public void update(Observable observable, Object o) {
    }
}
