/*
 * Shows a to-do's note either as an editor or as read-only text, and hands a changed note to
 * NoteEditPresenter. onCreate builds the presenter and gives it the to-do. onViewCreated picks the
 * mode from write permission and completion state, then attaches itself as the presenter's view.
 * onClick chooses between saving and simply closing, and the presenter calls close() back once a
 * save succeeds.
 */
package com.belrazo.binder.ui.todo.detail.note;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.todo.detail.TodoDetailBaseFragment;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

public class EditDescriptionFragment extends TodoDetailBaseFragment<NotePresenter> implements View.OnClickListener, ActionBarProvider, NoteEditView {

    private EditText editText;
    private TextView textView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter gets its data here, before any view exists; attachView follows in
        // onViewCreated.
        presenter = new NoteEditPresenter();
        presenter.attachData(todoEntity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_task_comment_edit, container, false);
        return mRootView;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editText = (EditText) view.findViewById(R.id.et_comment);
        textView = (TextView) view.findViewById(R.id.tv_comment);
        // Child 1 is the editor, child 0 the read-only text
        if (canWrite && !todoEntity.isCompleted()) {
            if (editText != null) {
                String note = todoEntity.getNote();
                if (TextUtils.isEmpty(note)) {
                    editText.requestFocus();
                } else {
                    editText.setText(note);
                    // Puts the cursor after the last character of the existing note.
                    editText.setSelection(note.length());
                    mRootView.requestFocus();
                    editText.requestFocus();
                }
            }
            ((ViewSwitcher) view).setDisplayedChild(1);
        } else {
            textView.setText(todoEntity.getNote());
            ((ViewSwitcher) view).setDisplayedChild(0);
        }
        presenter.attachView(this);
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean refresh) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Add_description);
                actionBar.showLeftTextButton(R.string.Close);
                actionBar.showRightTextButton(R.string.Done);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Done on a read-only screen closes without saving, matching the mode chosen in
        // onViewCreated.
        if (id == R.id.btn_right_text) {
            if (!canWrite || todoEntity.isCompleted()) {
                close();
                return;

            }
            // Trimmed input is compared with the stored note. ' Buy milk ' against 'Buy milk'
            // counts as unchanged and just closes, while a null stored note against empty input
            // counts as changed and is sent as an empty string.
            String note = editText.getText().toString().trim();
            String old = todoEntity.getNote();
            if (!TextUtils.equals(note, old)) {
                presenter.updateNote(note);
            } else {
                close();
            }
        } else if (id == R.id.btn_left_text) {
            close();
        }
    }

    /**
     * Finishes the hosting activity; the presenter also calls this after a successful update.
     */
    @Override
    public void close() {
        NavigationUtils.finishActivity(getActivity());
    }
}
