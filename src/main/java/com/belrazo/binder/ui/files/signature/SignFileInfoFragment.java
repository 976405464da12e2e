package com.belrazo.binder.ui.files.signature;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Signee;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.SignatureVo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * The signing activity of a signature file: its name and, for each signee, whether they have
 * signed, are to sign now or wait their turn.
 */
public class SignFileInfoFragment extends BaseFragment2 implements ActionBarProvider, View.OnClickListener {
    private SignatureFile signatureFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            SignatureVo vo = Parcels.unwrap(getArguments().getParcelable("BinderFileVO"));
            if (vo != null) {
                signatureFile = vo.toSignatureFile();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_file_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView nameView = (TextView) view.findViewById(R.id.tv_name);
        ListView signeesView = (ListView) view.findViewById(R.id.lv_signees);
        if (signatureFile == null) {
            return;
        }
        nameView.setText(signatureFile.getName());
        List<String> rows = new ArrayList<>();
        List<Signee> signees = signatureFile.loadSignees();
        if (signees != null) {
            for (Signee signee : signees) {
                Member actor = signee.getActor();
                String name = actor != null ? actor.getFullName() : "";
                rows.add(getString(R.string.signee_status, name, getString(statusText(signee.getSigningStatus()))));
            }
        }
        signeesView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
    }

    /**
     * The codes of Signee.getSigningStatus: 3 and 4 signed, 5 declined, 2 to sign now, 1 waiting,
     * 0 not asked.
     */
    private int statusText(int status) {
        switch (status) {
            case 3:
            case 4:
                return R.string.Signed;
            case 5:
                return R.string.Declined;
            case 2:
                return R.string.Waiting_for_signature;
            case 1:
                return R.string.Waiting_for_others;
            default:
                return R.string.Not_requested;
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isRoot) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.File_Info);
                actionBar.showLeftTextButton(R.string.Close);
            }
        };
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_left_text) {
            NavigationUtils.finishActivity(getActivity());
        }
    }
}
