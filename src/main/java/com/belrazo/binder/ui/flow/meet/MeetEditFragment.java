/*
 * Edits an already scheduled meet: title, agenda, start and end times, repeat rule, calendar and
 * auto-record switches, and the invitee list. onCreate builds a minimal UserBoard from the
 * fragment arguments and hands it to the presenter. onViewCreated binds the views and only then
 * attaches this view to the presenter, which calls back into onMeetUpdated, showMembers and
 * showInvitees to fill the form. Edits collect in the shared meetInfo, repeatEntity,
 * pendingInvitees and newInvitees fields until Done runs collectMeetInfo and hands them to
 * presenter.saveMeet, possibly after a confirmation dialog routed by tag through onClickPositive.
 * The device calendar event for the meet is found, added or deleted by a deep-link URL that is
 * built the same way in every place.
 */
package com.belrazo.binder.ui.flow.meet;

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
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.app.MeetContext;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.calendar.ItemListView;
import com.belrazo.binder.ui.calendar.RepeatEndFragment;
import com.belrazo.binder.ui.calendar.RepeatOptions;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.deeplink.DeepLinkHandler;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.DateFormatUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.TimeUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.binder.ui.vo.PagingState;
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

public class MeetEditFragment extends PresenterFragment<MeetEditPresenter>
        implements View.OnClickListener, ItemListView.Listener, ActionBarProvider, MeetView {
    public static final String TAG = "d";

    /**
     * Stored when the action bar is configured so updateActionBar can refresh the buttons later,
     * once the presenter knows whether editing is allowed; null until then.
     */
    private ActionBarView actionBar;

    /**
     * Working copy of the meet, built once from the board in the first onMeetUpdated call and
     * changed afterwards by the pickers and by collectMeetInfo; the pickers and the end-repeat row
     * expect it to be non-null.
     */
    private MeetInfo meetInfo;
    /**
     * Whether the device calendar already held an event for this meet when updateCalendarSwitch
     * last looked; on Done it is compared with the switch, and showMeet uses it to skip re-adding
     * an existing event.
     */
    private boolean addedToCalendar;
    /**
     * Holds only the item id and object id taken from the arguments; stays null when the fragment
     * has no arguments.
     */
    private UserBoard userBinder;

    private EditText meetTitleEdit;
    private EditText meetAgendaEdit;
    private RelativeLayout startTimeLayout;
    private TextView startTimeText;
    private RelativeLayout endTimeLayout;
    private TextView endTimeText;
    private RelativeLayout repeatLayout;
    private TextView repeatText;
    private RelativeLayout endRepeatLayout;
    private TextView endRepeatText;
    private TextView deleteText;
    private BrandingSwitch addToCalendarSwitch;
    private BrandingSwitch autoRecordSwitch;

    /**
     * Container that calendarManager renders the member rows into; it is hidden by showMembers
     * when there is nothing to show and nothing can be added.
     */
    protected LinearLayout membersLayout;
    /**
     * Created in onCreate before any view exists and bound to membersLayout in onViewCreated, so
     * presenter callbacks that arrive after view creation always find a container.
     */
    protected ItemListView calendarManager;
    /**
     * Repeat rule being edited, parsed from the board's rrule or returned by the repeat screens;
     * null until one of those runs, and formatted back into an rrule string by collectMeetInfo.
     */
    protected PagingState repeatEntity = null;

    /**
     * Invitees appended during this session that have not been saved yet; removing one of them
     * again simply drops it from this list.
     */
    private List<IndexedItem<?>> pendingInvitees = new ArrayList<>();
    /**
     * Members removed from the list in this session (see onItemRemove); passed to saveMeet
     * together with pendingInvitees.
     */
    private List<BoardMember> newInvitees = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for bus events here and unregistered in onDestroy, so the two calls must stay
        // paired across the fragment's lifetime.
        BusProvider.getBus().register(this);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The arguments carry a Parceler-wrapped BinderItemVo; only its item id and object id
            // are copied into the UserBoard the presenter works on.
            BinderItemVo binderVo = Parcels.unwrap(arguments.getParcelable("UserBinderVO"));
            userBinder = new UserBoard();
            userBinder.setId(binderVo.getItemId());
            userBinder.setObjectId(binderVo.getObjectId());
        }
        presenter = new MeetSchedulePresenter();
        // The presenter receives the board before any view is attached; attachView follows in
        // onViewCreated.
        presenter.attachData(userBinder);
        calendarManager = new ItemListView(getActivity(), 2, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_meet_flow_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        meetTitleEdit = (EditText) view.findViewById(R.id.et_meet_title);

        meetAgendaEdit = (EditText) view.findViewById(R.id.et_meet_agenda);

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

        deleteText = (TextView) view.findViewById(R.id.tv_delete);
        deleteText.setOnClickListener(this);

        addToCalendarSwitch = (BrandingSwitch) view.findViewById(R.id.switch_add_to_calendar);
        autoRecordSwitch = (BrandingSwitch) view.findViewById(R.id.switch_auto_record);

        membersLayout = (LinearLayout) view.findViewById(R.id.layout_members);
        // The list renders into the members container; the initial setItems call with null items
        // and editable true shows an empty list until showMembers replaces it.
        calendarManager.setContainer(membersLayout);
        calendarManager.setItems(null, true);

        // Attaching last means every view field above is already bound when the presenter starts
        // calling back into this fragment.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The right action-bar button is Save or Close depending on updateActionBar, so its
        // current label decides whether a tap closes the screen or runs the save flow.
        if (id == R.id.btn_right_text) {
            if (v instanceof TextView && TextUtils.equals(((TextView) v).getText().toString(),
                    getResources().getString(R.string.Close))) {
                close();
            } else {
                onDoneClicked();
            }
        } else if (R.id.btn_left_text == id) {
            close();
        } else if (R.id.layout_start_time == id) {
            pickStartTime();
        } else if (R.id.layout_end_time == id) {
            pickEndTime();
        } else if (R.id.layout_repeat == id) {
            // Opens the repeat-options screen with the current rule; its result comes back to
            // onActivityResult under request code 1001.
            Bundle mBundle = new Bundle();
            mBundle.putParcelable("RepeatEntity", Parcels.wrap(repeatEntity));
            NavigationUtils.startFragmentForResult(getActivity(), this, 1001,
                    FragmentTypes.getActivityClass(8), RepeatOptions.class.getName(), mBundle);
        } else if (R.id.layout_end_repeat == id) {
            // The end-repeat screen also receives the meet start in milliseconds; its result comes
            // back under request code 1002.
            Bundle mBundle = new Bundle();
            mBundle.putParcelable("RepeatEntity", Parcels.wrap(repeatEntity));
            mBundle.putLong("extra_schedule_meet_start_time", meetInfo.getStartTime().getTime());
            NavigationUtils.startFragmentForResult(getActivity(), this, 1002,
                    FragmentTypes.getActivityClass(8), RepeatEndFragment.class.getName(), mBundle);
        } else if (R.id.tv_delete == id) {
            onDeleteClicked();
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isRoot) {
        // The bar is configured lazily, so the fragment keeps the view it is given and fills it
        // through updateActionBar.
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBar = actionBarView;
                updateActionBar();
            }
        };
    }

    /**
     * Shows Cancel and Save only when the user can edit and BinderUtils.isJoinableWithLink accepts
     * the board; otherwise the only button is Close. With no presenter, editing counts as allowed.
     */
    private void updateActionBar() {
        if (actionBar == null) return;

        boolean ready = presenter != null ? presenter.canEdit() : true;

        if (ready && BinderUtils.isJoinableWithLink(userBinder)) {
            actionBar.showLeftTextButton(R.string.Cancel);
            actionBar.showRightTextButton(R.string.Save);
        } else {
            actionBar.showRightTextButton(R.string.Close);
        }

        actionBar.setTitle(getString(R.string.Edit_meet));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Both request codes return a whole new repeatEntity that replaces the old one; 1001
        // refreshes the repeat row, which also refreshes the end-repeat row when the rule repeats,
        // while 1002 refreshes only the end-repeat row.
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1001) {
                repeatEntity = Parcels.unwrap(intent.getExtras().getParcelable(
                        "RepeatEntity"));
                updateRepeatText();
            } else if (requestCode == 1002) {
                repeatEntity = Parcels.unwrap(intent.getExtras().getParcelable(
                        "RepeatEntity"));
                updateEndRepeatText();
            }
        }
    }

    /**
     * A meet that has started but not ended cannot be deleted here; the user only gets a toast and
     * no dialog is shown.
     */
    private void onDeleteClicked() {
        if (userBinder.isMeetStarted() && !userBinder.isMeetEnded()) {
            showMeetInProgress();
        } else {
            showDeleteDialog();
        }
    }

    /**
     * Tells the user that the meet is in progress.
     */
    public void showMeetInProgress() {
        NavigationUtils.showToast(getActivity(), getString(R.string.Meet_In_Progress));
    }

    /**
     * An unended recurring meet gets the recurring-delete message; an ended one, a single meet, or
     * a missing board gets the plain confirmation. Both dialogs lead to presenter.deleteMeet in
     * onClickPositive.
     */
    public void showDeleteDialog() {
        if (userBinder != null) {
            if (userBinder.isRecurringMeet() && !userBinder.isMeetEnded()) {
                showRecurringDeleteConfirm();
            } else {
                showDeleteConfirm();
            }
        } else {
            showDeleteConfirm();
        }
    }

    private void showDeleteConfirm() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(SdkDelegate.getString(R.string.Do_you_want_to_delete_this_scheduled_meeting_));
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.build(), DELETE_CONFIRM_DLG_TAG);
    }

    private void showRecurringDeleteConfirm() {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(SdkDelegate.getString(R.string.Msg_delete_recurring_meet));
        builder.setPositiveButton(R.string.Confirm, this);
        builder.setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.build(), DELETE_RECURRING_MEET_CONFIRM_DLG_TAG);
    }

    /**
     * Save flow: hide the keyboard, check permission and the repeat end date, copy the form into
     * meetInfo, then close, sync the calendar only, confirm, or save depending on what changed.
     */
    private void onDoneClicked() {
        NavigationUtils.hideKeyboard(getActivity());

        if (presenter == null) {
            return;
        }

        // Users without edit rights get an explanatory dialog naming the binder instead of a save.
        if (presenter.canEdit()) {
            // A repeat that would end before the first meet starts (getUpdated earlier than the
            // start time) stops the save; the screen stays open with only a log warning.
            if (repeatEntity != null && repeatEntity.getUpdated() != null
                    && repeatEntity.getUpdated().before(meetInfo.getStartTime())) {
                Log.w(TAG, "Schedule meet end repeat date is before start date.");
                return;
            } else {
                collectMeetInfo();
                // Nothing reaches the presenter when hasChanges is false and no invitee was added
                // or removed.
                if (!presenter.hasChanges(meetInfo) &&
                        pendingInvitees.isEmpty() && newInvitees.isEmpty()) {
                    // With forceUpdate false, turning the switch on adds the calendar event
                    // (addedToCalendar is false) and turning it off deletes it; an unchanged
                    // switch does nothing.
                    if (addedToCalendar != meetInfo.isAddToCalendar()) {
                        showMeet(meetInfo, false);
                    }
                    close();
                } else {
                    // Changes to a recurring meet are saved only after the user confirms in the
                    // dialog tagged UPDATE_RECURRING_MEET_CONFIRM_DLG_TAG.
                    if (userBinder.isRecurringMeet()) {
                        showRecurringUpdateConfirm(UPDATE_RECURRING_MEET_CONFIRM_DLG_TAG);
                    } else {
                        submitMeet();
                    }
                }
            }
        } else {
            MXAlertDialog.showSimpleMessageDialog(getActivity(), getString(
                    R.string.You_do_not_have_required_privileges_to_change_copy_or_share_the_binder,
                    presenter.getBinderName()), null);
        }
    }

    /**
     * Copies the text fields, the encoded repeat rule and both switches into meetInfo; it must run
     * before hasChanges or saveMeet see meetInfo.
     */
    private void collectMeetInfo() {
        if (meetInfo == null) {
            Log.w(TAG, "doneButtonPressed(), <mMeetInfo> cannot be null!");
            return;
        }
        meetInfo.setName(meetTitleEdit.getText().toString());
        meetInfo.setAgenda(meetAgendaEdit.getText().toString());

        // The rrule is updated only when a settings holder exists; without one, meetInfo keeps its
        // earlier rrule string.
        MeetContext context = SdkDelegate.getInstance().getSettingsHolder();
        if (context != null) {
            meetInfo.setRrule(context.getRruleCodec().format(repeatEntity));
        }
        // A missing switch counts as off.
        meetInfo.setAddToCalendar(addToCalendarSwitch != null && addToCalendarSwitch.isChecked());
        meetInfo.setAutoRecord(autoRecordSwitch != null && autoRecordSwitch.isChecked());
    }

    @Override
    public void close() {
        NavigationUtils.finishActivity(getActivity());
    }

    /**
     * Starts a stacked activity resolved by Navigator, passing an invite_type value in the bundle.
     */
    @Override
    public void onViewClick(View v) {
        Bundle param = new Bundle();
        param.putInt("invite_type", 7);
        NavigationUtils.startStackActivity(getActivity(),
                Navigator.getActivityClass(106), param);
    }

    /**
     * Records a removal from the list. If the removed entity matches a pending invitee by both id
     * and object id, that unsaved invitee is just dropped; any other removal is added to
     * newInvitees for saveMeet.
     */
    @Override
    public void onItemRemove(IndexedItem<?> item) {
        Object obj;
        BoardMember member;

        if (item == null) return;

        obj = item.getValue();
        // Only Entity values carry the id pair the match needs; other values are ignored.
        if (!(obj instanceof Entity)) return;

        member = new BoardMember();
        Entity entity = (Entity) obj;
        member.setObjectId(entity.getObjectId());
        member.setId(entity.getId());
        for (IndexedItem<?> idx : pendingInvitees) {
            obj = idx.getValue();
            if (obj instanceof Member) {
                Member m2 = (Member) obj;
                if (m2.getId().equals(member.getId()) && m2.getObjectId().equals(
                        member.getObjectId())) {
                    // Returning right after the remove means the loop never continues over the
                    // changed list.
                    pendingInvitees.remove(idx);
                    return;
                }
            }
        }
        newInvitees.add(member);
    }

    @Override
    public void showInvitees(List<IndexedItem<?>> invitees) {
        if (invitees == null || invitees.isEmpty()) {
            return;
        }
        if (calendarManager != null && calendarManager.appendItems(invitees, userBinder.isOwner())) {
            pendingInvitees.addAll(invitees);
        }
    }

    @Override
    public void onMeetUpdated(final UserBoard board, boolean autoRecord) {

        if (board == null) {
            return;
        }

        updateActionBar();

        if (meetInfo == null) {
            meetInfo = new MeetInfo();
            long start, end;
            // Started or upcoming meets take their times from the fallback getters; any other meet
            // uses the plain getStartTime and getEndTime.
            if (board.isMeetStarted() || BinderUtils.isUpcoming(board)) {
                start = BinderUtils.getStartTimeFallback(board);
                end = BinderUtils.getEndTimeFallback(board);
            } else {
                start = BinderUtils.getStartTime(board);
                end = BinderUtils.getEndTime(board);
            }
            meetInfo.setName(board.getDisplayName());
            meetInfo.setStartTime(new Date(start));
            meetInfo.setEndTime(new Date(end));
            meetInfo.setAgenda(board.getMeetAgenda());
            meetInfo.setRrule(board.getRrule());
        }

        setMeetName(meetInfo.getName());
        setMeetAgenda(meetInfo.getAgenda());
        setMeetStartTime(meetInfo.getStartTime().getTime());
        setMeetEndTime(meetInfo.getEndTime().getTime());

        // Enable recurring meets.
        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_recurring_meet)) {
            if (repeatEntity == null) {
                loadRepeatEntity(board);
            } else {
                updateRepeatText();
            }
        }
        setAutoRecord(autoRecord);

        final FragmentActivity act = getActivity();
        if (act != null) {
            // After the calendar permission is granted, the switch reflects whether an event for
            // this board already exists in the device calendar.
            mPermissionHelper.requestPermission(act, 20240,
                    new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onPermissionGranted(int requestCode) {
                            updateCalendarSwitch(board);
                        }
                    });
        }

        updateFieldsEnabled(board);
    }

    /**
     * Form fields are editable only when the user may edit and the schedule is active. The delete
     * row depends only on edit rights for owners and is hidden for everyone else.
     */
    private void updateFieldsEnabled(UserBoard board) {
        boolean isReady = (presenter != null) ? presenter.canEdit() : true;
        boolean isActive = BinderUtils.isActiveSchedule(board);
        boolean enabled = isReady && isActive;

        if (meetTitleEdit != null) {
            meetTitleEdit.setEnabled(enabled);
        }
        if (meetAgendaEdit != null) {
            meetAgendaEdit.setEnabled(enabled);
        }
        if (startTimeLayout != null) {
            startTimeLayout.setEnabled(enabled);
        }
        if (endTimeLayout != null) {
            endTimeLayout.setEnabled(enabled);
        }
        if (repeatLayout != null) {
            repeatLayout.setEnabled(enabled);
        }
        if (endRepeatLayout != null) {
            endRepeatLayout.setEnabled(enabled);
        }
        if (addToCalendarSwitch != null) {
            addToCalendarSwitch.setEnabled(enabled);
        }
        if (autoRecordSwitch != null) {
            autoRecordSwitch.setEnabled(enabled);
        }
        if (board.isOwner()) {
            if (deleteText != null) {
                deleteText.setEnabled(isReady);
            }
        } else {
            if (deleteText != null) {
                deleteText.setVisibility(View.GONE);
            }
        }
    }

    private void setMeetName(String name) {
        Log.i(TAG, "setMeetName");
        if (meetTitleEdit != null) {
            meetTitleEdit.setText(name);
        }
    }

    private void setMeetAgenda(String agenda) {
        Log.i(TAG, "setMeetAgenda");
        if (meetAgendaEdit != null) {
            meetAgendaEdit.setText(agenda);
        }
    }

    /**
     * Uses the same DateUtils flags as setMeetEndTime, so both rows show the same date and time
     * layout.
     */
    private void setMeetStartTime(long start) {
        Log.i(TAG, "setMeetStartTimes");
        if (startTimeText != null) {
            String date;
            date = DateUtils.formatDateTime(getActivity(), start, 65617);
            startTimeText.setText(date);
        }
    }

    private void setMeetEndTime(long end) {
        Log.i(TAG, "setMeetEndTimes");
        if (endTimeText != null) {
            String date;
            date = DateUtils.formatDateTime(getActivity(), end, 65617);
            endTimeText.setText(date);
        }
    }

    /**
     * create PagingState object by board object.
     * 
     * @param board The board instance
     */
    protected void loadRepeatEntity(UserBoard board) {
        if (board == null) {
            return;
        }

        MeetContext context = SdkDelegate.getInstance().getSettingsHolder();
        if (context != null) {
            repeatEntity = context.getRruleCodec().parse(board.getRrule());
            updateRepeatText();
        }
    }

    /**
     * getPage equal to MODE_DEFAULT shows Never and hides the end-repeat row; any other value
     * shows the recurrence summary, reveals the end-repeat row and refreshes its text. A null rule
     * leaves the row untouched.
     */
    private void updateRepeatText() {
        if (repeatText == null)
            return;
        if (repeatEntity != null) {
            String text;
            if (repeatEntity.getPage() == PagingState.MODE_DEFAULT) {
                text = getString(R.string.Never);
                if (endRepeatLayout != null)
                    endRepeatLayout.setVisibility(View.GONE);
            } else {
                text = BinderUtils.getRecurrenceSummary(repeatEntity);
                if (endRepeatLayout != null)
                    endRepeatLayout.setVisibility(View.VISIBLE);
                updateEndRepeatText();
            }
            repeatText.setText(text);
        }
    }

    /**
     * getPageSize equal to MODE_FOURTH shows Never; any other value formats the getUpdated date
     * with day, year and an abbreviated month.
     */
    private void updateEndRepeatText() {
        if (repeatEntity != null && endRepeatText != null) {
            if (repeatEntity.getPageSize() == PagingState.MODE_FOURTH) {
                endRepeatText.setText(getString(R.string.Never));
            } else {
                endRepeatText.setText(DateUtils.formatDateTime(getContext(),
                        repeatEntity.getUpdated().getTime(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                                | DateUtils.FORMAT_ABBREV_MONTH));
            }
        }
    }

    public void setAutoRecord(boolean autoRecord) {
        if (autoRecordSwitch != null) {
            autoRecordSwitch.setChecked(autoRecord);
        }
    }

    /**
     * Picks the start in two steps, a date dialog and then a time dialog, using the material
     * date-time picker library. Setting a start also moves the end to one hour after it: choosing
     * 14:30 gives an end of 15:30, whatever the old duration was.
     */
    public void pickStartTime() {

        // Dates before today cannot be picked for the start.
        final Calendar today = Calendar.getInstance();
        final Calendar startCal = Calendar.getInstance();
        startCal.setTime(meetInfo.getStartTime());

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear,
                            int dayOfMonth) {
                        // Only the date changes here; the hour and minute from the old start stay
                        // in startCal until the time dialog replaces them.
                        startCal.set(year, monthOfYear, dayOfMonth);
                        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                                new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(
                                            RadialPickerLayout view,
                                            int hourOfDay,
                                            int minute,
                                            int second) {
                                        startCal.set(Calendar.HOUR_OF_DAY,
                                                hourOfDay);
                                        startCal.set(Calendar.MINUTE,
                                                minute);
                                        setMeetStartTime(startCal
                                                .getTimeInMillis());
                                        if (meetInfo != null) {
                                            // The start must be stored before the add below,
                                            // because startCal itself is shifted by one hour to
                                            // produce the end.
                                            meetInfo.setStartTime(startCal
                                                    .getTime());
                                        }
                                        startCal.add(Calendar.HOUR_OF_DAY, 1);
                                        setMeetEndTime(startCal
                                                .getTimeInMillis());
                                        if (meetInfo != null) {
                                            meetInfo.setEndTime(startCal
                                                    .getTime());
                                        }
                                    }

                                },
                                startCal.get(Calendar.HOUR_OF_DAY),
                                startCal.get(Calendar.MINUTE),
                                false);
                        timePickerDialog.vibrate(false);
                        timePickerDialog.setTimeInterval(1, 5);

                        Calendar now = Calendar.getInstance();
                        // On today's date the earliest time is the current time; on a later date
                        // any time from midnight on can be picked.
                        if (DateUtils.isToday(startCal.getTimeInMillis())) {
                            timePickerDialog.setMinTime(now
                                    .get(Calendar.HOUR_OF_DAY), now
                                            .get(Calendar.MINUTE), now
                                                    .get(Calendar.SECOND));
                        } else {
                            timePickerDialog.setMinTime(0, 0, 0);
                        }
                        timePickerDialog.show(MeetEditFragment.this.getActivity()
                                .getFragmentManager(),
                                "Timepickerdialog");
                    }
                },
                startCal.get(Calendar.YEAR),
                startCal.get(Calendar.MONTH),
                startCal.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setMinDate(today);
        datePickerDialog.show(getActivity().getFragmentManager(),
                "Datepickerdialog");

    }

    /**
     * Picks the end date and time with the same two dialogs; only meetInfo's end changes, and the
     * start is left as it is.
     */
    public void pickEndTime() {

        final Calendar endCal = Calendar.getInstance();
        endCal.setTime(meetInfo.getEndTime());

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear,
                            int dayOfMonth) {

                        endCal.set(year, monthOfYear, dayOfMonth);

                        TimePickerDialog timePickerDialog = TimePickerDialog
                                .newInstance(new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute,
                                            int second) {
                                        endCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                        endCal.set(Calendar.MINUTE, minute);
                                        setMeetEndTime(endCal.getTimeInMillis());
                                        if (meetInfo != null) {
                                            meetInfo.setEndTime(endCal.getTime());
                                        }
                                    }
                                }, endCal.get(Calendar.HOUR_OF_DAY),
                                        endCal.get(Calendar.MINUTE), false);
                        timePickerDialog.vibrate(false);
                        timePickerDialog.setTimeInterval(1, 5);

                        Calendar startCal = Calendar.getInstance();
                        startCal.setTimeInMillis(meetInfo.getStartTime().getTime());
                        // On the start's own day the end cannot be earlier than the start time; on
                        // a later day any time from midnight on is allowed.
                        if (TimeUtils.isSameDay(
                                meetInfo.getStartTime().getTime(),
                                endCal.getTimeInMillis())) {
                            timePickerDialog.setMinTime(startCal
                                    .get(Calendar.HOUR_OF_DAY), startCal
                                            .get(Calendar.MINUTE), startCal
                                                    .get(Calendar.SECOND));
                        } else {
                            timePickerDialog.setMinTime(0, 0, 0);
                        }
                        timePickerDialog.show(MeetEditFragment.this.getActivity()
                                .getFragmentManager(),
                                "Timepickerdialog");
                    }
                },
                endCal.get(Calendar.YEAR),
                endCal.get(Calendar.MONTH),
                endCal.get(Calendar.DAY_OF_MONTH));

        // The end date cannot be earlier than the start date.
        Calendar startCal = Calendar.getInstance();
        startCal.setTimeInMillis(meetInfo.getStartTime().getTime());
        datePickerDialog.setMinDate(startCal);
        datePickerDialog.show(getActivity().getFragmentManager(),
                "Datepickerdialog");
    }

    /**
     * Dialog tags; onClickPositive uses the shown dialog's tag to decide between submitting the
     * update and deleting the meet.
     */
    private static final String UPDATE_RECURRING_MEET_CONFIRM_DLG_TAG = "update_recurring_meet_confirm_dlg";
    private static final String DELETE_CONFIRM_DLG_TAG = "delete_confirm_dlg";
    private static final String DELETE_RECURRING_MEET_CONFIRM_DLG_TAG = "delete_recurring_meet_confirm_dlg";

    private void showRecurringUpdateConfirm(String dlgTag) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(SdkDelegate.getString(R.string.Warning_update_recurring_meet));
        builder.setPositiveButton(R.string.Confirm, this);
        builder.setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.build(), dlgTag);
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        super.onClickPositive(dialog);

        String tag = dialog.getTag();
        if (UPDATE_RECURRING_MEET_CONFIRM_DLG_TAG.equals(tag)) {
            submitMeet();
        } else if (DELETE_CONFIRM_DLG_TAG.equals(tag)) {
            if (presenter != null) {
                presenter.deleteMeet();
            }
        } else if (DELETE_RECURRING_MEET_CONFIRM_DLG_TAG.equals(tag)) {
            if (presenter != null) {
                presenter.deleteMeet();
            }
        }
    }

    /**
     * Passes the edited meet, every item currently in the list, and the session's added and
     * removed invitees to the presenter; does nothing if any of them is still missing.
     */
    private void submitMeet() {
        if (presenter != null && meetInfo != null && calendarManager != null) {
            presenter.saveMeet(meetInfo,
                    calendarManager.getItems(), pendingInvitees, newInvitees);
        }
    }

    @Override
    public void onScheduled(final UserBoard board) {
        if (board == null) {
            Log.w(TAG, "addToCalendar(), <meet> cannot be null!");
            return;
        }
        FragmentActivity act = getActivity();
        if (act == null) return;

        mPermissionHelper.requestPermission(act, 20250,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        long start, end;
                        start = board.getScheduledStartTime();
                        end = board.getScheduledEndTime();
                        // The deep-link URL, made from pendingLink and the board id, is the key
                        // that updateCalendarSwitch looks up and showMeet deletes by, so all three
                        // places must build it in the same format.
                        String url = String.format("%s://?action=meetlist&boardid=%s",
                                DeepLinkHandler.pendingLink, board.getBoardId());
                        DateFormatUtils.addEvent(SdkDelegate.getContext(),
                                start, end,
                                board.getDisplayName(), board.getMeetAgenda(), url, board.getRrule());
                    }
                });
    }

    @Override
    public void showMeet(final MeetInfo meetInfo, final boolean forceUpdate) {

        if (userBinder == null) {
            Log.w(TAG, "updateEvent(), <mUserBinder> cannot be null!");
            return;
        }

        FragmentActivity act = getActivity();
        if (act == null) return;

        mPermissionHelper.requestPermission(act, 20250,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        String url = String.format("%s://?action=meetlist&boardid=%s",
                                DeepLinkHandler.pendingLink, userBinder.getBoardId());
                        if (!meetInfo.isAddToCalendar()) {
                            Log.d(TAG, "updateEvent(), delete this event.");
                            DateFormatUtils.deleteEvent(SdkDelegate.getContext(), url);
                        } else if (meetInfo.isAddToCalendar() && (forceUpdate || !addedToCalendar)) {
                            Log.d(TAG, "updateEvent(), update this event.");
                            DateFormatUtils.addEvent(SdkDelegate.getContext(),
                                    meetInfo.getStartTime().getTime(), meetInfo.getEndTime().getTime(),
                                    meetInfo.getName(), meetInfo.getAgenda(),
                                    url, meetInfo.getRrule());
                        }
                    }
                });
    }

    /**
     * Any findEventId result other than -1 counts as an existing event; it updates both the
     * addedToCalendar field and the switch. A null board just clears the switch.
     */
    private void updateCalendarSwitch(UserBoard board) {
        if (board != null) {
            if (addToCalendarSwitch != null) {
                String url = String.format("%s://?action=meetlist&boardid=%s",
                        DeepLinkHandler.pendingLink, board.getBoardId());
                long result = DateFormatUtils.findEventId(SdkDelegate.getContext(), url);
                addedToCalendar = (result != -1);
                addToCalendarSwitch.setChecked(addedToCalendar);
            }
        } else {
            if (addToCalendarSwitch != null) {
                addToCalendarSwitch.setChecked(false);
            }
        }
    }

    @Override
    public void showMembers(List<BoardMember> members) {

        if (calendarManager == null || members == null || userBinder == null)
            return;

        boolean editable;
        List<IndexedItem<?>> items = new ArrayList<IndexedItem<?>>();
        if (members != null) {
            for (BoardMember m : members) {
                items.add(new IndexedItem<BoardMember>(m));
            }
        }
        editable = (presenter != null ? presenter.canEdit() : true)
                && BinderUtils.isJoinableWithLink(userBinder);

        if (membersLayout != null) {
            if (members.isEmpty() && !editable) {
                membersLayout.setVisibility(View.GONE);
            } else {
                membersLayout.setVisibility(View.VISIBLE);
                if (calendarManager != null) {
                    calendarManager.setItems(items, editable);
                }
            }
        }
    }
}
