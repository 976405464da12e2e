package com.belrazo.binder.ui.flow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.Checklist;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.cover.CoverLoader;
import com.belrazo.binder.ui.list.ParticipantListAdapter;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.util.ExternalIndicatorUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.TimeUtils;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.binder.ui.widget.BaseViewHolder;
import com.belrazo.binder.ui.widget.ExpandableTextView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;
import com.belrazo.sdk.R;

/**
 * T is the bound entity; when it is a BinderTodo its binder id and note take precedence over those
 * of item.
 */
public class TodoItemViewHolder<T extends Entity> extends BaseViewHolder implements View.OnClickListener {

    public interface TodoItemListener {
        public void onSetPriority();

        public void onAssignClick();

        public void onRemindClick();

        public void onChecklistClick();

        public void onDueDateClick();

        public void openAttachments();

        public void onBinderNameClick(View view);

        public void onCompleteTodo(boolean completed);

        public void onTitleCreated(String title);

        public void onUpdateTodoName(String newTitle);

        public void onUpdateTodoDes(String newDescription);
    }

    protected T entity;
    /**
     * Flow that refreshTodo, refreshChecklist and onClick read from; onClick treats null like a
     * flow to-do.
     */
    protected BinderFlow item;

    protected CheckBox completedCheckBox;

    // owner info
    protected LinearLayout ownerInfoLayout;
    protected NameAndTimeTextView nameAndTime;
    protected TextView actorNameText;
    protected TextView dateTimeText;

    // title
    protected AutoMentionedTextView titleText;
    // descriptions
    protected RelativeLayout descriptionLayout;
    protected BrandingStateImageView descriptionIcon;
    protected ExpandableTextView descriptionText;
    protected EditText descriptionEdit;

    protected LinearLayout todoLayout;
    protected View priorityLayout;
    protected BrandingStateImageView priorityIcon;
    protected TextView priorityText;
    protected View dueDateLayout;
    protected BrandingStateImageView dueDateIcon;
    protected TextView dueDateText;
    protected View assignLayout;
    protected BrandingStateImageView assigneeIcon;
    protected MXAvatarImageView assignAvatar;
    protected TextView assignNameText;
    protected View remindLayout;
    protected BrandingStateImageView remindIcon;
    protected TextView remindText;
    protected ViewGroup checklistLayout;
    protected BrandingStateImageView checklistIcon;
    protected TextView checklistName;
    protected TextView checklistCount;
    protected ViewGroup attachmentLayout;
    protected TextView attachmentCount;
    protected ViewGroup binderNameLayout;
    protected TextView binderNameText;

    /**
     * Must be an Activity, since onTitleFocusChanged casts it to call isFinishing.
     */
    protected final Context context;
    protected TodoItemListener listener;
    protected ImageView externalIndicator;

    private ParticipantListAdapter mentionAdapter;
    private View.OnFocusChangeListener titleFocusListener;

    /**
     * Edit flag returned by isEditable; setEditable also pushes it into the views, setEditableFlag
     * only stores it.
     */
    protected boolean enabled = true;
    /**
     * Set by the description expand listener so the click that toggled expansion does not also
     * open the editor; onClick clears it.
     */
    protected boolean expanding = false;
    protected boolean binderNameVisible = false;

    /**
     * When true, updateEditState only disables the checkbox and attaches no click listeners.
     */
    protected final boolean readOnly;
    /**
     * Together with the enable_todo_option feature flag and a non-null item, gates whether
     * refreshTodo does anything.
     */
    protected final boolean todoEnabled;

    public TodoItemViewHolder(Context context, View itemView, TodoItemListener listener, boolean readOnly) {
        this(context, itemView, listener, readOnly, false);
    }

    public TodoItemViewHolder(Context context, View itemView, TodoItemListener listener) {
        this(context, itemView, listener, false);
    }

