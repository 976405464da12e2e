package com.belrazo.binder.ui.flow.filedetail;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.flow.TodoItemViewHolder;
import com.belrazo.binder.ui.util.BinderItemUtils;
import com.belrazo.sdk.R;

/**
 * The header of a page's flow: the page's thumbnail, name, creator and time, and the switch that
 * makes the flow a to-do. A tap on the page goes to the listener.
 */
public class FileDetailView extends TodoItemViewHolder<BinderPage> implements View.OnClickListener {

    /**
     * Told of the taps on the page and of the to-do switch.
     */
    public interface FileDetailListener {
        void onPageClick(View view, BinderFlow item, BinderPage page);

        void onTodoChecked(CompoundButton buttonView, boolean isChecked);
    }

    private FileDetailListener detailListener;

    private final ImageView picView;
    private final TextView titleView;
    private final TextView fileInfoView;
    private final ViewGroup fileInfoLayout;
    private final BrandingSwitch todoSwitch;
    private final RelativeLayout todoOptionLayout;
    private final TextView todoTitleView;
    private boolean tabletLayout;
    private boolean todoOptionsHidden;

    public FileDetailView(Context context, View itemView, TodoItemListener todoItemListener,
                          View.OnClickListener typingListener) {
        this(context, itemView, todoItemListener, typingListener, false);
    }

    public FileDetailView(Context context, View itemView, TodoItemListener todoItemListener,
                          View.OnClickListener typingListener, boolean titleWarningPending) {
        super(context, itemView, todoItemListener, titleWarningPending, !titleWarningPending);
        fileInfoLayout = (ViewGroup) itemView.findViewById(R.id.layout_file_info);
        picView = (ImageView) itemView.findViewById(R.id.iv_pic_src);
        picView.setOnClickListener(this);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        fileInfoView = (TextView) itemView.findViewById(R.id.tv_file_info);
        todoSwitch = (BrandingSwitch) itemView.findViewById(R.id.btn_todo_switch);
        todoOptionLayout = (RelativeLayout) itemView.findViewById(R.id.layout_todo_option);
        todoTitleView = (TextView) itemView.findViewById(R.id.switch_todo_title);
        if (todoSwitch != null) {
            todoSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A touch on the switch means the user chose; the title warning is dropped.
                    FileDetailView.this.titleWarningPending = false;
                    return false;
                }
            });
            todoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (detailListener != null) {
                        detailListener.onTodoChecked(buttonView, isChecked);
                    }
                    updateTodoTitle(isChecked);
                }
            });
            updateTodoTitle(todoSwitch.isChecked());
        }
        refreshTodo();
    }

    private void updateTodoTitle(boolean checked) {
        if (todoTitleView != null) {
            todoTitleView.setTextColor(SdkDelegate.getColor(checked ?
                    R.color.flow_todo_title_enable : R.color.flow_todo_title_disable));
        }
    }

    public void setListener(FileDetailListener listener) {
        this.detailListener = listener;
    }

    /**
     * On a tablet the page shows beside the flow, so its thumbnail is left out.
     */
    public void setTabletLayout(boolean tabletLayout) {
        this.tabletLayout = tabletLayout;
    }

    @Override
    public void bind(int position) {
        // While the title is being edited the header is not redrawn.
        if (titleFocused && position == 0) {
            return;
        }
        super.bind(position);
        BinderPage page = entity;
        if (page == null) {
            return;
        }
        fileInfoLayout.setVisibility(View.VISIBLE);
        picView.setVisibility(tabletLayout ? View.GONE : View.VISIBLE);
        if (!tabletLayout) {
            BinderItemUtils.loadThumbnail(page, picView);
        }
        titleView.setText(BinderItemUtils.getDisplayName(page));
        fileInfoView.setText(page.getFile() != null ? BinderItemUtils.getDisplayName(page.getFile()) : "");
        bindNameAndTime(page.getCreator(), page.getCreatedTime());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_pic_src) {
            if (detailListener != null) {
                detailListener.onPageClick(v, item, entity);
            }
        } else {
            super.onClick(v);
        }
    }

    public void setTodoChecked(boolean checked) {
        if (todoSwitch != null) {
            todoSwitch.setChecked(checked);
        }
    }

    /**
     * Hides the to-do switch for good, for a flow that can't be a to-do.
     */
    public void hideTodoOptions() {
        todoOptionsHidden = true;
        refreshTodo();
    }

    @Override
    public void setEditable(boolean editable) {
        super.setEditable(editable);
        refreshTodo();
    }

    public void refreshTodo() {
        if (todoOptionLayout != null) {
            todoOptionLayout.setVisibility(!todoOptionsHidden && enabled && FeatureFlags.getInstance()
                    .isEnabled(R.bool.enable_todo_option) ? View.VISIBLE : View.GONE);
        }
    }
}
