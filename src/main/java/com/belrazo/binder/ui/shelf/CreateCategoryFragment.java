/*
 * First step of creating a category: the user types a topic, and Next passes it to
 * SelectBindersFragment under "initial_topic", while Cancel finishes the activity. onViewCreated
 * binds the field and opens the keyboard. onClick sends the left and right text button ids to
 * cancel and createCategory.
 */
package com.belrazo.binder.ui.shelf;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

public class CreateCategoryFragment extends BaseFragment2 implements View.OnClickListener, ActionBarProvider {
    /**
     * ShelfFragment passes this as the tag when it starts this screen.
     */
    public static String TAG = "create_category_fragment";
    private EditText topicField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_create_category, container, false);
        return mRootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_left_text == id) {//cancel
            cancel();
        } else if (R.id.btn_right_text == id) {//next
            createCategory();
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topicField = (EditText) view.findViewById(R.id.et_topic);
        // The posted request runs after the view has been laid out; the direct call at the end of
        // this method makes a second request right away.
        topicField.post(new Runnable() {
            @Override
            public void run() {
                if (topicField != null) {
                    AppUtils.showKeyboard(getActivity(), topicField);
                }
            }
        });
        TextView tvRequired = (TextView) view.findViewById(R.id.tv_required);
        // Wraps the Required string in parentheses: a resource text of Required gives (Required).
        String required = String.format("%s%s%s", "(", getResources().getString(R.string.Required), ")");
        tvRequired.setText(required);
        AppUtils.showKeyboard(getActivity(), topicField);
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean forceUpdate) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.create_category);
                actionBar.showLeftTextButton(R.string.Cancel);
                actionBar.showRightTextButton(R.string.Next);
            }
        };
    }

    public void cancel() {
        NavigationUtils.finishActivity(getActivity());
    }

    public void createCategory() {
        String initTopic = topicField.getText().toString();
        // An empty topic returns with no message, and the keyboard stays open.
        if (TextUtils.isEmpty(initTopic)) {
            return;
        }
        AppUtils.hideKeyboard(getActivity(), topicField);
        SelectBindersFragment selector = new SelectBindersFragment();
        Bundle args = new Bundle();
        args.putString("initial_topic", initTopic);
        NavigationUtils.pushFragment(getActivity(), selector, args, true, "category_add_binders_fragment");
    }
}
