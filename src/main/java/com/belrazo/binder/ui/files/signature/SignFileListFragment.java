/*
 * Shows a binder's signature files, most recently updated first, and gives each row sign and
 * decline buttons. onCreate creates a SignFileListPresenterImpl and gives it the BinderItemVo from
 * the arguments. onViewCreated installs the adapter before attaching the view, so the files the
 * presenter pushes through showSignatureFiles have somewhere to go. Sign routes the file by status
 * to the presenter and then closes the activity. Decline on a status 20 file opens
 * DeclineReasonFragment for a result and forwards the returned reason to declineFileWithReason.
 * fileName holds the creator name of the last touched file for the deleted-file dialog.
 */
package com.belrazo.binder.ui.files.signature;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.PresenterSupportFragment;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.common.ItemListAdapter;
import com.belrazo.binder.ui.pageview.sign.MXSignActivity;
import com.belrazo.binder.ui.pageview.sign.SignatureInitialsFragment;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.BinderItemVo;
import com.belrazo.binder.ui.vo.LabelItemVo;
import com.belrazo.binder.ui.vo.SignatureVo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import java.util.Comparator;
import java.util.List;

import org.parceler.Parcels;

public class SignFileListFragment extends PresenterSupportFragment<SignFileListPresenter>
        implements View.OnClickListener, ActionBarProvider, SignFileListView {

    private SignFileAdapter adapter;
    /**
     * File being declined while the reason screen is open; it is saved in onSaveInstanceState and
     * restored in onCreate, so onActivityResult still has it after recreation.
     */
    private SignatureFile pendingFile;
    private String fileName;

    /**
     * Sorts newest first by comparing update times directly, which avoids the overflow that
     * casting a long subtraction to int could cause; for times 100 and 200, compare returns 1, so
     * the file updated at 200 comes first.
     */
    private Comparator<SignatureFile> fileComparator = new Comparator<SignatureFile>() {

        @Override
        public int compare(SignatureFile o1, SignatureFile o2) {
            long time1 = o1.getUpdatedTime();
            long time2 = o2.getUpdatedTime();
            if (time1 < time2) {
                return 1;
            } else if (time1 > time2) {
                return -1;
            }
            return 0;
        }
    };

    @Override
    public ActionBarConfig getActionBarConfig(boolean tabs) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Documents_to_Sign);
                actionBar.showRightTextButton(R.string.Close);
            }
        };
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.btn_right_text) {
            NavigationUtils.finishActivity(getActivity());
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new SignFileListPresenterImpl();
        if (savedInstanceState != null) {
            pendingFile = savedInstanceState.getParcelable("pendingFile");
        }


        BinderItemVo binderItemVo = null;
        if (super.getArguments() != null) {
            binderItemVo = Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
        }
        if (binderItemVo != null) {
            presenter.attachData(binderItemVo);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("pendingFile", pendingFile);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_sign_file_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new SignFileAdapter(this.getContext());
        this.setListAdapter(adapter);
        presenter.attachView(this);
    }


    @Override
    public void showSignatureFiles(List<SignatureFile> signatureFiles) {
        // Ignores a null list, and also any push that arrives before onViewCreated has created the
        // adapter.
        if (signatureFiles != null && adapter != null) {
            // Clearing first makes each push replace the rows rather than append to them; the
            // whole list is then re-sorted.
            adapter.clear();
            adapter.addAll(signatureFiles);
            adapter.sort(fileComparator);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        SignatureFile signatureFile = adapter.getItem(position);
        if (signatureFile != null) {
            // Records the creator name before opening, so a later showFileDeleted names the right
            // creator.
            fileName = NameUtils.getMemberName(signatureFile.getCreatorActor());
            FragmentTypes.openFile(getContext(), presenter.getBinder(), signatureFile, false);
        }
    }


    public void finishActivity() {
        getActivity().finish();
    }

    @Override
    public void openSignature(Binder binder, SignatureFile signatureFile) {
        // Wraps the binder as a LabelItemVo and the file's object and item ids as a SignatureVo,
        // then starts MXSignActivity hosting SignatureInitialsFragment with the context from
        // SdkDelegate.
        LabelItemVo binderItemVo = new LabelItemVo();
        binderItemVo.loadFrom(binder);

        SignatureVo signatureVo = new SignatureVo();
        signatureVo.setObjectId(signatureFile.getObjectId());
        signatureVo.setItemId(signatureFile.getId());

        Bundle arguments = new Bundle();
        arguments.putParcelable("BinderObjectVO", Parcels.wrap(binderItemVo));
        arguments.putParcelable("BinderFileVO", Parcels.wrap(signatureVo));

        NavigationUtils.startStackActivity(SdkDelegate.getContext(), MXSignActivity.class, SignatureInitialsFragment.class.getName(), arguments);
    }

    @Override
    public void openBinderFile(Binder binder, SignatureFile signatureFile) {
        FragmentTypes.openFile(getContext(), binder, signatureFile, false);
    }

    @Override
    public void showGenericError() {
        Toast.makeText(getContext(), R.string.Something_went_wrong_Please_try_again, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showFileDeleted() {
        // The dialog's callback is empty, so OK only dismisses the dialog and the list stays open.
        MXAlertDialog.showMessageDialog(getContext(), getString(R.string.file_has_deleted, fileName), R.string.OK, new MXAlertDialog.DialogCallback() {
            @Override
            public void doPostExecute() {
            }
        });
    }

    /**
     * Status 20 goes to signFile and status 10 to acceptFile, and any other status sends nothing.
     * The activity finishes in every case, including when the presenter is null.
     */
    private void routeFile(SignatureFile signatureFile) {
        if (presenter != null) {
            if(signatureFile.getStatus() == 20){
                presenter.signFile(signatureFile);
            } else if(signatureFile.getStatus() == 10){
                presenter.acceptFile(signatureFile);
            }

        }
        finishActivity();
    }

    /**
     * Status 20 opens the reason screen and status 10 asks the presenter to open the file; other
     * statuses do nothing.
     */
    private void declineFile(SignatureFile signatureFile) {

        if(signatureFile.getStatus() == 20) {
            // Set before launching, because onActivityResult uses pendingFile rather than the file
            // the reason screen sends back.
            pendingFile = signatureFile;
            if (presenter != null) {
                // Copies this fragment's arguments and adds the file and binder under the keys
                // DeclineReasonFragment reads; 125 is the request code that onActivityResult
                // checks.
                Bundle bundle = new Bundle(getArguments());
                bundle.putParcelable("KEY_SIGN_FILE", signatureFile);
                LabelItemVo labelItemVo = new LabelItemVo();
                labelItemVo.loadFrom(presenter.getBinder());
                bundle.putParcelable("BinderObjectVO", Parcels.wrap(labelItemVo));

                NavigationUtils.startFragmentForResult(getActivity(), this, 125, FragmentTypes.getActivityClass(8), DeclineReasonFragment.class.getName(), bundle);
            }
        } else if(signatureFile.getStatus() == 10) {
            if (presenter != null) {
                presenter.openFile(signatureFile);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled reason screen finishes without setting a result, so it returns
        // RESULT_CANCELED and nothing is declined.
        if (requestCode == 125 && resultCode == Activity.RESULT_OK) {
            String reason = data.getStringExtra("KEY_DECLINE_REASON");
            if (presenter != null) {
                presenter.declineFileWithReason(pendingFile, reason);
            }
        }
    }

    private class SignFileAdapter extends ItemListAdapter<SignatureFile> {
        public SignFileAdapter(Context context) {
            super(context);
        }

        /**
         * Inflates a new row on each call and stores its holder in the view tag, which bindView
         * reads back.
         */
        @Override
        protected View newView(Context context, int position, ViewGroup parent,int type) {
            View convertView;
            SignFileViewHolder holder = new SignFileViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.layout_sign_file_list_item, null);
            holder.declineButton = (Button) convertView.findViewById(R.id.btn_decline);
            holder.signButton = (Button) convertView.findViewById(R.id.btn_sign);
            holder.fileNameView = (TextView) convertView.findViewById(R.id.tv_file_name);
            convertView.setTag(holder);
            return convertView;
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            SignatureFile file = getItem(position);
            SignFileViewHolder holder = (SignFileViewHolder) view.getTag();
            holder.bind(file);
        }

        private class SignFileViewHolder implements View.OnClickListener{
            Button signButton;
            Button declineButton;
            TextView fileNameView;

            @Override
            public void onClick(View v) {
                // Offline, neither button acts.
                if(!AppUtils.checkNetworkAndOnline(v.getContext())){
                    return;
                }
                int id = v.getId();
                if(id == R.id.btn_sign){
                    SignatureFile signatureFile = (SignatureFile) signButton.getTag();
                    // Updates fileName before acting, so a deleted-file dialog names this row's
                    // creator; the decline branch does the same.
                    fileName = NameUtils.getMemberName(signatureFile.getCreatorActor());
                    routeFile(signatureFile);
                }else if(id == R.id.btn_decline){
                    SignatureFile signatureFile = (SignatureFile) declineButton.getTag();
                    fileName = NameUtils.getMemberName(signatureFile.getCreatorActor());
                    declineFile(signatureFile);
                }
            }

            /**
             * Stores the row's file as the tag of both buttons, so a reused row replaces it and
             * onClick reads the file currently bound.
             */
            void bind(SignatureFile file) {
                fileNameView.setText(file.getName());
                signButton.setTag(file);
                declineButton.setTag(file);

                declineButton.setOnClickListener(this);
                signButton.setOnClickListener(this);
                signButton.setText(R.string.SIGN);
                declineButton.setText(R.string.Decline);

            }
        }
    }
}