    public TodoItemViewHolder(Context context, View itemView, TodoItemListener listener, boolean readOnly, boolean todoEnabled) {
        // The base holder receives the inverse of readOnly.
        super(itemView, !readOnly);

        this.context = context;
        this.readOnly = readOnly;
        this.todoEnabled = todoEnabled;
        this.listener = listener;

        nameAndTime = (NameAndTimeTextView) itemView.findViewById(R.id.tv_name_and_time);

        binderNameLayout = (ViewGroup) itemView.findViewById(R.id.layout_binder_name);
        binderNameText = (TextView) itemView.findViewById(R.id.tv_binder_name);
        if (binderNameText != null) {
            binderNameText.setOnClickListener(this);
        }
        externalIndicator = (ImageView) itemView.findViewById(R.id.external_indicator);
        // Runs last, after the binder-name views are found, and finishes with the to-do block
        // hidden.
        initTodoLayout(itemView);
    }

    /**
     * Read by the runnable posted for an empty title; it and onTitleFocusChanged set it back to
     * true after each run.
     */
    protected boolean titleWarningPending = true;
    /**
     * Tracks whether the title or description editor currently holds focus; both focus listeners
     * write it.
     */
    protected boolean titleFocused = false;

    /**
     * Optional; when set, a focused title or description switches the window to pan mode so the
     * keyboard does not resize it.
     */
    protected Activity activity;

    public void setItem(BinderFlow item) {
        this.item = item;
    }

    public void setEntity(T entity) {
        this.entity = entity;
    }

