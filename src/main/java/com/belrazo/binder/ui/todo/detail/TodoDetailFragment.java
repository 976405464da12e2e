package com.belrazo.binder.ui.todo.detail;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.actionsheet.ActionSheet;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FeedItem;
import com.belrazo.binder.model.entity.TaskReference;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.selectbinder.ForwardBinderFragment;
import com.belrazo.binder.ui.fileselect.FileSelectFragment;
import com.belrazo.binder.ui.todo.detail.a.AssigneeAssignFragment;
import com.belrazo.binder.ui.todo.detail.comment.TodoCommentsFragment;
import com.belrazo.binder.ui.todo.detail.note.EditDescriptionFragment;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.PopupOverlay;
import com.belrazo.binder.ui.widget.emoji.EmojiconTextView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.TodoController;
import com.belrazo.util.Log;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.londatiga.android.ActionItem;

/**
 * Binder Task detail page
 */
public class TodoDetailFragment extends PresenterFragment<TodoDetailView> implements View.OnClickListener,
        TextView.OnEditorActionListener, ActionSheet.ActionSheetListener,
        ActionBarProvider, TaskAttachmentAdapter.AttachmentActionListener, TodoDetailActionListener {
    /**
     * Log tag passed to each Log.d call in this class.
     */
    private final static String TAG = "b";
    /**
     * The ids are read from the arguments only on a fresh creation, replaced with the loaded
     * task's values in onTodoLoaded, and set to null in onTodoDeleted.
     */
    String todoId;
    String todoObjectId;
    String binderId;
    /**
     * Rebuilt from binderId whenever the ids change or a file is opened. Only its object id is
     * set, and its isEditable result drives the editable flag.
     */
    private Binder binder;
    private BinderTodo task;
    /**
     * Called from closeDetail. When it is null, closing only finishes title editing.
     */
    private TodoController.TodoDetailActionListener actionListener;

    /**
     * Dismissed in onStop if it is still showing, so it does not outlive the visible page.
     */
    protected PopupOverlay overlay;

    private MXAvatarImageView senderAvatar;
    private TextView senderName;
    private EmojiconTextView activityDescription;
    private TextView createDateText;
    private TextView activitiesCountText;
    /**
     * List header holding the assignee, due-date and reminder rows. It scrolls together with the
     * attachment rows.
     */
    private View headerView;
    /**
     * List footer holding the delete row, the creator description, the note and the copy/move
     * entry.
     */
    private View footerView;
    private TextView assigneeText;
    private MXAvatarImageView assigneeAvatar;

    private TextView copyOrMoveText;
    private TextView dueDateText;
    private TextView reminderText;


    private TextView titleText;
    private EditText titleEdit;
    private CheckBox completedCheckBox;
    private CheckBox favoriteCheckBox;
    private View addCommentView;
    private ListView detailsList;
    /**
     * Lists the task's attachments between the header and the footer. It is created only when
     * still null, so the same instance and its data are reused when the view is rebuilt.
     */
    private TaskAttachmentAdapter adapter;


    private View deleteItem;
    private TextView deleteTopicText;
    private TextView deleteDescriptionText;
    private TextView noteText;
    /**
     * Starts as true until a Binder is built from the ids. Combined with task completion in
     * applyEditableState.
     */
    private boolean editable = true;

    /**
     * Null-checked before each call, so the transition listener does nothing without it.
     */
    private AnimationCallback animationCallback;

    /**
     * The listener is kept until it is replaced. Passing null turns off the close notification.
     */
    public void setActionListener(TodoController.TodoDetailActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Content controls are enabled only when the binder is editable and the task is open. The
     * completed box and the delete row need only editable, so a finished task can still be
     * reopened or deleted. task must be non-null here, because its completion is read for almost
     * every view.
     */
    private void applyEditableState() {
        if (titleText != null) {
            titleText.setEnabled(editable && !task.isCompleted());
        }
        if (titleEdit != null) {
            titleEdit.setEnabled(editable && !task.isCompleted());
        }
        if (assigneeAvatar != null) {
            assigneeAvatar.setEnabled(editable && !task.isCompleted());
        }
        if (assigneeText != null) {
            assigneeText.setEnabled(editable && !task.isCompleted());
        }
        if (reminderText != null) {
            reminderText.setEnabled(editable && !task.isCompleted());
        }
        if (completedCheckBox != null) {
            completedCheckBox.setEnabled(editable);
        }
        if (favoriteCheckBox != null) {
            favoriteCheckBox.setEnabled(editable && !task.isCompleted());
        }

        if (dueDateText != null) {
            dueDateText.setEnabled(editable && !task.isCompleted());
        }

        // The adapter gets the read-only flag and is redrawn, so its rows reflect the new state at
        // once.
        if (adapter != null) {
            adapter.setReadOnly(!editable);
            adapter.notifyDataSetChanged();
        }
        if (deleteItem != null) {
            deleteItem.setEnabled(editable);
        }
        if (deleteTopicText != null) {
            deleteTopicText.setEnabled(editable);
        }
        if (deleteDescriptionText != null) {
            deleteDescriptionText.setEnabled(editable);
        }

        // When the page is not editable, the add-comment entry is hidden entirely rather than
        // disabled.
        if (addCommentView != null) {
            addCommentView.setVisibility(editable ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // State is restored before the arguments are consulted. Because the arguments are read
        // only when savedInstanceState is null, restored ids win after the fragment is recreated.
        icepick.Icepick.restoreInstanceState(this, savedInstanceState);
        Log.d(TAG, "onCreate");
        if (savedInstanceState == null && getArguments() != null) {
            todoId = getArguments().getString("todo_id", null);
            binderId = getArguments().getString("binder_id", null);
            todoObjectId = getArguments().getString("todo_object_id", null);
        }
        // A placeholder task exists only when both ids are present. Otherwise task stays null and
        // the presenter is given null.
        if (!TextUtils.isEmpty(todoId) && binderId != null) {

            task = new BinderTodo();
            task.setId(todoId);
            task.setObjectId(todoObjectId);

            binder = new Binder();
            binder.setObjectId(binderId);
            // The editable flag comes from a Binder that has only its object id set.
            editable = binder.isEditable();
        }
        // A new presenter is made on every onCreate. getStartFromTag reads the arguments, so this
        // line expects them to be non-null.
        presenter = new TodoDetailPresenter();
        presenter.attachData(task);
        presenter.setStartFromTag(getStartFromTag());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        icepick.Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onStop() {
        if (overlay != null && overlay.isShowing()) {
            overlay.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the enabled states on resume, for example after returning from a screen opened
        // from here.
        if (task != null) {
            applyEditableState();
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_task_details, container, false);
        return mRootView;
    }

    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        // A nextAnim of 0 means no transition resource was given, so null is returned and no
        // custom animation is used.
        if (nextAnim <= 0) {
            return null;
        }
        Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        // The callback hears the start of an enter animation and the end of an exit animation
        // only. This marks when the page begins to appear and when it has fully left.
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (enter && animationCallback != null) {
                    animationCallback.onAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!enter && animationCallback != null) {
                    animationCallback.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return anim;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        detailsList = view.findViewById(R.id.details_content);
        // When an attachment row is moved to the scrap heap, its Glide request is cleared. This
        // stops a late thumbnail from landing in the row after it is reused.
        detailsList.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                Object tag = view.getTag();
                if (tag instanceof TaskAttachmentAdapter.FileViewHolder) {
                    TaskAttachmentAdapter.FileViewHolder holder = (TaskAttachmentAdapter.FileViewHolder) tag;
                    com.bumptech.glide.Glide.with(SdkDelegate.getContext()).clear(holder.thumbnail);
                }
            }
        });

        // Offers one Delete entry (group 2, id 0) only for an open task on an editable binder.
        // onContextItemSelected matches these exact ids.
        detailsList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                if (task != null && !task.isCompleted() && editable) {
                    menu.add(2, 0, 0, R.string.Delete);
                }
            }
        });
        // The header is inflated without a parent and then added to the list. Its click handlers
        // all lead into onClick.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.task_detailview_header, null);
        assigneeText = headerView.findViewById(R.id.tv_set_assignee);
        assigneeAvatar = headerView.findViewById(R.id.riv_assignee_avatar);
        assigneeAvatar.setBorder(1, 0xffdddddd);
        assigneeText.setOnClickListener(this);

        dueDateText = headerView.findViewById(R.id.tv_task_due_date);
        dueDateText.setOnClickListener(this);
        // A long press offers Remove, which sets the due date to 0. bindDueDate shows 0 as "no due
        // date".
        dueDateText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                PopupMenu popupMenu = new PopupMenu(getContext(), dueDateText);
                popupMenu.getMenu().add(R.string.Remove);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        presenter.setDueDate(0L);
                        return true;
                    }
                });
                popupMenu.show();
                return true;
            }
        });


        reminderText = headerView.findViewById(R.id.tv_reminder_me);
        reminderText.setOnClickListener(this);
        // As with the due date, Remove stores a reminder of 0, which bindReminder shows as the
        // "Remind me" prompt.
        reminderText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                PopupMenu popupMenu = new PopupMenu(getContext(), reminderText);
                popupMenu.getMenu().add(R.string.Remove);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        presenter.setReminder(0L);
                        return true;
                    }
                });
                popupMenu.show();
                return true;
            }
        });
        // The header and footer are added before setAdapter below, which older ListView versions
        // require.
        detailsList.addHeaderView(headerView);
        addCommentView = view.findViewById(R.id.tv_add_comment);
        addCommentView.setOnClickListener(this);
        view.findViewById(R.id.last_comment_container).setOnClickListener(this);

        titleText = view.findViewById(R.id.title_text);
        titleText.setOnClickListener(this);

        titleEdit = view.findViewById(R.id.title_edit);
        titleEdit.setOnEditorActionListener(this);

        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.task_detailview_footer, null);
        // The footer is added as a selectable item with "FOOTER" as its data object.
        detailsList.addFooterView(footerView, "FOOTER", true);

        deleteDescriptionText = footerView.findViewById(R.id.tv_delete_description);
        deleteTopicText = footerView.findViewById(R.id.tv_delete_topic);
        deleteItem = footerView.findViewById(R.id.delete_item);
        deleteItem.setOnClickListener(this);
        noteText = footerView.findViewById(R.id.tv_task_note);
        noteText.setOnClickListener(this);

        copyOrMoveText = footerView.findViewById(R.id.tv_task_copy_or_move);
        copyOrMoveText.setOnClickListener(this);

        completedCheckBox = view.findViewById(R.id.chk_task_completed);
        favoriteCheckBox = view.findViewById(R.id.chk_task_favorite);
        favoriteCheckBox.setOnClickListener(this);
        completedCheckBox.setOnClickListener(this);

        senderAvatar = view.findViewById(R.id.iv_sender_avatar);
        senderName = view.findViewById(R.id.tv_sender_name);
        activityDescription = view.findViewById(R.id.tv_activity_description);
        createDateText = view.findViewById(R.id.tv_create_date);
        activitiesCountText = view.findViewById(R.id.tv_activities_number);
        // The adapter is reused if bindTask already created it, so loaded attachments survive a
        // view rebuild.
        if (adapter == null) {
            adapter = new TaskAttachmentAdapter(this);
        }
        if (detailsList != null) {
            detailsList.setAdapter(adapter);
        }

        // The view is attached only after every widget field has been found, because presenter
        // callbacks bind straight into them.
        presenter.attachView(this);
        // The placeholder or last loaded task is drawn at once, before any presenter reload
        // arrives.
        if (task != null) {
            showTaskDetails();
        }
        // A copy/move action sheet left over from an earlier view is found by the tag set in
        // showCopyOrMoveMenu and dismissed.
        Fragment action = getFragmentManager().findFragmentByTag("action_sheet");
        if (action instanceof ActionSheet) {
            ((ActionSheet) action).dismiss();
        }
    }

    /**
     * Fills the latest-activity row. A null feed leaves the row as it was, and empty texts keep
     * the previous content. The actor may be null, and it is passed to NameUtils as it is.
     */
    private void bindActivity(Feed feed) {
        if (feed == null) {
            return;
        }

        BoardMember member = feed.getActor();
        String jid = null;
        if (member != null) {
            jid = member.getPicture();
        }
        if (senderAvatar != null) {
            senderAvatar.setAvatar(jid, NameUtils.getInitials(member));
        }
        String sender = NameUtils.getDisplayName(member);
        if (!TextUtils.isEmpty(sender) && senderName != null) {
            senderName.setText(sender);
        }

        if (feed.getType() == 605) {
            FeedItem cm = feed.getTodoComment();
            if (cm != null) {
                String txtDesc = cm.getText();
                if (!TextUtils.isEmpty(txtDesc) && activityDescription != null) {
                    activityDescription.setText(txtDesc);
                }
            }
        } else {
            String txtDesc = BinderUtils.getFeedDescription(feed);
            if (!TextUtils.isEmpty(txtDesc) && activityDescription != null) {
                activityDescription.setText(txtDesc);
            }
        }

        if (createDateText != null) {
            createDateText.setText(AppUtils.formatDateTime(SdkDelegate.getContext(), feed.getCreatedTime()));
        }
    }

    /**
     * Only a right-hand Close text button is configured. Its clicks reach onClick as
     * btn_right_text and end in close().
     */
    @Override
    public ActionBarConfig getActionBarConfig(boolean isRoot) {
        return new ActionBarConfig() {

            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.showRightTextButton(R.string.Close);
            }
        };
    }

    /**
     * Does nothing when there is no task or it is completed. Title editing is finished first, so a
     * pending title is saved. Only year, month and day are replaced on a pick, so the time of day
     * stays as it was. For example, a due date of 10 Mar 14:30 changed to 12 Mar is stored as 12
     * Mar 14:30.
     */
    public void showDatePicker() {
        if (task == null || task.isCompleted()) {
            return;
        }
        finishTitleEditing();
        final Calendar calendar = Calendar.getInstance();
        if (task.getDueDate() > 0) {
            calendar.setTimeInMillis(task.getDueDate());
        }
        DatePickerDialog dialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog dialog, int year,
                                                                      int month, int day) {
                        calendar.set(year, month, day);
                        presenter.setDueDate(calendar.getTimeInMillis());
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );

        dialog.show(getActivity().
                getFragmentManager(), "Datepickerdialog");
    }

    /**
     * Works in two steps: picking a date opens a time dialog, and the reminder is saved only once
     * a time is set. Seconds are kept from the starting calendar. For example, picking 5 Apr and
     * then 09:15 stores 5 Apr 09:15 in milliseconds. If the time dialog is dismissed, the stored
     * reminder is unchanged.
     */
    public void showReminderPicker() {
        if (task.isCompleted()) {
            return;
        }
        finishTitleEditing();
        final Calendar calendar = Calendar.getInstance();
        if (task.getMyReminderTime() > 0) {
            calendar.setTimeInMillis(task.getMyReminderTime());
        }
        DatePickerDialog dialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePickerDialog dialog, int year,
                                                                      int month, int day) {
                        // Store the date information and waiting to display the timepicker.
                        calendar.set(year, month, day);
                        TimePickerDialog tpd = TimePickerDialog.newInstance(
                                new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(
                                            RadialPickerLayout view,
                                            int hourOfDay,
                                            int minute,
                                            int second) {
                                        // Add the time information and save the reminder.
                                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                        calendar.set(Calendar.MINUTE, minute);
                                        presenter.setReminder(calendar.getTimeInMillis());
                                    }
                                },
                                calendar.get(Calendar.HOUR_OF_DAY),
                                calendar.get(Calendar.MINUTE),
                                false);
                        // The time dialog uses a 12-hour face (the false above), with hours in
                        // steps of 1 and minutes in steps of 5.
                        tpd.vibrate(false);
                        tpd.setTimeInterval(1, 5);
                        tpd.show(
                                getActivity().getFragmentManager(), "Timepickerdialog");
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        dialog.show(getActivity().
                getFragmentManager(), "Datepickerdialog");
    }

    /**
     * ListView positions count the header as 0, so 1 is subtracted to get the adapter index. A
     * long press on the first attachment gives position 1 and index 0. The range check throws out
     * the header (-1) and the footer (index equal to the count).
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == 2) {
            if (item.getItemId() == 0) {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                int dataPostion = info.position - 1;
                Log.d(TAG, "onContextItemSelected try to delete dataPostion=" + dataPostion);
                if (dataPostion >= 0 && dataPostion < adapter.getCount()) {
                    TaskReference attachment = (TaskReference) adapter.getItem(dataPostion);
                    presenter.deleteAttachment(attachment);
                }
            }
        }
        // The event is still passed to super, whether or not an attachment was deleted.
        return super.onContextItemSelected(item);
    }

    private Bundle buildArguments() {
        Bundle args = new Bundle();
        args.putString("todo_id", task.getId());
        args.putString("todo_object_id", task.getObjectId());
        args.putString("binder_id", task.getBinderId());
        return args;
    }

    /**
     * Title editing is finished before any action, so an edited title is saved and the edit box is
     * hidden before navigating or changing state.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        finishTitleEditing();
        if (R.id.btn_right_text == id) {
            close();
        } else if (R.id.tv_add_comment == id || R.id.last_comment_container == id) {
            Bundle args = buildArguments();
            // The keyboard opens on the comments screen only when it is reached from the
            // add-comment entry. The last-comment row opens it without the keyboard.
            if (id == R.id.tv_add_comment) {
                args.putBoolean("openKeyboard", true);
            } else {
                args.putBoolean("openKeyboard", false);
            }
            NavigationUtils.startStackActivity(getActivity(),
                    FragmentTypes.getActivityClass(8),
                    TodoCommentsFragment.class.getName(),
                    args);
        } else if (R.id.tv_set_assignee == id) {
            // The assignee cannot be changed on a completed task.
            if (task.isCompleted()) {
                return;
            }
            NavigationUtils.startStackActivity(getActivity(),
                    FragmentTypes.getActivityClass(8),
                    AssigneeAssignFragment.class.getName(),
                    buildArguments());
        } else if (R.id.chk_task_completed == id) {
            // The click has already toggled the box, so isChecked is the new value being asked
            // for. The favorite box below works the same way.
            presenter.setCompleted(completedCheckBox.isChecked());
        } else if (R.id.chk_task_favorite == id) {

            presenter.setFavorite(favoriteCheckBox.isChecked());
        } else if (R.id.delete_item == id) {
            presenter.deleteTodo();
        } else if (R.id.tv_reminder_me == id) {
            showReminderPicker();
        } else if (R.id.tv_task_due_date == id) {
            showDatePicker();
        } else if (R.id.title_text == id) {
            editTitle();
        } else if (R.id.tv_task_note == id) {
            NavigationUtils.startStackActivity(getActivity(),
                    FragmentTypes.getActivityClass(8),
                    EditDescriptionFragment.class.getName(),
                    buildArguments());
        } else if (R.id.tv_task_copy_or_move == id) {
            showCopyOrMoveMenu(v);
        }
    }

    /**
     * Copy (id 0) is always offered. Move (id 1) is offered only when the binder is editable.
     * Phones with the action-sheet flag get an ActionSheet that reports back through
     * onOtherButtonClick. Tablets, or phones without the flag, get a PopupMenu. Both paths end in
     * applyCopyOrMove.
     */
    private void showCopyOrMoveMenu(View v) {
        ArrayList<ActionItem> actions = new ArrayList<>();
        actions.add(new ActionItem(0, R.string.Copy_to));
        if (editable) {
            actions.add(new ActionItem(1, R.string.Move_to));
        }
        if (!AppUtils.isTablet(SdkDelegate.getContext()) &&
                FeatureFlags.getInstance().isEnabled(R.bool.enable_action_sheet)) {
            ActionSheet.Builder builder = ActionSheet.createBuilder(getActivity(), getFragmentManager());
            builder.setCancelButtonTitle(SdkDelegate.getString(R.string.Cancel));
            builder.setCancelableOnTouchOutside(true);
            builder.setListener(this);
            builder.setOtherButtonTitles(actions);
            // This tag is what onViewCreated looks up to dismiss a leftover sheet.
            builder.setTag("action_sheet");
            builder.show();
        } else {
            PopupMenu popupMenu = new PopupMenu(getActivity(), v);
            for (int i = 0; i < actions.size(); i++) {
                ActionItem item = actions.get(i);
                popupMenu.getMenu().add(0, item.getActionId(), 0, item.getTitle());
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    applyCopyOrMove(item.getItemId());
                    return false;
                }
            });
            popupMenu.show();
        }
    }

    /**
     * Closes the fragment. The right action-bar button, labelled
     * Close, routes here.
     */
    private void close() {
        NavigationUtils.closeFragment(getActivity(), this);
    }

    /**
     * Logs and binds the current task. It is a no-op until a task exists.
     */
    private void showTaskDetails() {

        Log.d(TAG, "showTaskDetails");
        if (task == null) return;

        bindTask(task);
    }

    /**
     * Pushes every task field into the views, then reapplies the enabled states. With an empty
     * name, the title text keeps its previous value while the edit box shows "Unknown".
     */
    private void bindTask(BinderTodo task) {
        if (task == null) {
            return;
        }
        //Todo title
        String todoName = task.getName();
        if (titleText != null) {
            if (!TextUtils.isEmpty(todoName)) {
                titleText.setText(todoName);
            }
            if (task.isCompleted()) {
                // The strike-through bit is set or cleared with a mask, so the view's other paint
                // flags are kept.
                titleText.setPaintFlags(titleText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                titleText.setPaintFlags(titleText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }
        }
        if (titleEdit != null) {
            if (TextUtils.isEmpty(todoName)) {
                titleEdit.setText(R.string.Unknown);
            } else {
                titleEdit.setText(todoName);
            }
        }

        if (adapter == null) {
            adapter = new TaskAttachmentAdapter(this);
        }
        if (detailsList != null) {
            detailsList.setAdapter(adapter);
        }
        // Attachments start from the task's own items. A later onAttachmentsLoaded replaces them.
        adapter.setAttachments(this.task.getItems());

        bindCreatedBy(task);

        //Todo due date
        bindDueDate(task);
        bindReminder(task.getMyReminderTime());
        bindNote(task);
        assigneeText.setVisibility(View.GONE);

        //Todo assignee
        BoardMember assignee = task.getAssignee();
        // With no assignee, or one with an empty id, the row shows the "Assign to" prompt and the
        // avatar is hidden.
        if (assignee == null || TextUtils.isEmpty(assignee.getId())) {
            assigneeText.setText(R.string.Assign_to);
            assigneeAvatar.setAvatarPictureResource(0);
            assigneeAvatar.setVisibility(View.GONE);

        } else {
            assigneeAvatar.setVisibility(View.GONE);
            // A team shows a fixed team drawable and its team name. A person shows their picture
            // with initials and their full name.
            if (assignee.isTeam()) {
                assigneeAvatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
                assigneeText.setText(assignee.getTeamName());
            } else {
                String userId = null;
                if (assignee != null) {
                    userId = assignee.getPicture();
                }
                assigneeAvatar.setAvatar(userId, NameUtils.getInitials(assignee));
                assigneeText.setText(assignee.getFullName());
            }
            assigneeAvatar.setVisibility(View.VISIBLE);
        }

        assigneeText.setVisibility(View.VISIBLE);
        // This only reflects completion. applyEditableState below also takes the binder's editable
        // flag into account.
        assigneeText.setEnabled(!this.task.isCompleted());

        // Todo status
        completedCheckBox.setChecked(task.isCompleted());
        Log.d(TAG, "task.isCompleted()=" + task.isCompleted());
        favoriteCheckBox.setChecked(task.isMarked());
        favoriteCheckBox.setEnabled(!task.isCompleted());

        // Runs last, so the editable flag overrides the completion-only enabled states set above.
        applyEditableState();

    }

    /**
     * The note text is set even when it is null or empty, which clears any earlier note.
     */
    private void bindNote(BinderTodo task) {
        if (task != null) {
            String note = task.getNote();
            if (noteText != null) {
                noteText.setText(note);
            }
        }
    }

    /**
     * The creator line combines the creator's display name with a smart-formatted creation time.
     * Without a creator the text is left as it was, but the view is still made visible. It needs
     * the footer views, so it runs only after onViewCreated.
     */
    private void bindCreatedBy(BinderTodo task) {
        String createBy = AppUtils.formatSmartDateTime(SdkDelegate.getContext(), task.getCreatedTime(), false);
        if (task.getCreator() != null) {
            deleteDescriptionText.setText(SdkDelegate.getFormattedString(R.string.Created_by,
                    new Object[]{NameUtils.getDisplayName(task.getCreator()), createBy}));
        }
        deleteDescriptionText.setVisibility(View.VISIBLE);
    }

    /**
     * A due date of 0 means none and shows the "Set due date" prompt. Long press, and with it the
     * Remove menu, is allowed only on an open task that has a due date.
     */
    private void bindDueDate(BinderTodo task) {
        if (dueDateText == null) {
            return;
        }
        if (task.getDueDate() != 0) {
            String dueDateStr = AppUtils.formatDate(task.getDueDate());
            dueDateText.setText(dueDateStr);
        } else {
            dueDateText.setText(R.string.Set_due_date);
        }
        dueDateText.setVisibility(View.GONE);
        dueDateText.setVisibility(View.VISIBLE);

        dueDateText.setEnabled(!task.isCompleted());
        dueDateText.setLongClickable(!task.isCompleted() && task.getDueDate() != 0);
    }

    /**
     * Reminders are shown with both date and time, while the due date is date-only. Long press
     * depends only on a reminder being set.
     */
    private void bindReminder(long timestamp) {
        if (reminderText == null) {
            return;
        }
        if (timestamp != 0) {
            String dueDateStr = AppUtils.formatDateTime(SdkDelegate.getContext(), timestamp);
            reminderText.setText(dueDateStr);
        } else {
            reminderText.setText(R.string.Remind_me);
        }
        reminderText.setVisibility(View.GONE);
        reminderText.setVisibility(View.VISIBLE);

        reminderText.setEnabled(!task.isCompleted());
        reminderText.setLongClickable(timestamp != 0);
    }

    /**
     * Blocked when no task is loaded or it is completed. Otherwise it opens file selection with
     * action id 113, the current binder id and the start-from tag.
     */
    @Override
    public void onAddFileClick(View view) {
        if (task == null || task.isCompleted()) {
            return;
        }

        Bundle args = new Bundle();
        args.putInt("action_id", 113);
        args.putString("binder_id", binderId);
        args.putInt("arg_start_from_tag", getStartFromTag());
        NavigationUtils.startStackActivityWithFragment(getActivity(),
                FragmentTypes.getActivityClass(8),
                FileSelectFragment.class,
                args);
    }

    /**
     * A completed task counts as read-only. With no task loaded, nothing is read-only.
     */
    @Override
    public boolean isReadOnly() {
        if (task != null) {
            return task.isCompleted();
        }
        return false;
    }

    /**
     * Replaces the binder field with a new Binder for binderId before opening the page. The
     * BinderFile overload below does the same.
     */
    @Override
    public void onFileClick(BinderPage page) {
        Log.d(TAG, "onItemClicked: page = {}", page);
        binder = new Binder();
        binder.setObjectId(binderId);
        FragmentTypes.openEntity(getActivity(), binder, page);
    }

    @Override
    public void onFileClick(BinderFile document) {
        Log.d(TAG, "onItemClicked: file = {}", document);
        binder = new Binder();
        binder.setObjectId(binderId);
        FragmentTypes.openEntity(getActivity(), binder, document);
    }

    /**
     * Edit mode is recognised by the title text being GONE. Entered text is saved and the plain
     * title is shown again. If the entry is blank, saveTitle stores nothing, yet this still hides
     * the edit box, so the blank entry is dropped.
     */
    private void finishTitleEditing() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (titleText != null && titleText.getVisibility() == View.GONE) {
            if (titleEdit != null) {
                titleEdit.setVisibility(View.GONE);
                saveTitle();
            }
            titleText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Swaps the title text for the edit box, puts the cursor at the end and shows the keyboard.
     * task must be non-null, and nothing happens for a completed task.
     */
    public void editTitle() {
        if (task.isCompleted()) {
            return;
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (titleText != null) {
            titleText.setVisibility(View.GONE);
        }
        if (titleEdit != null) {
            titleEdit.setVisibility(View.VISIBLE);
            titleEdit.requestFocus();
            titleEdit.setSelection(titleEdit.getText().length());
            NavigationUtils.showKeyboard(getActivity().getBaseContext(), titleEdit);
        }
    }

    /**
     * Returns false, so the editor still handles the action itself after the title is saved.
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (NavigationUtils.isEnterKeyEvent(actionId, keyEvent)) {
            saveTitle();
        }
        return false;
    }

    /**
     * The entry is trimmed first. A blank entry returns early and leaves edit mode as it is. The
     * presenter is called only on a real change, so "  Plan  " against a stored "Plan" sends no
     * update.
     */
    private void saveTitle() {
        if (titleEdit == null) {
            return;
        }
        String newTitle = titleEdit.getText().toString().trim();
        String oldTitle = task.getName();
        if (TextUtils.isEmpty(newTitle)) {
            return;
        }
        if (!TextUtils.equals(oldTitle, newTitle)) {
            //Modify the todo title.
            presenter.updateName(newTitle);
        }
        titleEdit.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        NavigationUtils.hideKeyboard(titleEdit.getContext(), (View) titleEdit);
    }

    /**
     * Deletion goes ahead only when the user confirms, through presenter.confirmDeleteTodo. The
     * post-execute hook does nothing.
     */
    @Override
    public void showDeleteConfirmDialog() {
        MXAlertDialog.showConfirmDialog(
                SdkDelegate.getContext(),
                null,
                SdkDelegate.getString(R.string.Do_you_want_to_delete_the_to_do_item),
                R.string.Delete, new MXAlertDialog.ConfirmCallback() {
                    @Override
                    public void doPostExecute() {

                    }

                    @Override
                    public void onConfirm() {
                        if (presenter != null) {
                            presenter.confirmDeleteTodo();
                        }
                    }
                }
        );
    }

    /**
     * Replaces the placeholder with the loaded task and copies its ids back into the fields. It
     * then recomputes editable from a fresh Binder and rebinds every view. The argument must be
     * non-null.
     */
    @Override
    public void onTodoLoaded(BinderTodo task) {
        this.task = task;
        this.todoId = this.task.getId();
        this.todoObjectId = this.task.getObjectId();
        this.binderId = this.task.getBinderId();
        binder = new Binder();
        binder.setObjectId(binderId);
        this.editable = binder.isEditable();
        showTaskDetails();
    }

    @Override
    public void onAttachmentsLoaded(java.util.List<TaskReference> attachments) {
        // Replaces the adapter's list with the presenter's attachment list.
        adapter.setAttachments(attachments);
    }

    @Override
    public void onLatestActivityLoaded(Feed latest, int totalActivities) {
        // The activity count uses a plural resource, so for example 1 and 3 pick different
        // wordings.
        bindActivity(latest);
        activitiesCountText.setText(SdkDelegate.getQuantityString(R.plurals.activities, totalActivities,
                new Object[]{Integer.valueOf(totalActivities)}));
    }

    @Override
    public void closeDetail() {
        finishTitleEditing();
        if (actionListener != null) {
            actionListener.onClose();
        }
    }

    /**
     * Opens the binder picker for copy/move with action id 110. show_current_binder is set to
     * false, so the current binder is left out of the list.
     */
    @Override
    public void selectTargetBinder() {
        Bundle args = new Bundle();
        args.putInt("action_id", 110);
        args.putInt("arg_start_from_tag", getStartFromTag());
        args.putBoolean("show_current_binder", false);
        NavigationUtils.startStackActivityWithFragment(getActivity(),
                FragmentTypes.getActivityClass(8),
                ForwardBinderFragment.class,
                args);
    }

    @Override
    public void onCopySuccess() {//Show success tips when copy todo successfully.
        Toast.makeText(getActivity(), R.string.Forwarded_successfully, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onMoveSuccess() { //Show success tips when move todo successfully.
        Toast.makeText(getActivity(), R.string.Move_successfully, Toast.LENGTH_LONG).show();
    }

    /**
     * Only the ids are cleared. The task object and its views keep their last values.
     */
    @Override
    public void onTodoDeleted() {
        todoId = null;
        todoObjectId = null;
        binderId = null;
    }

    @Override
    public void onOtherButtonClick(ActionSheet sheet, int tag) {
        // Forwards the sheet's value, so it reaches the same copy/move path as the popup menu.
        applyCopyOrMove(tag);
    }

    @Override
    public void onDismiss(ActionSheet sheet, boolean isCancel) {

    }

    /**
     * Item 1 means move, and any other value means copy. For example, 0 from "Copy to" calls
     * copyOrMove(false).
     */
    private void applyCopyOrMove(int itemId) {
        boolean move = itemId == 1;
        presenter.copyOrMove(move);
    }

    public interface EntryCallback {
        void onEntry(final BinderTodo task, boolean needBack);
    }

    /**
     * Implemented by whoever needs to know when the page's enter animation starts and its exit
     * animation ends.
     */
    public interface AnimationCallback {
        void onAnimationStart();

        void onAnimationEnd();
    }

    /**
     * Read from the arguments on each call. Bundle.getInt gives 0 when the key is missing, and the
     * arguments themselves must not be null.
     */
    private int getStartFromTag() {
        return getArguments().getInt("arg_start_from_tag");
    }
}
