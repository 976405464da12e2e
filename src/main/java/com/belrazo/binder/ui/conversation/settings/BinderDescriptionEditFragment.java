/*
 * Edits a binder's description in one text field that starts with the "description" argument. Done
 * hands the text to the target fragment, which must be a BinderInfoEditFragment, through
 * updateDescription. It then hides the keyboard and pops this fragment, while Back only pops it.
 * The caller must set the target fragment and the arguments before pushing this fragment.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

public class BinderDescriptionEditFragment extends BaseFragment implements View.OnClickListener, ActionBarProvider {

    /**
     * Bound in onViewCreated, so saveDescription relies on the view having been created.
     */
    private EditText descriptionEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_binder_description_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        descriptionEdit = (EditText) view.findViewById(R.id.et_des);
        descriptionEdit.setText(getDescription());

    }

    /**
     * Falls back to an empty string, so the editor starts blank when no description was passed.
     */
    private String getDescription() {
        Bundle bundle = super.getArguments();
        String description = bundle.getString("description", "");
        if (description == null) {
            description = "";
        }
        return description;
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isRoot) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.showLeftBackButton(R.string.Back);
                actionBar.showRightTextButton(R.string.Done);
                actionBar.setTitle(getString(R.string.Binder_description));
            }
        };
    }

    /**
     * Routes action bar taps by view id: btn_right_text is Done and btn_left_text is Back; any
     * other id is ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            saveDescription();
        } else if (R.id.btn_left_text == id) {
            closeEditor();
        }
    }

    /**
     * The order matters. The text reaches the target's presenter before this fragment is popped,
     * and the keyboard is hidden while descriptionEdit is still attached.
     */
    private void saveDescription() {
        BinderInfoEditFragment fragment = (BinderInfoEditFragment) getTargetFragment();
        String description = descriptionEdit.getText().toString();
        fragment.updateDescription(description);

        NavigationUtils.hideKeyboard(getActivity(), descriptionEdit);
        closeEditor();
    }

    private void closeEditor() {
        NavigationUtils.popFragment(getActivity());
    }

}