    /**
     * The to-do fields are refreshed only while the cover loader is enabled; the binder-name row
     * is handled on every bind.
     */
    @Override
    public void onBind(int position) {
        if (CoverLoader.getInstance().isEnabled()) {
            refreshTodo();
        }
        if (binderNameVisible) {
            if (binderNameLayout != null)
                binderNameLayout.setVisibility(View.VISIBLE);
            if (binderNameText != null) {
                // A Binder carrying only the object id is built so BinderUtils and
                // ExternalIndicatorUtils can resolve its name and external state; with no entity
                // and no item it has no id.
                Binder binder = new Binder();
                if (entity != null && entity instanceof BinderTodo) {
                    binder.setObjectId(((BinderTodo) entity).getBinderId());
                } else if (item != null) {
                    binder.setObjectId(item.getBinderId());
                }
                binderNameText.setText(BinderUtils.getDisplayName(binder));

                if (externalIndicator != null) {
                    boolean shouldShowExternalIndicator = ExternalIndicatorUtils.shouldShowExternalIndicator(binder);
                    externalIndicator.setVisibility(shouldShowExternalIndicator ? View.VISIBLE : View.GONE);
                }
            }
        } else {
            if (binderNameLayout != null)
                binderNameLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(View itemView, int position) {

    }

    /**
     * Takes effect on the next onBind.
     */
    public void setBinderNameVisible(boolean visible) {
        this.binderNameVisible = visible;
    }

    protected boolean isEditable() {
        return enabled;
    }

    /**
     * Combines the member's display name with the time formatted by TimeUtils into the
     * name-and-time view.
     */
    protected void bindNameAndTime(Member member, long time) {
        String name = NameUtils.getMemberName(member);
        if (nameAndTime != null) {
            nameAndTime.setNameAndTime(name, TimeUtils.formatTime(time));
        }
    }

    /**
     * Shows the checklist row whenever item is set; the icon is lit only if the flow has a last
     * checklist, and the count reads completed over total actions, e.g. 2 of 5 done gives "2/5".
     */
    private void refreshChecklist() {
        if (item == null) {
            return;
        }

        Checklist checklist = item.getLastChecklist();
        if (checklistLayout != null) {
            checklistLayout.setVisibility(View.VISIBLE);
        }

        // Without a checklist both texts are cleared so a recycled row keeps no earlier values.
        if (null == checklist) {
            checklistIcon.setEnabled(false);
            if (null != checklistName) {
                checklistName.setText("");
            }
            if (null != checklistCount) {
                checklistCount.setText("");
            }
        } else {
            checklistIcon.setEnabled(true);
            if (item != null) {
                if (checklistName != null) {
                    checklistName.setText(item.getLastChecklist().getName());
                }
                if (checklistCount != null) {
                    checklistCount.setText(item.getTotalCompletedActions() + "/" + item.getTotalActions());
                }
            }
        }
        // an existing checklist keeps the layout enabled
        checklistLayout.setEnabled(checklist != null || isEditable());
    }

    /**
     * Shows the attachment row only for a positive count, e.g. 3 shows "3"; zero or negative hides
     * it but still writes the number.
     */
    public void setAttachmentCount(int count) {
        if (count > 0) {
            if (attachmentLayout != null) {
                attachmentLayout.setVisibility(View.VISIBLE);
            }
            if (attachmentCount != null) {
                attachmentCount.setText(String.valueOf(count));
            }
        } else {
            if (attachmentLayout != null) {
                attachmentLayout.setVisibility(View.GONE);
            }
            if (attachmentCount != null) {
                attachmentCount.setText(String.valueOf(count));
            }
        }

    }

    /**
     * Stores the flag, pushes it into the title and description editors and rewires listeners
     * through updateEditState.
     */
    public void setEditable(boolean flag) {
        this.enabled = flag;
        if (titleText != null) {
            titleText.setEnabled(isEditable());
        }
        if (descriptionEdit != null) {
            // set enable state
            descriptionEdit.setEnabled(isEditable());
        }
        updateEditState();
    }

    /**
     * Stores the flag without touching any view; it shows after the next refreshTodo or
     * updateEditState.
     */
    public void setEditableFlag(boolean flag) {
        this.enabled = flag;
    }

    private void initTodoLayout(View itemView) {
        initViews(itemView);

        // The to-do block starts hidden; refreshTodo shows it only for flow to-dos.
        todoLayout = (LinearLayout) itemView.findViewById(R.id.layout_flow_todo);
        if (todoLayout != null) {
            todoLayout.setOnLongClickListener(new View.OnLongClickListener() {
                // Returning true consumes the long press on the to-do block.
                @Override
                public boolean onLongClick(View v) {
                    // just eat the long click
                    return true;
                }
            });

            todoLayout.setVisibility(View.GONE);
        }
    }

    private void refreshTodo() {
        if (FeatureFlags.getInstance().isEnabled(R.bool.enable_todo_option) && todoEnabled && item != null) {

            setCompleted(item.isCompleted());

            setTodoLayoutVisible(item.isFlowTodo());
            // call on complete, as it will also modify the UI of other views
            setPriority(item.isMarked());
            // setPriority runs after setCompleted and overwrites the priority row's enabled state,
            // so after a refresh it follows isEditable rather than the completed flag.
            setDueDate(item.getDueDate());
            setAssignee(item.getAssignee());
            setRemindTime(item.getMyReminderTime());
            // show the original title
            setTitle(item.getName());
            refreshChecklist();
            // The attachment count is the size of the flow's item list.
            setAttachmentCount(item.getItems().size());
            setDescription(item.getNote());
            // Runs last so listeners and enabled states match the freshly bound values.
            updateEditState();
        }
    }

    protected void initViews(View itemView) {
        completedCheckBox = (CheckBox) itemView.findViewById(R.id.chk_task_completed);
        if (completedCheckBox != null) {
            // Starts non-clickable; setCompleted makes it clickable once a completion state is
            // bound.
            completedCheckBox.setClickable(false);
        }

        // owner info
        ownerInfoLayout = (LinearLayout) itemView.findViewById(R.id.layout_todo_owner_info);
        actorNameText = (TextView) itemView.findViewById(R.id.tv_todo_actor_name);
        dateTimeText = (TextView) itemView.findViewById(R.id.tv_todo_date_time);
        // description
        descriptionLayout = (RelativeLayout) this.itemView.findViewById(R.id.layout_description);
        descriptionIcon = (BrandingStateImageView) itemView.findViewById(R.id.iv_des_icon);
        descriptionEdit = (EditText) this.itemView.findViewById(R.id.ed_todo_des);
        descriptionText = (ExpandableTextView) this.itemView.findViewById(R.id.tv_todo_des);
        if (descriptionText != null) {
            descriptionText.setLongClickable(false);
            // Both expand and collapse set expanding, so either toggle suppresses the next
            // description click.
            descriptionText.setExpandListener(new ExpandableTextView.ExpandListener() {
                @Override
                public void onExpand(ExpandableTextView view) {
                    expanding = true;
                }

                @Override
                public void onCollapse(ExpandableTextView view) {
                    expanding = true;
                }
            });
        }
        if (descriptionLayout != null) {
            descriptionLayout.setVisibility(View.VISIBLE);
        }
        if (descriptionText != null) {
            descriptionText.setVisibility(View.VISIBLE);
            descriptionText.setOnClickListener(this);
        }
        if (descriptionEdit != null) {
            descriptionEdit.setVisibility(View.GONE);
            // On focus loss the editor text is compared with the stored note (from a BinderTodo
            // entity, else from item); a change is reported and the editor stays visible, while
            // unchanged text, e.g. "a" against "a", swaps back to the read-only text view.
            descriptionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        String newDescription = descriptionEdit.getText().toString();
                        String oldDescription = null;
                        if (entity != null && entity instanceof BinderTodo) {
                            oldDescription = ((BinderTodo) entity).getNote();
                        } else {
                            if (item != null) {
                                oldDescription = item.getNote();
                            }
                        }

                        // set the description if contents changed
                        if (!TextUtils.equals(newDescription, oldDescription)) {
                            if (listener != null) {
                                listener.onUpdateTodoDes(newDescription);
                            }
                        } else {
                            if (descriptionText != null) {
                                descriptionText.setVisibility(View.VISIBLE);
                            }
                            if (descriptionEdit != null) {
                                descriptionEdit.setVisibility(View.GONE);
                            }
                        }
                    }

                    // Shares the titleFocused flag with the title editor.
                    if (hasFocus) {
                        titleFocused = true;
                    } else {
                        titleFocused = false;
                    }
                    if (hasFocus && activity != null) {
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    }
                }
            });
        }

        titleText = (AutoMentionedTextView) itemView.findViewById(R.id.tv_todo_title);
        if (titleText != null) {
            // updateEditState() clears this listener when the holder is not editable and
            // installs it again when the holder is editable.
            titleText.setOnFocusChangeListener(titleFocusListener = new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus && activity != null) {
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    }
                    // Keyboard mode is switched before the title is validated or saved.
                    onTitleFocusChanged(v, hasFocus);
                }
            });
        }

        priorityLayout = itemView.findViewById(R.id.layout_priority);
        priorityIcon = (BrandingStateImageView) itemView.findViewById(R.id.iv_priority_icon);
        priorityText = (TextView) itemView.findViewById(R.id.tv_priority);
        dueDateLayout = itemView.findViewById(R.id.layout_due_date);
        dueDateIcon = (BrandingStateImageView) itemView.findViewById(R.id.iv_due_date_icon);
        dueDateText = (TextView) itemView.findViewById(R.id.tv_due_date);
        assignLayout = itemView.findViewById(R.id.layout_assign);
        assigneeIcon = (BrandingStateImageView) itemView.findViewById(R.id.iv_assignee_icon);
        assignAvatar = (MXAvatarImageView) itemView.findViewById(R.id.iv_assign_avatar);
        assignNameText = (TextView) itemView.findViewById(R.id.tv_assign_name);
        remindLayout = itemView.findViewById(R.id.layout_remind_me);
        remindIcon = (BrandingStateImageView) itemView.findViewById(R.id.iv_remind_icon);
        remindText = (TextView) itemView.findViewById(R.id.tv_remind);
        checklistLayout = (ViewGroup) itemView.findViewById(R.id.layout_add_checklist);
        checklistIcon = (BrandingStateImageView) itemView.findViewById(R.id.iv_checklist_icon);
        checklistName = (TextView) itemView.findViewById(R.id.tv_checklist_name);
        checklistCount = (TextView) itemView.findViewById(R.id.tv_checklist_count);
        attachmentLayout = (ViewGroup) itemView.findViewById(R.id.layout_attachment);
        attachmentCount = (TextView) itemView.findViewById(R.id.tv_attachment_count);
    }

    /**
     * Returns early when the layout has no checkbox; the remaining views are then dereferenced
     * without null checks, so layouts with a checkbox must contain them all.
     */
    public void updateEditState() {
        if (completedCheckBox == null) {
            return;
        }

        if (readOnly) {
            completedCheckBox.setEnabled(false);
        } else {
            // The checkbox follows enabled directly, while the other controls follow isEditable,
            // which subclasses can override.
            completedCheckBox.setEnabled(true && enabled);

            // Attachments and checklist stay clickable even when not editable, since viewing them
            // needs no edit rights.
            attachmentLayout.setOnClickListener(this);

            if (enabled) {
                completedCheckBox.setOnClickListener(this);
            } else {
                completedCheckBox.setOnClickListener(null);
            }

            checklistLayout.setOnClickListener(this);

            // Priority, due date, assignee and reminder rows and the two text editors are wired
            // only while editable; otherwise their listeners are removed so taps and focus changes
            // do nothing.
            if (isEditable()) {
                dueDateLayout.setOnClickListener(this);
                priorityLayout.setOnClickListener(this);
                assignLayout.setOnClickListener(this);
                remindLayout.setOnClickListener(this);

                titleText.setEnabled(true);
                titleText.setOnFocusChangeListener(titleFocusListener);

                descriptionEdit.setEnabled(true);

                descriptionText.setEnabled(true);
            } else {
                dueDateLayout.setOnClickListener(null);
                priorityLayout.setOnClickListener(null);
                assignLayout.setOnClickListener(null);
                remindLayout.setOnClickListener(null);

                titleText.setEnabled(false);
                titleText.setOnFocusChangeListener(null);

                descriptionEdit.setEnabled(false);

                descriptionText.setEnabled(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The binder name is handled first, before the flow check, so it works for any item.
        int id = v.getId();
        if (id == R.id.tv_binder_name) {
            if (listener != null) {
                listener.onBinderNameClick(v);
            }
            return;
        }

        // Other clicks go on only when item is null or is a flow to-do.
        if (!(item == null || item.isFlowTodo())) {
            return;
        }

        if (id == R.id.chk_task_completed) {
            if (listener != null) {
                // CheckBox toggles before its click listener runs, so isChecked is the new state.
                listener.onCompleteTodo(completedCheckBox.isChecked());
            }
        } else if (id == R.id.layout_priority) {
            if (listener != null) {
                listener.onSetPriority();
            }
        } else if (id == R.id.layout_assign) {
            if (listener != null) {
                listener.onAssignClick();
            }
        } else if (id == R.id.layout_remind_me) {
            if (listener != null) {
                listener.onRemindClick();
            }
        } else if (id == R.id.layout_due_date) {
            if (listener != null) {
                listener.onDueDateClick();
            }
        } else if (id == R.id.layout_add_checklist) {
            if (listener != null) {
                listener.onChecklistClick();
            }
        } else if (id == R.id.layout_attachment) {
            if (listener != null) {
                listener.openAttachments();
            }
        } else if (id == R.id.tv_todo_des) {
            // Swallows the click that only expanded or collapsed the description.
            if (expanding) {
                expanding = false;
                return;
            }
            if (descriptionText != null) {
                descriptionText.setVisibility(View.GONE);
            }

            // Switches to edit mode: shows the editor, focuses it, puts the cursor at the end and
            // opens the keyboard.
            if (descriptionEdit != null) {
                descriptionEdit.setVisibility(View.VISIBLE);
                descriptionEdit.requestFocus();
                descriptionEdit.setSelection(descriptionEdit.getText().length());

                AppUtils.showKeyboard(descriptionEdit.getContext(), descriptionEdit);
            }
        }
    }

    /**
     * Null or empty text shows as blank in both views; the icon is lit only when there is text.
     */
    public void setDescription(String description) {
        if (descriptionText != null) {
            descriptionText.setText(TextUtils.isEmpty(description) ? "" : description);
            descriptionText.setEnabled(isEditable());
        }

        if (descriptionEdit != null) {
            descriptionEdit.setText(TextUtils.isEmpty(description) ? "" : description);
            descriptionEdit.setEnabled(isEditable());
        }

        if (descriptionIcon != null) {
            descriptionIcon.setEnabled(!TextUtils.isEmpty(description));
        }
    }

    /**
     * Sets or clears only the strike-through bit, keeping the title's other paint flags.
     */
    public void setCompleted(boolean completed) {
        if (completedCheckBox != null) {
            completedCheckBox.setVisibility(View.VISIBLE);
            completedCheckBox.setChecked(completed);
            completedCheckBox.setClickable(true);
        }

        if (titleText != null) {
            if (completed) {
                titleText.setPaintFlags(titleText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                titleText.setPaintFlags(titleText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }

        if (priorityLayout != null) {
            // refreshTodo calls setPriority after this, which replaces this enabled state.
            priorityLayout.setEnabled(!completed);
        }
    }

    protected void setTodoLayoutVisible(boolean isVisable) {
        if (isVisable) {
            if (todoLayout != null) {
                todoLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (todoLayout != null) {
                todoLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Non-important flows clear the label and dim the icon; the row's enabled state follows
     * isEditable either way.
     */
    protected void setPriority(boolean important) {
        if (important) {
            priorityIcon.setEnabled(true);
            priorityText.setText(context.getResources().getString(R.string.Important));
        } else {
            priorityIcon.setEnabled(false);
            priorityText.setText("");
        }
        priorityLayout.setEnabled(isEditable());
    }

    /**
     * A timestamp of zero or less means no due date; otherwise the text turns the danger colour
     * when the date is today or already past.
     */
    public void setDueDate(long timestamp) {
        if (timestamp > 0) {
            dueDateIcon.setEnabled(true);
            dueDateText.setText(context.getString(R.string.due_x, AppUtils.formatDate(timestamp)));
            // display in red if the due date is today or already past
            if (DateUtils.isToday(timestamp) || TimeUtils.isPast(timestamp)) {
                dueDateText.setTextColor(context.getResources().getColor(R.color.mxColorDanger));
            } else {
                dueDateText.setTextColor(context.getResources().getColor(R.color.flow_text_color_1));
            }
        } else {
            dueDateIcon.setEnabled(false);
            dueDateText.setText("");
        }
        dueDateLayout.setEnabled(isEditable());
    }

    /**
     * With an assignee the avatar replaces the icon, which goes INVISIBLE and keeps its space;
     * teams get a fixed team avatar and name, members their picture, initials and an "assigned to"
     * label.
     */
    protected void setAssignee(BoardMember boardMember) {
        if (boardMember != null) {
            assigneeIcon.setEnabled(true);
            assigneeIcon.setVisibility(View.INVISIBLE);
            assignAvatar.setVisibility(View.VISIBLE);
            if (boardMember != null && boardMember.isTeam()) {
                assignAvatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
                assignNameText.setText(boardMember.getTeamName());
            } else {
                String imgUrl = boardMember != null ? boardMember.getPicture() : null;
                assignAvatar.setAvatar(imgUrl, NameUtils.getInitials(boardMember));
                assignNameText.setText(SdkDelegate.getFormattedString(R.string.Assigned_to_, boardMember.getFullName()));
            }
        } else {
            // No assignee clears the avatar and name and shows the dimmed icon again.
            assigneeIcon.setEnabled(false);
            assigneeIcon.setVisibility(View.VISIBLE);
            assignNameText.setText("");
            assignAvatar.setAvatarPictureResource(0);
            assignAvatar.setVisibility(View.GONE);
        }
        assignLayout.setEnabled(isEditable());

    }

    /**
     * Any non-zero timestamp, negatives included, counts as a reminder and is shown formatted.
     */
    public void setRemindTime(long timestamp) {
        if (timestamp != 0) {
            remindIcon.setEnabled(true);
            remindText.setText(context.getString(R.string.remind_me_on, AppUtils.formatTimestamp(timestamp)));
        } else {
            remindIcon.setEnabled(false);
            remindText.setText("");
        }
        remindLayout.setEnabled(isEditable());
    }

    /**
     * An empty title leaves the current text in place, so text being edited is not wiped.
     */
    protected void setTitle(String title) {
        if (titleText != null) {
            if (!TextUtils.isEmpty(title))
                titleText.setText(title);
            titleText.setEnabled(isEditable());
        }
    }

    /**
     * Baseline the edited title is compared against; subclasses can override it.
     */
    protected String getOriginalText() {
        return item.getName();
    }

    /**
     * On focus loss with a live Activity, an empty title raises a required-title alert and returns
     * early, skipping the focus-flag update; non-empty text either creates a to-do (item not yet a
     * flow to-do) or renames it when it differs from getOriginalText. item must be set here.
     */
    protected void onTitleFocusChanged(final View v, boolean hasFocus) {
        if (!hasFocus && !((Activity) context).isFinishing()) {
            final String editedText = titleText.getText().toString();
            // validate the title
            if (TextUtils.isEmpty(editedText)) {
                // Posted to the current thread's looper so the alert opens after this focus change
                // has finished.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (titleWarningPending) {
                            MXAlertDialog.showAlert(v.getContext(), SdkDelegate.getString(R.string.To_Do_title_is_required), R.string.OK, new MXAlertDialog.DialogCallback() {
                                @Override
                                public void doPostExecute() {
                                    // Refocusing the title after the alert sends the user back to
                                    // fill it in.
                                    titleText.requestFocus();
                                    AppUtils.showKeyboard(v.getContext(), v);
                                }
                            });
                        }
                        titleWarningPending = true;
                    }
                });
                return;
            } else {
                if (!item.isFlowTodo()) {
                    // callback to let the user add a todo with this title
                    if (listener != null) {
                        listener.onTitleCreated(editedText);
                    }
                } else {
                    if (!TextUtils.equals(editedText, getOriginalText())) {
                        // callback to let user change current todo's title
                        if (listener != null) {
                            listener.onUpdateTodoName(editedText);
                        }
                    }
                }
            }
        }
        if (hasFocus) {
            titleFocused = true;
        } else {
            titleFocused = false;
        }

        titleWarningPending = true;
    }

    /**
     * Installs the adapter on the title view and passes each mention query the title view reports
     * to the adapter's setFilterText.
     */
    public void setMentionAdapter(ParticipantListAdapter adaper) {
        mentionAdapter = adaper;
        if (titleText != null) {
            titleText.setAdapter(mentionAdapter);
            titleText.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
                @Override
                public void onAutoMentioned(CharSequence filter) {
                    if (mentionAdapter != null) {
                        mentionAdapter.setFilterText(filter.toString());
                    }
                }
            });
        }

    }

    /**
     * Stored for the soft-input mode change in the focus listeners; may stay null, which skips
     * that change.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
