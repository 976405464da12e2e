/*
 * Shows the user's meets as a date-grouped list with sticky day headers under a horizontal
 * calendar strip, and keeps the list and the strip on the same day. The presenter is created in
 * onCreate, attached once the lazy view is built, detached in onDestroyView and released in
 * onDestroy, so it outlives any one view. In between, it pushes data in through the MeetListView
 * callbacks, and the list and calendar report user scrolls back through onHeaderSelected and
 * onPositionChanged. The flags userTouchingList and selectedFromCalendar decide which widget is
 * leading, so the programmatic scroll of the other one doesn't feed back into selectDate. All
 * clicks from list rows, the options popup and the action bar go through one id-based onClick.
 */
package com.belrazo.binder.ui.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.MeetLauncher;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.call.CallEntry;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.cover.CoverLoader;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.DateFormatUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.binder.ui.vo.DateState;
import com.belrazo.binder.ui.vo.DatedNote;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.CalendarView;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.parceler.Parcels;

/**
 * Serves as the presenter's view, the action bar and row click listener, and the calendar strip's
 * listener and cell factory, so every callback from these widgets lands in this one class.
 */
public class MeetListFragment extends BaseFragment implements View.OnClickListener, MeetListView, CalendarView.CalendarListener,
        CalendarView.ViewHolderFactory {

    private static final String LOG_TAG = "c";

    /**
     * Created in onCreate and kept until onDestroy, across view recreation; calls through it are
     * null-checked.
     */
    private MeetListPresenter presenter;

    /**
     * Built on the first tap of the action bar's right button and reused after that; it is cleared
     * in onDestroyView, so each new view builds a fresh one.
     */
    private PopupWindow optionsPopup;
    private ActionBarView actionBar;

    private RecyclerView meetList;
    private MeetListAdapter adapter;
    private com.gavin.com.library.PowerfulStickyDecoration stickyDecoration;
    private RecyclerView.AdapterDataObserver adapterObserver;
    private View emptyView;
    private CalendarView calendarView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Lets the calendar scroll to the selected date only once per setCalendarDays call; it is
     * reset before each new data set.
     */
    private boolean calendarPositioned = false;
    /**
     * Set after the list's first scroll to the selected date.
     */
    private boolean listPositioned = false;
    /**
     * True when the user last touched or tapped the calendar; onPositionChanged acts only while it
     * is set.
     */
    private boolean selectedFromCalendar = false;
    /**
     * True when the user last touched the list; onHeaderSelected acts only while it is set. Each
     * touch handler clears the other flag.
     */
    private boolean userTouchingList = false;
    /**
     * Holds how many calendar cells fit across the strip (view width divided by the item width
     * dimension), not a pixel width; 0 means it hasn't been computed yet.
     */
    private int calendarItemWidth = 0;
    private int calendarColumnWidth = 0;
    private int calendarItemHeight = 0;

    /**
     * The first visible list position seen at the last idle scroll; -1 makes the next idle report
     * a header even if the position is unchanged.
     */
    private int lastHeaderPosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new MeetListPresenterImpl();
        // The presenter's data type is Void, so there is nothing to pass.
        presenter.attachData(null);

        icepick.Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    public void onDestroyView() {

        if (presenter != null) {
            // Detached before super tears down the views, so presenter callbacks stop reaching
            // widgets that are going away; the presenter itself is released only in onDestroy.
            presenter.detachView();
        }

        optionsPopup = null;

        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        icepick.Icepick.saveInstanceState(this, outState);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);

        // The view fields are null until this lazy creation runs, which is why the view callbacks
        // null-check them.
        super.setContentView(R.layout.fragment_meet_list);

        initViews();
    }

    private void initViews() {

        actionBar = (ActionBarView) super.findViewById(R.id.navigation_bar);

        // The show_back argument chooses between a Back text button, whose click finishes the
        // activity in onClick, and no left button at all.
        if (getArguments() != null && getArguments().getBoolean("show_back")) {
            // back button
            actionBar.showLeftTextButton(R.string.Back);
        } else {
            actionBar.hideLeftButton();
        }

        // right menu button
        actionBar.showRightImageButton();
        // The phone icon is the right button that onClick matches as btn_right_image to open the
        // meet options popup.
        actionBar.showRightImageButton(R.drawable.ic_phone_call);
        actionBar.setRightImageButtonPadding(NavigationUtils.dpToPx(getContext(), 10.0F));
        actionBar.setOnClickListener(this);

        calendarView = (CalendarView) findViewById(R.id.list_calendar);
        // The strip builds its cells through createViewHolder and reports selections through
        // onPositionChanged and onCalendarTouch.
        calendarView.setViewHolderInterface(this);
        calendarView.setListener(this);

        emptyView = findViewById(R.id.empty);

        meetList = (RecyclerView) findViewById(R.id.list_meet);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        meetList.setLayoutManager(layoutManager);

        // Returning false leaves the touch to the RecyclerView, so it still scrolls; the listener
        // only records that the list is now leading.
        meetList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MeetListFragment.this.userTouchingList = true;
                MeetListFragment.this.selectedFromCalendar = false;
                return false;
            }
        });

        meetList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (MeetListFragment.this.adapter != null) {
                        MeetListFragment.this.adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        adapter = new MeetListAdapter(getActivity(), this);
        meetList.setAdapter(adapter);

        meetList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                    if (manager instanceof LinearLayoutManager) {
                        // When scrolling stops, a change of the first visible position is reported
                        // as a header selection. For example, stopping at position 7 after 3 calls
                        // onHeaderSelected(7), and stopping at 7 again does nothing.
                        int position = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
                        if (position != MeetListFragment.this.lastHeaderPosition) {
                            MeetListFragment.this.lastHeaderPosition = position;
                            MeetListFragment.this.onHeaderSelected(MeetListFragment.this.lastHeaderPosition);
                        }
                    }
                }
            }
        });

        // Keeps the empty placeholder in step with the adapter; notifyDataSetChanged arrives here
        // as onChanged, so full refreshes update it too.
        adapterObserver = new RecyclerView.AdapterDataObserver() {

            @Override
            public void onChanged() {
                updateEmptyView();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                updateEmptyView();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                updateEmptyView();
            }
        };
        adapter.registerAdapterDataObserver(adapterObserver);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (presenter != null) {
                    // Pull-to-refresh first selects the first day in the calendar's data list, if
                    // there is one, and then reloads without forcing.
                    if (calendarView != null && calendarView.getDataList() != null &&
                            !calendarView.getDataList().isEmpty()) {
                        presenter.selectDate(calendarView.getDataList().get(0).getDate());
                    }
                    presenter.refresh(false);
                }
            }
        });
        refreshLayout.setColorSchemeResources(R.color.light_blue,
                R.color.holo_green_light, R.color.holo_orange_light,
                R.color.holo_purple);

        if (presenter != null) {
            // Attached last, so any data the presenter pushes right away finds the adapter,
            // decoration target and calendar ready.
            presenter.attachView(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (presenter != null) {
            presenter.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (presenter != null) {
            presenter.pause();
        }
    }

    @Override
    public void setTitle(String title) {

        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(LOG_TAG, "onAttach");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(LOG_TAG, "onDetach");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request 133 with RESULT_OK. The wrapped BinderItemVo under
        // arg_meet_from_calendar is the meet; the boolean extra chooses the call-permission path
        // over presenter.openMeet, and nothing happens if the item is missing.
        if (requestCode == 133 && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            boolean joinMeetFlag = data.getBooleanExtra("join_meer_flag", false);

            if (presenter != null) {
                BinderItemVo mBinderItemVo = Parcels.unwrap(extras.getParcelable("arg_meet_from_calendar"));
                if (mBinderItemVo != null) {
                    if (joinMeetFlag) {
                        requestCallPermission(mBinderItemVo.toEntity());
                    } else {
                        presenter.openMeet(mBinderItemVo.toEntity());
                    }
                }
            }

        }
    }

    @Override
    public void setMeetListItems(List<DatedNote> meetList, int position) {
        // Forces the next idle scroll to report its header again against the new data.
        lastHeaderPosition = -1;

        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }

        // The old decoration is removed first so a new data set doesn't draw two sets of headers.
        if (stickyDecoration != null) {
            this.meetList.removeItemDecoration(stickyDecoration);
        }

        stickyDecoration = com.gavin.com.library.PowerfulStickyDecoration.Builder.init(new com.gavin.com.library.listener.PowerGroupListener() {

            @Override
            public String getGroupName(int position) {
                // The item's note text is the group key for the sticky header; positions outside
                // the adapter give null.
                if (MeetListFragment.this.adapter.getItemCount() > position && position >= 0) {
                    return MeetListFragment.this.adapter.getItem(position).getNote();
                }
                return null;
            }

            @Override
            public View getGroupView(int position) {
                if (MeetListFragment.this.adapter.getItemCount() > position && position >= 0) {

                    // A new header view is inflated for each request and bound with the current
                    // list width, so it spans the full row.
                    int listWidth = MeetListFragment.this.meetList.getWidth();

                    View view = getActivity().getLayoutInflater().inflate(R.layout.mx_meet_list_item_header, null, false);
                    new DateHeaderBinder(getActivity()).bind(view, adapter.getItem(position), listWidth);
                    return view;
                } else {
                    return null;
                }
            }
        }).setGroupHeight(NavigationUtils.dpToPx(getActivity(), 30.0F)).build();

        this.meetList.addItemDecoration(stickyDecoration);

        // The displayed order comes from the adapter's sort, not from the order the presenter
        // passed.
        adapter.setItems(meetList);
        adapter.sortItems();

        this.meetList.setTag(Integer.valueOf(position));
        // The listener removes itself after the first layout. The flag limits the scroll to
        // the selected date to the first layout. Nothing in this class clears listPositioned, so
        // later data sets don't scroll again.
        this.meetList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                MeetListFragment.this.meetList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (!MeetListFragment.this.listPositioned) {

                    // Runs after layout, so the manager can scroll; if the selected date isn't in
                    // the adapter, the list stays where it is.
                    MeetListFragment.this.scrollListToDate(MeetListFragment.this.presenter.getSelectedDate());
                    MeetListFragment.this.listPositioned = true;
                }
            }
        });
    }

    @Override
    public void appendMeetListItems(List<DatedNote> meetList, int position) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }

        if (adapter != null) {
            // Items go in at the given position, and the full refresh also fires onChanged for the
            // empty view.
            adapter.addItems(meetList, position);
            adapter.notifyDataSetChanged();
        }
    }

    private void scrollListToDate(Date date) {

        if (adapter != null && presenter != null) {

            int position = adapter.indexOfDate(date);
            if (position >= 0 && position < adapter.getItemCount()) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) meetList.getLayoutManager();
                // Offset 0 puts the date's first row flush with the top of the list.
                layoutManager.scrollToPositionWithOffset(position, 0);
            }
        }
    }

    @Override
    public void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void addScheduledMeets(List<UserBoard> scheduledMeets) {

        // Only meets whose display time is at or before the presenter's current time are added;
        // later ones are skipped.
        for (UserBoard meet : scheduledMeets) {

            long displayTime = BinderUtils.getDisplayTime(meet);
            if (displayTime > presenter.getCurrentTimeMillis()) {
                continue;
            }

            String yyMMdd = DateFormatUtils.formatDate(displayTime);
            // Formatting and parsing back gives each meet a Date built only from its formatted
            // text, so meets with the same text land on the same calendar day.
            Date scheduledDate = DateFormatUtils.parseDate(yyMMdd);

            if (calendarView != null) {

                boolean dateExists = false;

                List<DateState> dataList = calendarView.getDataList();
                // The scan matches days by formatted text. A match is flagged as having a meet,
                // and no match adds a new flagged day. Both adds pass false and are sorted once
                // after the loop.
                for (int i = 0; i < dataList.size(); i++) {
                    DateState dateState = dataList.get(i);
                    if (dateState.getDate() != null && TextUtils.equals(DateFormatUtils.formatDate(dateState.getDate().getTime()),
                            DateFormatUtils.formatDate(scheduledDate.getTime()))) {
                        dateState.setHasMeet(true);
                        dateExists = true;
                        break;
                    }
                }

                if (!dateExists) {
                    calendarView.addData(new DateState(scheduledDate, true), false);
                }
            }

            if (adapter != null) {
                adapter.addItem(new DatedNote(scheduledDate, yyMMdd, meet), false);
            }
        }

        if (calendarView != null) {
            calendarView.sortDatas();
        }

        if (adapter != null) {
            adapter.sortItems();
        }
    }

    @Override
    public void updateMeetsForDays(List<UserBoard> meets) {
        if (meets != null) {
            for (UserBoard meet : meets) {

                long displayTime = BinderUtils.getDisplayTime(meet);
                if (displayTime > presenter.getCurrentTimeMillis()) {
                    continue;
                }

                String yyMMdd = DateFormatUtils.formatDate(displayTime);
                Date scheduledDate = DateFormatUtils.parseDate(yyMMdd);

                String updateDate = null;
                if (adapter != null) {
                    // markFirstOfDay returns the formatted day the adapter changed, or null or
                    // empty if none.
                    updateDate = adapter.markFirstOfDay(meet, false);
                }

                // Drops that day from the calendar unless it is today, so today's cell is never
                // removed on this path; the meet's own day is flagged again below.
                if (updateDate != null && updateDate.length() > 0 && !TextUtils.equals(updateDate, DateFormatUtils.formatDate(new Date().getTime()))) {

                    if (calendarView != null) {
                        calendarView.removeDataByDate(updateDate, false);
                    }
                }

                if (calendarView != null) {

                    boolean dateExists = false;
                    List<DateState> dataList = calendarView.getDataList();
                    if (dataList != null) {
                        for (int i = 0; i < dataList.size(); i++) {
                            DateState dateState = dataList.get(i);
                            if (dateState.getDate() != null && TextUtils.equals(DateFormatUtils.formatDate(dateState.getDate().getTime()),
                                    DateFormatUtils.formatDate(scheduledDate.getTime()))) {
                                dateState.setHasMeet(true);
                                dateExists = true;
                                break;
                            }
                        }
                    }

                    if (!dateExists) {
                        calendarView.addData(new DateState(scheduledDate, true), false);
                    }
                }
            }
        }

        if (calendarView != null) {
            calendarView.sortDatas();
        }

        if (adapter != null) {
            adapter.sortItems();
        }
    }

    @Override
    public void updateMeets(List<UserBoard> meets) {

        for (UserBoard meet : meets) {

            long displayTime = BinderUtils.getDisplayTime(meet);
            if (displayTime > presenter.getCurrentTimeMillis()) {
                continue;
            }

            String updateDate = null;
            if (adapter != null) {
                // removeMeet reports the formatted day it affected; as above, that day leaves the
                // calendar only if it isn't today.
                updateDate = adapter.removeMeet(meet, false);
            }

            if (updateDate != null && updateDate.length() > 0 && !TextUtils.equals(updateDate, DateFormatUtils.formatDate(new Date().getTime()))) {

                if (calendarView != null) {
                    calendarView.removeDataByDate(updateDate, false);
                }
            }
        }

        // Both widgets are notified once after all removals instead of once per meet.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (calendarView != null) {
            calendarView.notifyDataChanged();
        }
    }

    @Override
    public void setCalendarDays(final List<DateState> days, final int position) {
        Log.d(LOG_TAG, "setCalendarListItems listDays = " + days.size() + " / position = " + position);
        calendarView.setTag(Integer.valueOf(position));
        // Posting defers the work until the strip has been laid out, so getCalendarItemWidth can
        // read a real width.
        calendarView.post(new Runnable() {
            @Override
            public void run() {
                // pad the list with placeholder days
                for (int i = 0; i < getCalendarItemWidth() - 1; i++) {
                    days.add(new DateState(true));
                }

                calendarView.setDatas(days);

                // Cleared for every new data set, so each one scrolls once to the presenter's
                // selected date after its layout.
                calendarPositioned = false;
                calendarView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        calendarView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        if (!calendarPositioned) {

                            scrollCalendarToDate(presenter.getSelectedDate());
                            calendarPositioned = true;
                        }
                    }
                });

            }
        });
    }

    @Override
    public void appendCalendarDays(List<DateState> moreDays, int position) {
        if (calendarView != null) {
            // Appended days get no placeholder padding.
            calendarView.addDatas(moreDays, position);
        }
    }

    private void scrollCalendarToDate(Date date) {

        if (presenter != null) {
            if (calendarView != null) {
                calendarView.scrollToDate(date);
            }
        }
    }

    private int getCalendarItemWidth() {

        if (calendarItemWidth == 0 && this.isAdded()) {
            // The isAdded check keeps getResources from being called while detached. A zero result
            // isn't cached, so later calls retry. For example, a 1080 px strip with a 144 px item
            // dimension gives 7.
            calendarItemWidth = calendarView.getWidth() / getResources().getDimensionPixelSize(R.dimen.calendar_list_item_width);
        }
        return calendarItemWidth;
    }

    private int getCalendarColumnWidth() {

        if (calendarColumnWidth == 0 && this.isAdded()) {

            int width = calendarView.getWidth();
            int itemWidth = getCalendarItemWidth();
            // Avoids dividing by zero when no cell fits; then one column takes the whole width.
            // For example, 1080 / 7 gives 154 px per column.
            if (itemWidth != 0) {
                calendarColumnWidth = width / itemWidth;
            } else {
                calendarColumnWidth = width;
            }
        }
        return calendarColumnWidth;
    }

    private int getCalendarItemHeight() {

        if (calendarItemHeight == 0 && this.isAdded()) {

            // Read once from the dimension and cached, but only while attached.
            calendarItemHeight = getResources().getDimensionPixelSize(R.dimen.calendar_list_item_height);
        }
        return calendarItemHeight;
    }

    @Override
    public void onClick(View view) {

        // Each view id carries its own payload in the view tag: a UserBoard for rows and reject,
        // and a MeetActionTag for action and play buttons.
        final int rid = view.getId();

        if (R.id.meet_list_item_root_layout == rid) {
            openMeet((UserBoard) view.getTag());
        } else if (R.id.btn_action == rid) {
            handleListAction((MeetViewHolder.MeetActionTag) view.getTag());
        } else if (R.id.tv_play == rid || R.id.iv_play == rid) {
            copyMeetText((MeetViewHolder.MeetActionTag) view.getTag());
        } else if (R.id.btn_reject == rid) {
            UserBoard myMeet = (UserBoard) view.getTag();

            InviteesVO inviteesVO = new InviteesVO();
            // The invitation goes to the host, by user id if it has one and otherwise by email;
            // with no host, an empty InviteesVO is sent.
            BoardMember host = myMeet.getInnerBoard().getOwner();
            if (host != null) {
                if (!TextUtils.isEmpty(host.getUserId())) {// user
                    List<String> users = new ArrayList<String>();
                    users.add(host.getUserId());
                    inviteesVO.setUserIds(users);
                } else { // contact
                    List<String> contacts = new ArrayList<String>();
                    contacts.add(host.getEmail());
                    inviteesVO.setEmails(contacts);
                }
            }

            if (presenter != null) {
                presenter.sendInvitation(myMeet, inviteesVO);
            }
        } else if (R.id.btn_right_image == rid) {

            if (optionsPopup == null) {
                // The video and schedule feature flags are read only when the popup is built, so
                // it keeps them until the view is recreated.
                optionsPopup = AppUtils.showMeetMenu(getActivity(), CoverLoader.getInstance().isVideoMeetEnabled(),
                        CoverLoader.getInstance().isScheduleMeetEnabled(), true, this);
            }
            if (optionsPopup != null) {
                // Dims the window to half alpha while the popup is shown under the tapped button.
                AppUtils.setWindowAlpha(getActivity(), 0.5f);
                optionsPopup.showAsDropDown(view);
            }
        } else if (R.id.item_meet_now == rid) {
            // Each menu item closes the popup before acting.
            if (optionsPopup != null) {
                optionsPopup.dismiss();
            }
            startInstantMeet(false);  // call w/o video
        } else if (R.id.item_video_meet_now == rid) {
            if (optionsPopup != null) {
                optionsPopup.dismiss();
            }
            startInstantMeet(true); // call with video
        } else if (R.id.item_schedule_meet == rid) {
            if (optionsPopup != null) {
                optionsPopup.dismiss();
            }
            scheduleMeet();
        } else if (R.id.item_join_meet == rid) {
            if (optionsPopup != null) {
                optionsPopup.dismiss();
            }
            joinMeet();
        } else if (rid == R.id.btn_left_text) {

            getActivity().finish();
        }
    }

    public void openMeet(UserBoard meetVo) {

        MeetLauncher.openMeetFromCalendar(getActivity(), this, meetVo);
    }

    /**
     * join Meet
     */
    private void joinMeet() {
        Bundle meetJoinArgument = new Bundle();
        meetJoinArgument.putInt(MeetJoinFragment.argMeetType, 2);
        NavigationUtils.startStackActivity(getActivity(), FragmentTypes.getActivityClass(8),
                MeetJoinFragment.class.getName(), meetJoinArgument, MeetJoinFragment.TAG);
    }

    /**
     * schedule Meet for any Date
     */
    private void scheduleMeet() {
        Bundle scheduleArguments = new Bundle();
        // The new meet starts at the presenter's selected date, or at the current time when there
        // is no presenter.
        scheduleArguments.putLong("schedule_time", getScheduleTime().getTime());
        NavigationUtils.startStackActivity(getActivity(), FragmentTypes.getActivityClass(8),
                ScheduleMeetFragment.class.getName(), scheduleArguments);
    }

    /**
     * start an instant meet w/ or w/o video
     */
    private void startInstantMeet(boolean enableVideo) {
        CallEntry.CallOptions options = new CallEntry.CallOptions();
        options.startNow = true;
        options.videoEnabled = enableVideo;
        options.joinOnly = false;
        options.extra = null;
        // Starts at once as a new meet, not join-only, and startIfPermitted gets the permission
        // helper for its permission request.
        CallMeetPresenter.startIfPermitted(getActivity(), mPermissionHelper, options, null);
    }

    /**
     * Handle the button clicked in the list item
     */
    private void handleListAction(MeetViewHolder.MeetActionTag tag) {
        if (tag == null) {
            return;
        }
        // Type 0 opens the meet through the presenter, 1 starts or joins it, 2 exits the floating
        // window and 3 deletes it; other types and a null tag do nothing.
        switch (tag.type) {
            case 0:
                if (presenter != null) {
                    presenter.openMeet(tag.meet);
                }
                break;

            case 1: {
                // start/join
                UserBoard meet = tag.meet;
                if (meet != null) {
                    // Meets with the call flag go through the permission request before calling;
                    // others are started directly by MeetLauncher.
                    if (meet.hasCallFlag()) {
                        requestCallPermission(meet);
                    } else {
                        MeetLauncher.startMeet(getActivity(), tag.meet);
                    }
                }
            }
            break;

            case 2:
                NavigationUtils.exitFloatingWindow();
                break;
            case 3:
                if (presenter != null) {
                    presenter.deleteMeet(tag.meet);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the recording of the meet
     */
    private void copyMeetText(MeetViewHolder.MeetActionTag tag) {
        if (tag != null && tag.meet != null) {
            // Opens the meet record's URL as a media file, only when both the record and a
            // non-empty URL exist.
            Attachment transcriptAtt = tag.meet.getMeetRecord();
            if (transcriptAtt != null) {
                String transcriptUrl = transcriptAtt.getUrl();
                if (!TextUtils.isEmpty(transcriptUrl)) {
                    NavigationUtils.openMediaFile(SdkDelegate.getContext(), transcriptUrl);
                }
            }
        }
    }

    public Date getScheduleTime() {
        if (presenter != null) {
            return presenter.getSelectedDate();
        } else {
            return new Date();
        }
    }

    @Override
    public void showMeetChat(String id) {
        Bundle bundle = new Bundle();
        FragmentTypes.startMainActivity(getContext(), bundle);
    }

    @Override
    public void showLeaveMessageDialog(InviteesVO vo) {
        String message = getActivity().getString(R.string.do_you_want_to_leave_a_message_for_the_host);
        MainActivity.buildStartChatDialog(getActivity(), message, vo);
    }

    public void scrollToToday() {
        // Clearing both flags keeps the scrolls that follow from feeding back into selectDate
        // through onPositionChanged or onHeaderSelected.
        userTouchingList = false;
        selectedFromCalendar = false;
        if (presenter != null) {
            presenter.resetToToday();
        }
        scrollCalendarToDate(new Date());
        scrollListToDate(new Date());
    }

    @Override
    public BaseItemHolder createViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.mx_calendar_list_item_2, parent, false);
        // Cells are sized from the cached column width and item height. A tap marks the calendar
        // as leading and smooth-scrolls to the cell, and the selection then arrives through
        // onPositionChanged.
        return new CalendarItemViewHolder(getActivity(), itemView,
                MeetListFragment.this.getCalendarColumnWidth(),
                this.getCalendarItemHeight(), new CalendarItemViewHolder.CalendarItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (MeetListFragment.this.calendarView != null) {
                    MeetListFragment.this.userTouchingList = false;
                    MeetListFragment.this.selectedFromCalendar = true;
                    MeetListFragment.this.calendarView.smoothScrollToPosition(position);
                }
            }
        });
    }

    @Override
    public void onPositionChanged(int position) {

        if (presenter != null) {
            // Acts only when the calendar is leading, so scrolls of the strip driven by list
            // headers don't move the list back; entries without a date are skipped.
            if (selectedFromCalendar) {
                Log.d(LOG_TAG, "onItemSelect position = " + position);
                DateState dateState = calendarView.getDataList().get(position);
                if (dateState != null) {
                    Date date = dateState.getDate();
                    if (date != null) {
                        scrollListToDate(date);
                        presenter.selectDate(date);
                    }
                }
            }
        }
    }

    @Override
    public void onCalendarTouch(View v, MotionEvent event) {
        userTouchingList = false;
        selectedFromCalendar = true;
    }

    public void onHeaderSelected(int position) {
        if (presenter != null) {
            // Acts only when the user touched the list, so scrolls driven by the calendar don't
            // re-select a date.
            if (userTouchingList) {
                Log.d(LOG_TAG, "onHeaderSelect position = " + position);
                if (adapter != null) {
                    DatedNote datedNote = adapter.getItem(position);
                    if (datedNote != null) {
                        Date date = datedNote.getDate();
                        scrollCalendarToDate(date);
                        presenter.selectDate(date);
                    }
                }
            }
        }
    }

    @Override
    public void showStarting() {
        ProgressHud.show(getActivity(), SdkDelegate.getString(R.string.Starting));
    }

    @Override
    public void hideRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    private void updateEmptyView() {
        if (emptyView != null && adapter != null) {
            boolean isEmpty = adapter.isEmpty();
            emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void scrollToDate(Date date) {
        // Moves both widgets without touching the leading flags.
        scrollCalendarToDate(date);
        scrollListToDate(date);
    }

    private void startCall(UserBoard meet) {
        // During a system phone call, shows the microphone message instead of starting; otherwise
        // the presenter starts the meet call.
        if (AppUtils.isInCall(SdkDelegate.getContext())) {
            Log.w(LOG_TAG, "startOrJoinCall: in system phone call, cannot start/join call");
            String title = SdkDelegate.getString(R.string.Unable_to_access_microphone);
            MXAlertDialog.showSimpleMessageDialog(SdkDelegate.getContext(), title, null);
        } else {
            this.presenter.startMeetCall(meet);
        }
    }

    private void requestCallPermission(final UserBoard meet) {

        if (mPermissionHelper != null && meet != null) {

            // Only the granted path is handled in this callback.
            mPermissionHelper.requestPermission(getActivity(), 20190,
                    new PermissionHelper.PermissionCallback() {

                        @Override
                        public void onPermissionGranted(int requestCode) {

                            // Call-flag meets go through startCall and its phone-call check; other
                            // meets use the presenter's startCall.
                            if (meet.hasCallFlag()) {
                                startCall(meet);
                            } else if (presenter != null) {

                                presenter.startCall(meet);
                            }
                        }
                    });
        }
    }

    @Override
    public void openMeetCall(UserBoard userBoard) {

        if (userBoard != null) {
            Bundle bundle = new Bundle();
            // The meet owner is passed as the call peer under call_peer_user, and the board is
            // wrapped as a MeetImpl for the call screen.
            bundle.putParcelable("call_peer_user", new UserImpl(userBoard.getOwner()));
            FragmentTypes.startCall(getContext(), new MeetImpl(userBoard), bundle);
        }
    }
}
