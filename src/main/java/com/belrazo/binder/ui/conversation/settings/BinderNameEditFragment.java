/*
 * Lets the user edit a binder's name in a single text field. The current name comes from the
 * fragment arguments. Done hands the typed text to the target fragment and then pops this screen.
 * Back pops it without saving.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * Fragment for Rename a binder
 */
public class BinderNameEditFragment extends BaseFragment2 implements View.OnClickListener, ActionBarProvider {
    /**
     * Bound in onViewCreated, and submitName reads it, so submitName must not run before the view
     * exists.
     */
    private EditText nameEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_binder_name_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nameEdit = (EditText) view.findViewById(R.id.et_name);
        nameEdit.setText(getBinderName());
    }

    /**
     * Reads the "binder_name" argument, and the field starts empty when it is absent. getArguments
     * must return a Bundle, so the fragment has to be created with arguments.
     */
    private String getBinderName() {
        String name = getArguments().getString("binder_name", "");
        return name == null ? "" : name;
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isTablet) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.showLeftTextButton(R.string.Back);
                actionBarView.showRightTextButton(R.string.Done);
                actionBarView.setTitle(getString(R.string.Topic));
            }
        };
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        // The right button saves and the left button only leaves the screen. Taps with any other
        // id are ignored.
        if (id == R.id.btn_right_text) {
            submitName();
        } else if (R.id.btn_left_text == id) {
            hideKeyboard();
        }
    }

    private void submitName() {
        String name = nameEdit.getText().toString();
        // An empty entry is ignored and the screen stays open, so no blank name is sent to the
        // target.
        if (TextUtils.isEmpty(name)) {
            return;
        }

        // update binder name.
        ((BinderInfoEditFragment) getTargetFragment()).updateName(name);

        // The target fragment must be a BinderInfoEditFragment, set by whoever opened this screen,
        // or the cast above throws. The keyboard is dismissed explicitly before the fragment is
        // popped.
        NavigationUtils.hideKeyboard(getActivity(), nameEdit);
        hideKeyboard();
    }

    /**
     * Despite its name, this pops the fragment off the activity's stack. Back reaches it directly,
     * while submitName calls it after hiding the keyboard itself.
     */
    protected void hideKeyboard() {
        NavigationUtils.popFragment(getActivity());
    }
}
