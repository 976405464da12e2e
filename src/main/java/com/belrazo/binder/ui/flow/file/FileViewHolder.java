/*
 * Renders a BinderFile flow item as a list row: a file-type icon, the display name, a type label,
 * and the creator and creation time. A to-do switch appears only when file info is shown, the
 * holder is enabled and a feature flag is on. Taps on the icon or the row go to
 * FileActionListener.onFileClick. Switch changes go to onTodoChecked and recolour the switch
 * title. setShowFileInfo changes bind right away, but the to-do option only follows it on the next
 * refreshTodo or setEditable call.
 */
package com.belrazo.binder.ui.flow.file;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.api.FileHelper;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.flow.TodoItemViewHolder;
import com.belrazo.binder.ui.util.BinderItemUtils;
import com.belrazo.binder.ui.util.FileDisplayUtils;
import com.belrazo.isdk.util.StringUtils;
import com.belrazo.sdk.R;

public class FileViewHolder extends TodoItemViewHolder<BinderFile> implements View.OnClickListener {

    /**
     * May be null; every use checks it, so clicks and switch changes are then dropped.
     */
    private FileActionListener actionListener;

    private ImageView picView;
    private ImageView playButton;
    private TextView titleView;
    private TextView fileInfoView;
    private ViewGroup fileInfoLayout;
    private RelativeLayout picContainer;

    /**
     * Starts true. bind reads it to fill or hide the info layout, and refreshTodo reads it to
     * decide whether the to-do option is shown.
     */
    private boolean showFileInfo = true;

    private BrandingSwitch todoSwitch;
    private RelativeLayout todoOptionLayout;
    private TextView todoTitleView;
    private View lineLayout;

    public FileViewHolder(Context context, View itemView, TodoItemListener todoItemListener,
                          View.OnClickListener typingListener) {
        // Delegates with titleWarningPending set to false.
        this(context, itemView, todoItemListener, typingListener, false);
    }

