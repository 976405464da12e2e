/*
 * Drives a form for scheduling a meet: it fills in a title, agenda, start and end times,
 * recurrence, switches and an invitee list, then hands the result to a presenter. onCreate sets
 * the start time to the later of the "schedule_time" argument and the current time, creates the
 * presenter and, for schedule type 1, turns parceled invitee lists into list items. Once the
 * widgets are bound, the presenter is attached; when showMeetInfo is called, a local MeetInfo is
 * built on the first call only and its fields are pushed into the widgets. The date and time
 * pickers and the two repeat screens write straight into meetInfo and repeatEntity. Scheduling
 * collects the form, checks the times, may request a permission, and calls scheduleMeet; the
 * presenter's results come back through addMeetToCalendar, showScheduleSuccess and
 * onScheduleError.
 */
package com.belrazo.binder.ui.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.DefaultMember;
import com.belrazo.binder.model.entity.OrderedItem;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.MeetContext;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.deeplink.DeepLinkHandler;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.DateFormatUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.TimeUtils;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.binder.ui.vo.ContentEntry;
import com.belrazo.binder.ui.vo.GroupItemVo;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.vo.LabeledItem;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.binder.ui.vo.OrderedItemVo;
import com.belrazo.binder.ui.vo.PagingState;
import com.belrazo.binder.ui.vo.PlaceholderVo;
import com.belrazo.binder.ui.vo.TodoItemVo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.parceler.Parcels;

