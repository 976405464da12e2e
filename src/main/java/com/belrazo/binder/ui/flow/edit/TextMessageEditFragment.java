/*
 * Full-screen editor for a single text message, pre-filled from the fragment arguments, with
 * @-mention suggestions from the target fragment's participant adapter. Done passes the new text
 * back to the target fragment, whose expected class depends on the edit type argument. Cancel pops
 * the fragment.
 */
package com.belrazo.binder.ui.flow.edit;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.flow.filedetail.FileDetailFragment;
import com.belrazo.binder.ui.flow.todo.TodoDetailFragment;
import com.belrazo.binder.ui.list.ParticipantListAdapter;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.sdk.R;

import org.apache.commons.lang3.StringUtils;

public class TextMessageEditFragment extends BaseFragment2 implements View.OnClickListener, ActionBarProvider {
	public static final String TAG = "TextMessageEditFragment";
	public static final String EMPTY = "";

	private AutoMentionedTextView editText;
	private ParticipantListAdapter mentionAdapter;
	private int editType = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The target fragment must be an AbsFlowDetailsFragment here, whatever edit type submit
		// later uses.
		mentionAdapter = ((AbsFlowDetailsFragment) getTargetFragment()).getParticipantAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_text_message_flow_edit, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		editText = ((AutoMentionedTextView) view.findViewById(R.id.et_name));
		editText.setText(getOriginalText());
		editText.setAdapter(mentionAdapter);
		// Each typed mention query narrows the filter of the shared participant adapter.
		editText.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
			@Override
			public void onAutoMentioned(CharSequence query) {
				if (mentionAdapter != null) {
					mentionAdapter.setFilterText(query.toString());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_right_text) {
			submit();
		} else if (R.id.btn_left_text == id) {
			close();
		}
	}

	@Override
	public ActionBarConfig getActionBarConfig(boolean actionItemEnabled) {
		return new ActionBarConfig() {
			@Override
			public void configure(ActionBarView actionBar) {
				actionBar.showLeftTextButton(R.string.Cancel);
				actionBar.showRightTextButton(R.string.Done);
				actionBar.setTitle(getString(R.string.Edit));
			}
		};
	}

	private void submit() {
		String newMessage = editText.getText().toString();
		if (TextUtils.isEmpty(newMessage)) {
			return;
		}
		// Only spaces and newlines are stripped. For example, input of a space, a newline and a
		// space strips to empty, so submit returns and the editor stays open, while a tab counts
		// as content.
		String stripped = newMessage.replaceAll(" ", "");
		stripped = stripped.replaceAll("\n", "");
		if (TextUtils.isEmpty(stripped)) {
			return;
		}
		// Unchanged text closes the editor without notifying the target.
		if (StringUtils.equals(newMessage, getOriginalText())) {
			NavigationUtils.hideKeyboard(getActivity(), editText);
			close();
			return;
		}
		// Type 1, also the default, updates the editing comment. Types 3 and 5 call onTextEdited
		// on a flow or to-do details fragment. Type 4 submits a file comment, and any other value
		// sends a reply through TextMessageFragment.
		if (getEditType() == 1) {
			((AbsFlowDetailsFragment) getTargetFragment()).updateEditingComment(newMessage);
		} else if (getEditType() == 3) {
			((AbsFlowDetailsFragment) getTargetFragment()).onTextEdited(newMessage);
		} else if (getEditType() == 4) {
			((FileDetailFragment) getTargetFragment()).submitComment(newMessage);
		} else if (getEditType() == 5) {
			((TodoDetailFragment) getTargetFragment()).onTextEdited(newMessage);
		} else {
			((TextMessageFragment) getTargetFragment()).sendReply(newMessage);
		}
		NavigationUtils.hideKeyboard(getActivity(), editText);
		close();
	}

	protected void close() {
		NavigationUtils.popFragment(getActivity());
	}

	private String getOriginalText() {
		// Requires arguments to be set; a missing or null message yields EMPTY.
		String ret = super.getArguments().getString("flow_text_message", EMPTY);
		if (ret == null) {
			return EMPTY;
		}
		return ret;
	}

	private int getEditType() {
		// An absent key means type 1.
		if (super.getArguments().containsKey("flow_edit_type")) {
			return super.getArguments().getInt("flow_edit_type", 1);
		} else {
			return 1;
		}
	}
}