    public FileViewHolder(Context context, View itemView, TodoItemListener todoItemListener,
                          View.OnClickListener typingListener, boolean titleWarningPending) {
        super(context, itemView, todoItemListener, titleWarningPending, !titleWarningPending);

        fileInfoLayout = (ViewGroup) itemView.findViewById(R.id.layout_file_info);
        picView = (ImageView) itemView.findViewById(R.id.iv_pic_src);
        picView.setOnClickListener(this);
        // Kept hidden until bindThumbnail shows it during bind.
        picView.setVisibility(View.GONE);

        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        playButton = (ImageView) itemView.findViewById(R.id.iv_play_btn);
        playButton.setOnClickListener(this);
        picContainer = (RelativeLayout)itemView.findViewById(R.id.l_pic_container);
        fileInfoView = (TextView) itemView.findViewById(R.id.tv_file_info);

        todoSwitch = (BrandingSwitch) itemView.findViewById(R.id.btn_todo_switch);
        todoOptionLayout = (RelativeLayout) itemView.findViewById(R.id.layout_todo_option);
        // Runs while showFileInfo still has its default of true, because setShowFileInfo cannot
        // have been called yet.
        refreshTodo();
        todoTitleView = (TextView) itemView.findViewById(R.id.switch_todo_title);
        if (todoSwitch != null) {
            if (todoTitleView != null) {
                // Sets the first colour from the switch's current state, because the change
                // listener only fires on later changes.
                todoTitleView.setTextColor(SdkDelegate.getColor(todoSwitch.isChecked() ?
                        R.color.flow_todo_title_enable : R.color.flow_todo_title_disable)
                );
            }
            // Touching the switch clears the base class's titleWarningPending flag. Returning
            // false leaves the touch unconsumed, so the switch still toggles normally.
            todoSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    FileViewHolder.this.titleWarningPending = false;
                    return false;
                }
            });
            todoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // CompoundButton fires this for programmatic changes too, such as
                    // setTodoChecked, so the listener hears those as well.
                    if (actionListener != null) {
                        actionListener.onTodoChecked(buttonView, isChecked);
                    }
                    if (todoTitleView != null) {
                        todoTitleView.setTextColor(SdkDelegate.getColor(isChecked ?
                                R.color.flow_todo_title_enable : R.color.flow_todo_title_disable)
                        );
                    }
                }
            });
        }

        this.lineLayout = itemView.findViewById(R.id.line_layout);
    }

    public void setShowFileInfo(boolean showFileInfo) {
        this.showFileInfo = showFileInfo;
    }

    @Override
    public void bind(int position) {
        // While the title is focused on the first row, the whole rebind is skipped, including
        // super.bind, and the row's views stay as they are.
        if (titleFocused && position == 0) {
            return;
        }
        super.bind(position);

        if (showFileInfo) {
            if (fileInfoLayout != null) {
                fileInfoLayout.setVisibility(View.VISIBLE);
            }
            bindThumbnail(false);
            BinderFile file = entity;
            String name = BinderItemUtils.getDisplayName(file);
            long timestamp = file.getCreatedTime();
            Member creator = null;

            // The creator is taken from the first page. If there is no first page or it has no
            // creator, it comes from the original resource. It stays null if neither is available.
            BinderPage page = file.getFirstPage();
            if (page != null) {
                creator = page.getCreator();
            }
            if (creator == null) {
                // Fall back to the creator of the original resource.
                Attachment originRes = file.getOriginalResource();
                if (originRes != null) {
                    creator = originRes.getResource();
                }
            } // creator
            titleView.setText(name);
            // The type label upper-cases the display name: "pdf" becomes "PDF" inside the x_file
            // string. A null or empty name shows the Unknown string, and the label is visible in
            // both cases.
            String displayName = FileDisplayUtils.getFileDisplayName(entity);
            if (!StringUtils.isNullOrEmpty(displayName)) {
                fileInfoView.setVisibility(View.VISIBLE);
                fileInfoView.setText(context.getString(R.string.x_file, displayName.toUpperCase()));
            } else {
                fileInfoView.setVisibility(View.VISIBLE);
                fileInfoView.setText(context.getString(R.string.Unknown));
            }
            bindNameAndTime(creator, timestamp);
        } else {
            if (fileInfoLayout != null) {
                fileInfoLayout.setVisibility(View.GONE);
            }
        }
    } // bind

    @Override
    public void onItemClick(View itemView, int position) {
        if (actionListener != null) {
            actionListener.onFileClick(itemView, item, entity);
        }
    }

    /**
     * Always shows the generic file-type icon rather than a picture. It hides the play button,
     * resets the image tag to an empty string and removes the container background. A null entity
     * leaves all of these untouched.
     */
    private void bindThumbnail(boolean updateGlideCode) {
        BinderFile file = entity;
        if (file == null) {
            return;
        }

        BinderPage page = file.getFirstPage();

        if (picView != null) {
            picView.setVisibility(View.VISIBLE);
        }
        if (playButton != null) {
            playButton.setVisibility(View.GONE);
        }
        if (file != null) {
            picView.setImageResource(FileHelper.getFileTypeIcon(file, false));
        } else {
            picView.setImageResource(R.drawable.file_type_default);
        }
        picView.setTag(R.id.glide_image_view_tag, "");
        if (picContainer != null) {
            picContainer.setBackgroundDrawable(null);
        }
    }

    @Override
    public void onClick(View v) {
        // The play button carries its page and target image view as tags. Only a GIF page loads
        // its thumbnail into that view and hides the button. Ids other than the play button and
        // the icon go to the base class.
        int id = v.getId();
        if (id == R.id.iv_play_btn) {
            BinderPage page = (BinderPage) v.getTag(R.id.tag_key_1);
            ImageView imageView = (ImageView) v.getTag(R.id.tag_key_2);

            if (page != null && page.isGif()) {
                BinderItemUtils.loadThumbnail(page, imageView);
                v.setVisibility(View.GONE);
            }
        } else if (id == R.id.iv_pic_src) {
            if (actionListener != null) {
                actionListener.onFileClick(v, item, entity);
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected boolean isEditable() {
        // Editable only when the holder is enabled and its item is present and not completed.
        return enabled && item != null && !item.isCompleted();
    }

    public void setActionListener(FileActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Always hides the to-do option and shows the divider line, whatever the flags are.
     */
    protected void refreshChecklist() {
        if (todoOptionLayout != null) {
            todoOptionLayout.setVisibility(View.GONE);
        }

        if (lineLayout != null)
            lineLayout.setVisibility(View.VISIBLE);
    }

    protected void setTodoChecked(boolean checked) {
        if (todoSwitch != null) {
            todoSwitch.setChecked(checked);
        }
    }

    @Override
    public void setEditable(boolean editable) {
        super.setEditable(editable);
        // Re-evaluated after the base class has applied the change, so the to-do option follows
        // the new editable state.
        refreshTodo();
    }

    public void refreshTodo() {
        if (todoOptionLayout != null) {
            // Visible only when all three hold: file info is shown, the holder is enabled, and the
            // to-do feature flag is on. Otherwise it is gone.
            todoOptionLayout.setVisibility(showFileInfo && enabled && FeatureFlags.getInstance()
                    .isEnabled(R.bool.enable_todo_option) ?
                    View.VISIBLE : View.GONE);
        }
    }

    /**
     * Callbacks for file taps, from the icon or the whole row, and for changes of the to-do
     * switch.
     */
    public interface FileActionListener {
        void onFileClick(View view, BinderFlow item, BinderFile entity);

        void onTodoChecked(CompoundButton buttonView, boolean isChecked);
    }
}