public class ScheduleMeetFragment extends BaseFragment2 implements View.OnClickListener, ItemListView.Listener,
        ScheduleMeetView, ActionBarProvider {
    private static final String TAG = "t";
    private ScheduleMeetPresenter presenter;

    private EditText meetTitleEdit;
    private EditText agendaEdit;
    private RelativeLayout startTimeLayout;
    private TextView startTimeText;
    private RelativeLayout endTimeLayout;
    private TextView endTimeText;
    private RelativeLayout repeatLayout;
    private TextView repeatText;
    private RelativeLayout endRepeatLayout;
    private TextView endRepeatText;

    private BrandingSwitch addToCalendarSwitch;
    private BrandingSwitch autoRecordSwitch;
    protected LinearLayout membersLayout;

    protected ItemListView memberAdapter;

    /**
     * Working copy of the meet being edited. It stays null until the first applyMeetInfo and is
     * then kept, so later calls refresh the widgets from it and do not replace the user's edits.
     */
    MeetInfo meetInfo;

    /**
     * Read from the "schedule_type" argument. With 1, invitees are taken from the arguments, and a
     * board plus inviteeEntities are passed to scheduleMeet; with any other value both are passed
     * as null.
     */
    private int scheduleType = 0;

    /**
     * Recurrence state. getPage equal to MODE_DEFAULT means no repeat, and getPageSize equal to
     * MODE_FOURTH means no end date; it is parceled to the repeat screens and formatted into the
     * meet's rrule.
     */
    protected PagingState repeatEntity = null;

    /**
     * Items shown in the member list; updateMembers replaces the list view's contents with this
     * list.
     */
    protected List<IndexedItem<?>> invitees = new ArrayList<IndexedItem<?>>();

    protected List<BoardMember> inviteeEntities = new ArrayList<>();

    /**
     * Topic from the last showMeetInfo call, used to rebuild the default name when the title field
     * is left empty.
     */
    private String topic = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Default recurrence is page MODE_DEFAULT with page size MODE_FOURTH, which
        // updateRepeatText and updateEndRepeatText both show as "Never".
        repeatEntity = new PagingState(PagingState.MODE_DEFAULT, PagingState.MODE_FOURTH);

        if (super.getArguments() != null) {
            scheduleType = super.getArguments().getInt("schedule_type");
        }

        long scheduleTime = 0;
        if (getArguments() != null && getArguments().containsKey("schedule_time")) {
            scheduleTime = getArguments().getLong("schedule_time");
        }
        long nowTime = System.currentTimeMillis();
        // A missing, zero or past time is replaced by now: an argument of 1000 ms with the clock
        // at 5000 ms gives 5000, so the form never opens on a past start.
        if (scheduleTime == 0 || scheduleTime < nowTime) {
            scheduleTime = nowTime;
        }
        presenter = new ScheduleMeetPresenterImpl();
        // The presenter gets the start time here, before any view exists; attachView follows later
        // in onViewCreated.
        presenter.attachData(scheduleTime);

        // Runs after the defaults above, so any restored state replaces them rather than being
        // overwritten.
        icepick.Icepick.restoreInstanceState(this, savedInstanceState);

        if (scheduleType == 1) {
            // Type 1 builds the list view with a different mode value and fills invitees from
            // three parceled argument lists.
            memberAdapter = new ItemListView(getActivity(), 3, true, this);

            ArrayList<?> placeHolders = (ArrayList<?>) Parcels.
                    unwrap(super.getArguments().getParcelable("invitees"));
            if (placeHolders != null) {
                for (Object placeholder : placeHolders) {
                    if (placeholder instanceof PlaceholderVo) {
                        DefaultMember invitee = new DefaultMember();
                        invitee.setObjectId(((PlaceholderVo) placeholder).getObjectId());
                        invitee.setId(((PlaceholderVo) placeholder).getItemId());
                        invitees.add(new IndexedItem<>(invitee));
                    } else if (placeholder instanceof TodoItemVo) {
                        BoardMember boardMember = new BoardMember();
                        boardMember.setObjectId(((TodoItemVo) placeholder).getObjectId());
                        boardMember.setId(((TodoItemVo) placeholder).getItemId());
                        // Only board members that pass this check go into both inviteeEntities and
                        // invitees.
                        if (boardMember.isActive() || !boardMember.isDeleted()) {
                            inviteeEntities.add(boardMember);
                            invitees.add(new IndexedItem<>(boardMember));
                        }
                    } else if (placeholder instanceof GroupItemVo) {
                        UserTeam invitee = new UserTeam();
                        invitee.setObjectId(((GroupItemVo) placeholder).getObjectId());
                        invitee.setId(((GroupItemVo) placeholder).getItemId());
                        invitees.add(new IndexedItem<>(invitee));
                    } else if (placeholder instanceof OrderedItemVo) {
                        OrderedItem invitee = new OrderedItem();
                        invitee.setObjectId(((OrderedItemVo) placeholder).getObjectId());
                        invitee.setId(((OrderedItemVo) placeholder).getItemId());
                        invitees.add(new IndexedItem<>(invitee));
                    }
                }
            }

            // Contact entries are wrapped as they are, with no conversion; objects of other kinds
            // are ignored, and a missing list adds nothing.
            ArrayList<?> localContacts = (ArrayList<?>) Parcels.
                    unwrap(super.getArguments().getParcelable("local_invitees"));
            if (localContacts != null) {
                for (Object placeholder : localContacts) {
                    if (placeholder instanceof ContentEntry) {
                        invitees.add(new IndexedItem<>(((ContentEntry) placeholder)));
                    }
                }
            }

            // Same handling for the third list, which keeps only LabeledItem objects.
            ArrayList<?> googleContacts = (ArrayList<?>) Parcels.
                    unwrap(super.getArguments().getParcelable("google_invitees"));
            if (googleContacts != null) {
                for (Object placeholder : googleContacts) {
                    if (placeholder instanceof LabeledItem) {
                        invitees.add(new IndexedItem<>(((LabeledItem) placeholder)));
                    }
                }
            }
        } else {
            memberAdapter = new ItemListView(getActivity(), 1, true, this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        onPauseCleanup();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        icepick.Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private String getInputTopic() {
        // topic passed in by the caller, if any
        if (super.getArguments() == null) {
            // Returns null when there are no arguments or no "input_topic" key, and resolveTopic
            // then falls back to the default topic.
            return null;
        }
        return super.getArguments().getString("input_topic", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_meet_flow_edit, container, false);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // hide agenda title, due to agenda hint already contains the words
        view.findViewById(R.id.tv_agenda).setVisibility(View.GONE);

        meetTitleEdit = (EditText) view.findViewById(R.id.et_meet_title);
        agendaEdit = (EditText) view.findViewById(R.id.et_meet_agenda);
        agendaEdit.setHint(getString(R.string.Agenda));
        startTimeLayout = (RelativeLayout) view.findViewById(R.id.layout_start_time);
        startTimeLayout.setOnClickListener(this);
        startTimeText = (TextView) view.findViewById(R.id.tv_start_time);
        endTimeLayout = (RelativeLayout) view.findViewById(R.id.layout_end_time);
        endTimeLayout.setOnClickListener(this);
        endTimeText = (TextView) view.findViewById(R.id.tv_end_time);
        repeatLayout = (RelativeLayout) view.findViewById(R.id.layout_repeat);
        repeatLayout.setOnClickListener(this);
        repeatText = (TextView) view.findViewById(R.id.tv_repeat);
        endRepeatLayout = (RelativeLayout) view.findViewById(R.id.layout_end_repeat);
        endRepeatLayout.setOnClickListener(this);
        endRepeatText = (TextView) view.findViewById(R.id.tv_end_repeat);

        view.findViewById(R.id.tv_delete).setVisibility(View.GONE);

        addToCalendarSwitch = (BrandingSwitch) view.findViewById(R.id.switch_add_to_calendar);
        autoRecordSwitch = (BrandingSwitch) view.findViewById(R.id.switch_auto_record);

        membersLayout = (LinearLayout) view.findViewById(R.id.layout_members);
        // The list view must be bound to its container before the presenter is attached, because
        // showMeetInfo and updateInvitees render into it.
        memberAdapter.setContainer(membersLayout);

        // Attached last, after every widget field is set, so view callbacks from the presenter
        // find the widgets in place.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Detached before the view goes away, so the presenter does not call into widgets that are
        // being destroyed; the presenter itself lives until onDestroy.
        if (presenter != null) {
            presenter.detachView();
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Paired with the presenter's creation in onCreate; it is released only when the
            // fragment itself is destroyed, not when its view is destroyed.
            presenter.release();
        }
    }

    @Override
    public void showMeetInfo(MeetInfo meetInfo, String topic) {
        applyMeetInfo(meetInfo, topic);
    }

    private void updateMembers() {
        // Replaces the list view's contents with invitees.
        memberAdapter.setItems(invitees, true);
    }

    /**
     * The first call builds meetInfo with the resolved topic as its name, the start and end times
     * from the given MeetInfo, and addToCalendar turned on. Later calls, for example after the
     * view is recreated, keep the existing copy and only refresh the widgets. The agenda and
     * auto-record start at MeetInfo's defaults.
     */
    private void applyMeetInfo(MeetInfo meetInfo, String topic) {
        updateMembers();

        if (this.meetInfo == null) {
            this.meetInfo = new MeetInfo();
            this.meetInfo.setName(resolveTopic(topic));
            this.meetInfo.setStartTime(meetInfo.getStartTime());
            this.meetInfo.setEndTime(meetInfo.getEndTime());
            this.meetInfo.setAddToCalendar(true);
        }

        setMeetName(this.meetInfo.getName());
        setMeetAgenda(this.meetInfo.getAgenda());
        setStartTimeText(this.meetInfo.getStartTime().getTime());
        setEndTimeText(this.meetInfo.getEndTime().getTime());
        setAutoRecord(this.meetInfo.isAutoRecord());
        setAddToCalendar(this.meetInfo.isAddToCalendar());

        // Recurrence is loaded only when this feature flag is on; otherwise repeatEntity keeps its
        // onCreate default and the repeat text is not set here.
        if (com.belrazo.binder.ui.config.FeatureFlags.getInstance().isEnabled(R.bool.enable_recurring_meet)) {
            loadRepeatEntity(this.meetInfo);
        }

        // Stored after the widgets are filled; collectMeetInfo uses it later to rebuild the
        // default name.
        this.topic = topic;
    }

    /**
     * A non-empty "input_topic" argument is returned as it is; a missing or empty one yields the
     * _Meet string formatted with the given topic.
     */
    public String resolveTopic(String topic) {
        // a topic given by the caller wins over the default one
        String inputTopic = getInputTopic();
        return TextUtils.isEmpty(inputTopic) ? buildDefaultTopic(topic) : inputTopic;
    }

    private String buildDefaultTopic(String topic) {
        // Formats the _Meet string resource with the topic as its only argument.
        return SdkDelegate.getFormattedString(R.string._Meet, new Object[]{topic});
    }

    private void setMeetName(String name) {
        Log.i(TAG, "setMeetName");
        if (meetTitleEdit != null) {
            meetTitleEdit.setText(name);
        }
    }

    private void setMeetAgenda(String agenda) {
        Log.i(TAG, "setMeetAgenda");
        if (agendaEdit != null) {
            agendaEdit.setText(agenda);
        }
    }

    private void setStartTimeText(long timeInMillis) {
        Log.i(TAG, "setMeetStartTimes");
        if (startTimeText != null) {
            // date and 12-hour time with abbreviated month
            String timeText = DateUtils.formatDateTime(getActivity(), timeInMillis, 65617);
            startTimeText.setText(timeText);
        }
    }

    private void setEndTimeText(long timeInMillis) {
        Log.i(TAG, "setMeetEndTimes");
        if (endTimeText != null) {
            // date and 12-hour time with abbreviated month
            String timeText = DateUtils.formatDateTime(getActivity(), timeInMillis, 65617);
            endTimeText.setText(timeText);
        }

    }

    /**
     * The null check is on the parameter, but the rrule parsed is the one on the stored meetInfo,
     * using the codec from the settings holder. Without a holder, repeatEntity keeps its current
     * value, and the text is refreshed in either case.
     */
    protected void loadRepeatEntity(MeetInfo meetInfo) {
        if (meetInfo == null) {
            return;
        }

        MeetContext meetContext = SdkDelegate.getInstance().getSettingsHolder();
        if (meetContext != null) {
            this.repeatEntity = meetContext.getRruleCodec().parse(this.meetInfo.getRrule());
        }

        updateRepeatText();
    }

    /**
     * Shows "Never" and hides the end-repeat row when the page is MODE_DEFAULT. Otherwise it shows
     * a recurrence summary, reveals the row and refreshes its text. A null repeatEntity leaves the
     * text unchanged.
     */
    private void updateRepeatText() {
        if (repeatText == null) {
            return;
        }
        if (repeatEntity != null) {
            String summStr;
            if (repeatEntity.getPage() == com.belrazo.binder.ui.vo.PagingState.MODE_DEFAULT) {
                summStr = getString(R.string.Never);
                if (endRepeatLayout != null) {
                    endRepeatLayout.setVisibility(View.GONE);
                }
            } else {
                summStr = BinderUtils.getRecurrenceSummary(repeatEntity);
                if (endRepeatLayout != null) {
                    endRepeatLayout.setVisibility(View.VISIBLE);
                }
                updateEndRepeatText();
            }
            repeatText.setText(summStr);
        }
    }

    private void updateEndRepeatText() {
        if (repeatEntity == null) {
            return;
        }
        if (endRepeatText != null) {
            // A page size of MODE_FOURTH means the repeat has no end; any other value shows the
            // end date held in getUpdated.
            if (repeatEntity.getPageSize() == com.belrazo.binder.ui.vo.PagingState.MODE_FOURTH) {
                endRepeatText.setText(getString(R.string.Never));
            } else {
                Date endDate = repeatEntity.getUpdated();
                // date with year and abbreviated month
                endRepeatText.setText(DateUtils.formatDateTime(getContext(), endDate.getTime(), 65556));
            }
        }
    }

    public void setAutoRecord(boolean enabled) {
        if (autoRecordSwitch != null) {
            autoRecordSwitch.setChecked(enabled);
        }
    }

    public void setAddToCalendar(boolean enabled) {
        if (addToCalendarSwitch != null) {
            addToCalendarSwitch.setChecked(enabled);
        }
    }

    /**
     * Left button is Cancel and right button is Schedule; onClick matches their ids btn_left_text
     * and btn_right_text.
     */
    @Override
    public ActionBarConfig getActionBarConfig(boolean immersive) {
        return new ActionBarConfig() {

            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Meet);
                actionBar.showLeftTextButton(R.string.Cancel);
                actionBar.showRightTextButton(R.string.Schedule);
            }
        };
    }

    /**
     * Dispatches every click by view id. The two repeat rows open screens for a result with
     * request codes 1001 and 1002, which onActivityResult matches.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_left_text == id) {
            onCancel();
        } else if (R.id.btn_right_text == id) {
            this.onDonePressed();
        } else if (R.id.layout_start_time == id) {
            showStartPicker();
        } else if (R.id.layout_end_time == id) {
            showEndPicker();
        } else if (R.id.layout_repeat == id) {
            // The current recurrence is parceled under "RepeatEntity" so the repeat screen starts
            // from it.
            Bundle args = new Bundle();
            args.putParcelable("RepeatEntity", Parcels.wrap(repeatEntity));
            NavigationUtils.startFragmentForResult(getActivity(), this, 1001, FragmentTypes.getActivityClass(8),
                    RepeatOptions.class.getName(), args);
        } else if (R.id.layout_end_repeat == id) {
            Bundle args = new Bundle();
            args.putParcelable("RepeatEntity", Parcels.wrap(repeatEntity));
            // The end-repeat screen also receives the meet's start time in milliseconds.
            args.putLong("extra_schedule_meet_start_time", meetInfo.getStartTime().getTime());

            NavigationUtils.startFragmentForResult(getActivity(), this, 1002, FragmentTypes.getActivityClass(8),
                    RepeatEndFragment.class.getName(), args);
        }
    }

    /**
     * Hides the keyboard and finishes the host activity. It also runs after a calendar event has
     * been added in addMeetToCalendar.
     */
    @Override
    public void onCancel() {
        NavigationUtils.hideKeyboard(getActivity(), meetTitleEdit);
        NavigationUtils.finishActivity(getActivity());
    }

    private void onPauseCleanup() {
    }

    /**
     * Copies the form into meetInfo. An empty title falls back to resolveTopic(topic), the rrule
     * is formatted from repeatEntity only when a settings holder exists, and a missing switch
     * counts as off.
     */
    private void collectMeetInfo() {
        if (meetInfo == null) {
            Log.w(TAG, "doneButtonPressed(), <mMeetInfo> cannot be null!");
            return;
        }

        String title = meetTitleEdit.getText().toString();
        String meetTopic = TextUtils.isEmpty(title) ? resolveTopic(topic) : title;
        this.meetInfo.setName(meetTopic);
        meetInfo.setAgenda(agendaEdit.getText().toString());

        MeetContext meetContext = SdkDelegate.getInstance().getSettingsHolder();
        if (meetContext != null) {
            meetInfo.setRrule(meetContext.getRruleCodec().format(repeatEntity));
        }

        meetInfo.setAddToCalendar(addToCalendarSwitch != null && addToCalendarSwitch.isChecked());
        meetInfo.setAutoRecord(autoRecordSwitch != null && autoRecordSwitch.isChecked());
    }

    /**
     * Order matters: the form is collected first, then both time checks run on the collected
     * values.
     */
    private void onDonePressed() {
        NavigationUtils.hideKeyboard(getActivity());

        collectMeetInfo();

        Date now = new Date();
        Date meetStartTime = meetInfo.getStartTime();

        Date meetEndTime = meetInfo.getEndTime();
        // before is strict, so an end equal to the start passes; for example, a start and end both
        // at 10:00 are accepted. A failed check only logs and stays on the form.
        if (meetEndTime.before(meetStartTime)) {
            Log.w(TAG, "Schedule meet end date is before start date.");
            return;
        }

        // A repeat end date earlier than the start also stops scheduling; a null end date skips
        // this check.
        if (repeatEntity != null && repeatEntity.getUpdated() != null
                && repeatEntity.getUpdated().before(meetStartTime)) {
            Log.w(TAG, "Schedule meet end repeat date is before start date.");
            return;
        }

        FragmentActivity fragment = getActivity();

        // When the event is to go into the calendar, scheduling waits for the permission with
        // request code 20260, and submitMeet runs only from the granted callback. Otherwise it is
        // submitted at once.
        if (meetInfo.isAddToCalendar() && fragment != null) {
            mPermissionHelper.requestPermission(fragment,
                    20260,
                    new com.belrazo.binder.ui.util.permission.PermissionHelper.PermissionCallback() {
                        @Override
                        public void onPermissionGranted(int request) {
                            submitMeet();

                        }
                    });
        } else {
            submitMeet();
        }
    }

    /**
     * Members are read back from the list view, so they include items appended by updateInvitees.
     * For type 1 the board from the arguments and inviteeEntities are passed too; otherwise both
     * are null.
     */
    private void submitMeet() {
        if (presenter != null) {
            List<IndexedItem<?>> memberItems = null;
            if (memberAdapter != null)
                memberItems = memberAdapter.getItems();
            boolean addMeetToCalendar = meetInfo.isAddToCalendar();
            if (scheduleType == 1) {
                presenter.scheduleMeet(meetInfo, memberItems, getMeetFromArguments(),
                        inviteeEntities);
            } else {
                presenter.scheduleMeet(meetInfo, memberItems, null, null);
            }
        }
    }

    /**
     * Unwraps the "UserBinderVO" parcel and converts it to an entity; it returns null only when
     * there are no arguments at all.
     */
    private UserBoard getMeetFromArguments() {
        if (getArguments() == null) {
            return null;
        }
        BinderItemVo binderVo = (BinderItemVo) Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
        return binderVo.toEntity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than OK are ignored, so the previous recurrence stays in place.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1001) {
                Bundle bundle = data.getExtras();
                repeatEntity = (PagingState) Parcels.unwrap(bundle.getParcelable("RepeatEntity"));
                // The full repeat refresh also refreshes the end text whenever the meet repeats.
                updateRepeatText();
            } else if (requestCode == 1002) {
                Bundle bundle = data.getExtras();
                repeatEntity = (PagingState) Parcels.unwrap(bundle.getParcelable("RepeatEntity"));
                // Only the end-repeat text changes here; the summary in the repeat row is left as
                // it was.
                updateEndRepeatText();
            }
        }
    }

    @Override
    public void onItemRemove(IndexedItem<?> item) {
    }

    @Override
    public void onViewClick(View v) {
        Bundle args = new Bundle();
        args.putInt("invite_type", 7);
        // Opens the invite screen with invite_type 7 as a normal stack activity, not for a result.
        NavigationUtils.startStackActivity(getActivity(), Navigator.getActivityClass(106), args);
    }

    @Override
    public void updateInvitees(List<IndexedItem<?>> invitees) {
        // A null or empty list is ignored. Items are appended to the list view only; the invitees
        // field is not changed.
        if (invitees != null && !invitees.isEmpty()) {
            if (memberAdapter != null)
                memberAdapter.addItems(invitees);
        }
    }

    @Override
    public void addMeetToCalendar(UserBoard userBoard) {
        // A null board logs a warning and leaves the screen open; a non-null one adds the event
        // and then closes it.
        if (userBoard == null) {
            Log.w(TAG, "addToCalendar(), <meet> cannot be null!");
            return;
        }
        long startDate = userBoard.getScheduledStartTime();
        long endDate = userBoard.getScheduledEndTime();
        // Deep link built from the pendingLink scheme and the board id; it is passed with the
        // name, agenda and rrule as the calendar event's data.
        String meetingUrl = String.format("%s://?action=meetlist&boardid=%s",
                DeepLinkHandler.pendingLink,
                userBoard.getBoardId());
        DateFormatUtils.addEvent(SdkDelegate.getContext(), startDate, endDate,
                userBoard.getDisplayName(), userBoard.getMeetAgenda(),
                meetingUrl, userBoard.getRrule());

        onCancel();
    }

    @Override
    public void showScheduleSuccess() {
        NavigationUtils.showToast(SdkDelegate.getContext(),
                SdkDelegate.getString(R.string.Schedule_Meet_successfully));
    }

    @Override
    public void onScheduleError(int error, String message) {
        // Errors that checkMeetJoinError accepts show no toast here; all others show the
        // presenter's message.
        if (!UsageLimits.checkMeetJoinError(error)) {
            NavigationUtils.showToast(SdkDelegate.getContext(), message);
        }
    }

    /**
     * Starts from the current start date, with the current day as the earliest allowed date.
     * Picking a date opens a 12-hour time picker with a 5-minute step. Setting a time moves the
     * start and puts the end one hour later; for example, 14:30 gives 15:30, and 23:30 gives 00:30
     * on the next day, because Calendar.add rolls over the date.
     */
    public void showStartPicker() {

        Calendar now = Calendar.getInstance();
        final Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTime(meetInfo.getStartTime());
        DatePickerDialog datePicker = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int month, int day) {
                        // Only year, month and day change here; hour and minute are set in the
                        // time callback, while seconds and milliseconds stay as they were in the
                        // old start.
                        startCalendar.set(year, month, day);
                        TimePickerDialog timePicker = TimePickerDialog.newInstance(
                                new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(RadialPickerLayout view, int hour, int minute, int second) {
                                        startCalendar.set(Calendar.HOUR_OF_DAY, hour);
                                        startCalendar.set(Calendar.MINUTE, minute);
                                        setStartTimeText(startCalendar.getTimeInMillis());
                                        if (meetInfo != null) {
                                            meetInfo.setStartTime(startCalendar.getTime());
                                        }
                                        startCalendar.add(Calendar.HOUR_OF_DAY, 1);
                                        setEndTimeText(startCalendar.getTimeInMillis());
                                        if (meetInfo != null) {
                                            meetInfo.setEndTime(startCalendar.getTime());
                                        }
                                    }
                                }
                                , startCalendar.get(Calendar.HOUR_OF_DAY)
                                , startCalendar.get(Calendar.MINUTE)
                                , false
                        );
                        timePicker.vibrate(false);
                        timePicker.setTimeInterval(1, 5);

                        //Disable selecting time
                        Calendar nowTime = Calendar.getInstance();
                        // On today's date, times before now are blocked; on any later day the
                        // whole day is allowed.
                        if (DateUtils.isToday(startCalendar.getTimeInMillis())) {
                            timePicker.setMinTime(nowTime.get(Calendar.HOUR_OF_DAY), nowTime.get(Calendar.MINUTE), nowTime.get(Calendar.SECOND));
                        } else {
                            timePicker.setMinTime(0, 0, 0);
                        }
                        timePicker.show(getActivity().getFragmentManager(), "Timepickerdialog");
                    }
                }
                , startCalendar.get(Calendar.YEAR)
                , startCalendar.get(Calendar.MONTH)
                , startCalendar.get(Calendar.DAY_OF_MONTH)
        );

        datePicker.setMinDate(now);

        datePicker.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    /**
     * The end date cannot be before the start date, and on the start's own day the time cannot be
     * before the start's time. Only the end changes, and onDonePressed still rejects an end before
     * the start.
     */
    public void showEndPicker() {

        final Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(meetInfo.getEndTime());
        DatePickerDialog datePicker = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int month, int day) {
                        endCalendar.set(year, month, day);
                        TimePickerDialog timePicker = TimePickerDialog.newInstance(
                                new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(RadialPickerLayout view, int hour, int minute, int second) {
                                        endCalendar.set(Calendar.HOUR_OF_DAY, hour);
                                        endCalendar.set(Calendar.MINUTE, minute);
                                        setEndTimeText(endCalendar.getTimeInMillis());
                                        if (meetInfo != null) {
                                            meetInfo.setEndTime(endCalendar.getTime());
                                        }
                                    }
                                }
                                , endCalendar.get(Calendar.HOUR_OF_DAY)
                                , endCalendar.get(Calendar.MINUTE)
                                , false
                        );
                        timePicker.vibrate(false);
                        timePicker.setTimeInterval(1, 5);

                        //Disable selecting time
                        final Calendar meetStart = Calendar.getInstance();
                        meetStart.setTimeInMillis(meetInfo.getStartTime().getTime());
                        // Same-day check against the start decides the minimum time: the start's
                        // time on that day, or midnight on any other day.
                        if (TimeUtils.isSameDay(meetInfo.getStartTime().getTime(), endCalendar.getTimeInMillis())) {
                            timePicker.setMinTime(meetStart.get(Calendar.HOUR_OF_DAY), meetStart.get(Calendar.MINUTE), meetStart.get(Calendar.SECOND));
                        } else {
                            timePicker.setMinTime(0, 0, 0);
                        }
                        timePicker.show(getActivity().getFragmentManager(), "Timepickerdialog");
                    }
                }
                , endCalendar.get(Calendar.YEAR)
                , endCalendar.get(Calendar.MONTH)
                , endCalendar.get(Calendar.DAY_OF_MONTH)
        );

        //Disable selecting date
        Calendar meetStartCalendar = Calendar.getInstance();
        meetStartCalendar.setTimeInMillis(meetInfo.getStartTime().getTime());
        datePicker.setMinDate(meetStartCalendar);

        datePicker.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }
}
