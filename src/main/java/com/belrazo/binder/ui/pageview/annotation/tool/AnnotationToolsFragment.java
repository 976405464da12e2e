/*
 * Lets the user pick which annotation tools are enabled, shown as a list of rows that each have a
 * switch. onCreate reads an optional bitmask from the arguments and creates the presenter.
 * onViewCreated builds the adapter and attaches the view, which makes the presenter load the tools
 * and call showTools, where the mask drops disallowed types before they reach the adapter. Tapping
 * a row flips the tool's enabled flag in memory only. Tapping the Done text button passes the
 * enabled tools to the presenter for saving and finishes the activity.
 */
package com.belrazo.binder.ui.pageview.annotation.tool;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseSupportFragment;
import com.belrazo.binder.ui.common.ItemListAdapter;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A fragment for select annotation tools.
 */
public class AnnotationToolsFragment extends BaseSupportFragment
        implements View.OnClickListener, ActionBarProvider, AnnotationToolView {
    /**
     * Bitmask of allowed tool types read from the arguments. -1 means no filtering and 0 means no
     * tools; otherwise type t is allowed when bit t+1 is set.
     */
    private int toolMask = -1;
    protected ToolAdapter adapter;
    private AnnotationToolPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getArguments() must be non-null here, so the fragment expects to be created with an
        // arguments bundle.
        if (args.containsKey("extra_annotation_config")) {
            toolMask = args.getInt("extra_annotation_config", -1);
        }

        // The presenter gets its context in onCreate, before onViewCreated calls attachView.
        // attachView loads from the store that attachData creates.
        presenter = new AnnotationToolPresenterImpl();
        presenter.attachData(getContext());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the Done text button shown by getActionBarConfig triggers saving.
        if (id == R.id.btn_right_text) {
            saveSelectedTools();
        }
    }

    /**
     * Collects the tools whose switches are on, in adapter order, so the store writes only enabled
     * types. Saving happens before the activity is closed, so the choice is committed before the
     * screen goes away.
     */
    private void saveSelectedTools() {
        List<AnnotationTool> selectedTools = new ArrayList<>();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            AnnotationTool tool = adapter.getItem(i);
            if (tool != null && tool.isEnabled()) {
                selectedTools.add(tool);
            }
        }

        if (presenter != null) {
            presenter.saveTools(selectedTools);
        }

        NavigationUtils.finishActivity(getActivity());
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean floating) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Annotation_Tools);
                actionBarView.showRightButton();
                actionBarView.showRightTextButton(R.string.Done);
            }

        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
             @Nullable ViewGroup container,
             @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_tools, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        createAdapter();
        // The adapter is created and set before attachView, because showTools ignores the call
        // while the adapter is null.
        getListView().setAdapter(adapter);

        // bind presenter
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Drops the presenter's reference to this view once the view hierarchy is destroyed.
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // Clearing the field makes later null checks, such as the one in saveSelectedTools,
            // skip the presenter.
            presenter.release();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void showTools(List<AnnotationTool> tools) {
        if (adapter == null) {
            return;
        }

        // filterByMask removes entries from the passed list itself, so its return value is not
        // needed; a null or emptied list adds nothing.
        filterByMask(tools);
        if (tools != null && !tools.isEmpty()) {
            adapter.addAll(tools);
        }
    }

    @Override
    public void onListItemClick(ListView l, View view, int position, long id) {
        if (adapter != null) {
            AnnotationTool tool = adapter.getItem(position);
            if (tool != null) {
                boolean enabled = tool.isEnabled();
                tool.setEnabled(!enabled);

                adapter.notifyDataSetChanged();
            }
        }
    }

    protected void createAdapter() {
        adapter = new ToolAdapter(getActivity());
    }

    /**
     * Remove tools that doesn't meet configuration
     */
    private List<AnnotationTool> filterByMask(List<AnnotationTool> tools) {
        List<AnnotationTool> result = tools;
        // A null or empty list, or the -1 mask, returns the list unchanged.
        if (tools == null || tools.isEmpty() || toolMask == -1) {
            return result;
        }

        // A zero mask allows no type, so the whole list is cleared in place.
        if (toolMask == 0) {
            tools.clear();
            return null;
        }

        // by bitmask
        Iterator<AnnotationTool> iterator = tools.iterator();
        while (iterator.hasNext()) {
            AnnotationTool tool = iterator.next();
            for (int mask = 1; mask < 12; mask++) {
                // Keeps the tool only if bit type+1 is set. For example, with toolMask 10 (binary
                // 1010), type 0 tests 1<<1=2 and stays, type 1 tests 1<<2=4 and is removed, and
                // type 2 tests 1<<3=8 and stays.
                int result_ = toolMask & 1 << (tool.getType() + 1);
                if (result_ == 0) {
                    iterator.remove();
                    break;
                }
            }
        }

        return result;
    }

    /**
     * AnnotationTool Adapter
     */
    private static class ToolAdapter extends ItemListAdapter<AnnotationTool> {
        public ToolAdapter(Context context) {
            super(context);
        }

        /**
         * Row ids are tool types, so each id names a kind of tool rather than a position.
         */
        @Override
        public long getItemId(int position) {
            AnnotationTool tool = super.getItem(position);
            return tool.getType();
        }

        @Override
        protected void bindView(View v, Context context, int pos) {
            // Relies on newView having stored a ToolViewHolder as the row's tag.
            ToolViewHolder holder = (ToolViewHolder) v.getTag();
            holder.bind(super.getItem(pos));
        }

        @Override
        protected View newView(Context context, int pos, ViewGroup parent, int type) {
            // Inflated without a parent. The holder is attached as the tag so bindView can reach
            // the child views without looking them up again.
            View view = LayoutInflater.from(context).inflate(R.layout.row_app, null);
            ToolViewHolder holder = new ToolViewHolder(view);
            view.setTag(holder);

            return view;
        }


        private static class ToolViewHolder {
            public ImageView icon;
            public TextView label;
            public SwitchCompat toggle;

            public ToolViewHolder(View view) {
                icon = (ImageView) view.findViewById(R.id.icon);
                label = (TextView) view.findViewById(R.id.text);
                toggle = (SwitchCompat) view.findViewById(R.id.switch_app_state);
            }

            public void bind(AnnotationTool tool) {
                // Maps each tool type from 0 to 10 to its icon and label; any other type gets
                // resource id 0 for both.
                switch (tool.getType()) {
                    case 0:
                        icon.setImageResource(R.drawable.annotation_pen);
                        label.setText(R.string.Pen);
                        break;
                    case 7:
                        icon.setImageResource(R.drawable.annotation_image);
                        label.setText(R.string.Image);
                        break;
                    case 5:
                        icon.setImageResource(R.drawable.annotation_highlight);
                        label.setText(R.string.Highlight_Pen);
                        break;
                    case 6:
                        icon.setImageResource(R.drawable.annotation_text_speech_bubble);
                        label.setText(R.string.Speech_Bubbles);
                        break;
                    case 3:
                        icon.setImageResource(R.drawable.annotation_arrow);
                        label.setText(R.string.Arrow);
                        break;
                    case 9:
                        icon.setImageResource(R.drawable.annotation_line);
                        label.setText(R.string.Line);
                        break;
                    case 2:
                        icon.setImageResource(R.drawable.annotation_rect);
                        label.setText(R.string.Rectangle);
                        break;
                    case 8:
                        icon.setImageResource(R.drawable.annotation_oval);
                        label.setText(R.string.Oval);
                        break;
                    case 1:
                        icon.setImageResource(R.drawable.annotation_text);
                        label.setText(R.string.Text);
                        break;
                    case 10:
                        icon.setImageResource(R.drawable.annotation_selecttool);
                        label.setText(R.string.Select_Tool);
                        break;
                    case 4:
                        icon.setImageResource(R.drawable.annotation_eraser);
                        label.setText(R.string.Eraser);
                        break;
                    default:
                        icon.setImageResource(0);
                        label.setText(0);
                        break;
                }
                // The switch mirrors the tool's enabled flag, which onListItemClick flips.
                toggle.setChecked(tool.isEnabled());
            }
        }

    }
}
