package com.baoyz.actionsheet;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.londatiga.android.ActionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ActionSheet, which no registry serves: a fragment that lays a sheet of buttons
 * over the bottom of its activity, one per action and a cancel button. A tapped action reaches
 * the listener with the action's id; the sheet then closes.
 */
public class ActionSheet extends Fragment {

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    private static final String ARG_CANCEL_TITLE = "cancel_button_title";
    private static final String ARG_IDS = "action_ids";
    private static final String ARG_TITLES = "action_titles";
    private static final String ARG_CANCELABLE_ON_TOUCH_OUTSIDE = "cancelable_ontouchoutside";

    private ActionSheetListener listener;
    private ViewGroup host;
    private View sheet;
    private boolean dismissed = true;
    private boolean cancelled;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        Context context = inflater.getContext();
        FrameLayout background = new FrameLayout(context);
        background.setBackgroundColor(Color.argb(136, 0, 0, 0));
        if (args.getBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE)) {
            background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel();
                }
            });
        }
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.VERTICAL);
        buttons.setBackgroundColor(Color.WHITE);
        int[] ids = args.getIntArray(ARG_IDS);
        int[] titles = args.getIntArray(ARG_TITLES);
        for (int i = 0; i < ids.length; i++) {
            final int id = ids[i];
            Button button = new Button(context);
            button.setText(titles[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onOtherButtonClick(ActionSheet.this, id);
                    }
                    dismiss();
                }
            });
            buttons.addView(button);
        }
        Button cancelButton = new Button(context);
        cancelButton.setText(args.getString(ARG_CANCEL_TITLE));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        buttons.addView(cancelButton);
        background.addView(buttons, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // The sheet covers the whole activity, not only the fragment's container.
        sheet = background;
        host = (ViewGroup) getActivity().findViewById(android.R.id.content);
        host.addView(sheet);
        dismissed = false;
        return null;
    }

    @Override
    public void onDestroyView() {
        if (host != null && sheet != null) {
            host.removeView(sheet);
        }
        if (listener != null) {
            listener.onDismiss(this, cancelled);
        }
        super.onDestroyView();
    }

    private void cancel() {
        cancelled = true;
        dismiss();
    }

    public void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    private void setListener(ActionSheetListener listener) {
        this.listener = listener;
    }

    public static class Builder {
        private final Context context;
        private final FragmentManager fragmentManager;
        private String cancelButtonTitle;
        private List<ActionItem> otherButtons = new ArrayList<ActionItem>();
        private String tag = "actionSheet";
        private boolean cancelableOnTouchOutside;
        private ActionSheetListener listener;

        public Builder(Context context, FragmentManager fragmentManager) {
            this.context = context;
            this.fragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            cancelButtonTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(List<ActionItem> items) {
            otherButtons = items;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            cancelableOnTouchOutside = cancelable;
            return this;
        }

        public ActionSheet show() {
            int[] ids = new int[otherButtons.size()];
            int[] titles = new int[otherButtons.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = otherButtons.get(i).getActionId();
                titles[i] = otherButtons.get(i).getTitle();
            }
            Bundle args = new Bundle();
            args.putString(ARG_CANCEL_TITLE, cancelButtonTitle != null
                    ? cancelButtonTitle : context.getString(android.R.string.cancel));
            args.putIntArray(ARG_IDS, ids);
            args.putIntArray(ARG_TITLES, titles);
            args.putBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE, cancelableOnTouchOutside);
            ActionSheet sheet = new ActionSheet();
            sheet.setArguments(args);
            sheet.setListener(listener);
            fragmentManager.beginTransaction().add(sheet, tag).commitAllowingStateLoss();
            return sheet;
        }
    }
}
