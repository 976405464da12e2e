/*
 * Collects a free-text reason for declining a signature file and returns it to the calling
 * activity as a result. onCreate reads the file and the wrapped binder from the arguments, works
 * out the creator's display name, and hands both to a DeclinePresenter. onViewCreated binds the
 * input and attaches this fragment as the presenter's view, which starts the deletion watch.
 * Decline sends RESULT_OK with the reason plus the original binder and file arguments, and Cancel
 * finishes with no result set. A deletion report shows a dialog that closes the screen.
 */
package com.belrazo.binder.ui.files.signature;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.LabelItemVo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import org.parceler.Parcels;

public class DeclineReasonFragment extends PresenterFragment<DeclineView>
        implements View.OnClickListener, ActionBarProvider, FileDeletedView {

    private EditText declineReasonInput;

    private SignatureFile signatureFile;
    private String creatorName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new DeclinePresenter();
        // creatorName stays null when there is no signature file.
        signatureFile = getArguments().getParcelable("KEY_SIGN_FILE");
        if (signatureFile != null)
            creatorName = NameUtils.getMemberName(signatureFile.getCreatorActor());

        LabelItemVo labelItemVo = null;
        if (super.getArguments() != null) {
            labelItemVo = Parcels.unwrap(super.getArguments().getParcelable("BinderObjectVO"));
        }
        // setSignatureFile runs after attachData, so the presenter's services exist before the
        // watched file is known; with no binder argument neither call is made.
        if (labelItemVo != null) {
            presenter.attachData(labelItemVo);
            presenter.setSignatureFile(signatureFile);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_decline_reason, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        declineReasonInput = (EditText) view.findViewById(R.id.et_reason);
        TextView maxCharactersTextView = (TextView) view.findViewById(R.id.tv_max_characters);
        // Shows the character limit by formatting the string resource with 100 and wrapping the
        // result in parentheses.
        maxCharactersTextView.setText("(" + getString(R.string.Max_number_characters, 100) + ")");
        presenter.attachView(this);
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean tabs) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                // The title comes from the file name, so this screen expects a KEY_SIGN_FILE
                // argument.
                actionBar.setTitle(signatureFile.getName());
                actionBar.showLeftTextButton(R.string.Cancel);
                actionBar.showRightTextButton(R.string.Decline);
            }
        };
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.btn_left_text) {
            NavigationUtils.finishActivity(getActivity());
        } else if (i == R.id.btn_right_text) {
            // Offline, the tap does nothing and the screen stays open.
            if (!AppUtils.checkNetworkAndOnline(getContext())) {
                return;
            }
            Intent data = new Intent();
            data.putExtra("KEY_DECLINE_REASON", declineReasonInput.getText().toString());
            // The BinderObjectVO and KEY_SIGN_FILE parcelables are copied from the arguments as
            // received, so the caller gets back the same binder and file along with the reason.
            data.putExtra("BinderObjectVO", getArguments().<Parcelable>getParcelable("BinderObjectVO"));
            data.putExtra("KEY_SIGN_FILE", getArguments().<Parcelable>getParcelable("KEY_SIGN_FILE"));

            getActivity().setResult(Activity.RESULT_OK, data);
            NavigationUtils.finishActivity(getActivity());
        }
    }

    @Override
    public void showFileDeletedDialog() {
        MXAlertDialog.showMessageDialog(getContext(), getString(R.string.file_has_deleted, creatorName), R.string.OK, new MXAlertDialog.DialogCallback() {
            @Override
            public void doPostExecute() {
                // Finishing here sets no result, so the caller does not receive RESULT_OK.
                NavigationUtils.finishActivity(getActivity());
            }
        });
    }
}
