package com.belrazo.binder.ui.call.uc.dialpad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.service.ApiCallbacks;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.util.Log;

/**
 * The dial pad screen: keys add digits to the number, the delete key removes the last one, and
 * the call button calls the number through the PBX, then opens the call screen. A number picked
 * from the contacts ("contact_number") is shown at the start.
 */
public class DialpadFragment extends BaseFragment2 implements View.OnClickListener, DialpadCallView {
    private static final String TAG = "g";
    private static final int[] KEY_IDS = {
            R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five,
            R.id.six, R.id.seven, R.id.eight, R.id.nine, R.id.star, R.id.pound
    };
    private static final String KEY_DIGITS = "0123456789*#";

    private EditText digitsView;
    private DialpadPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new DialpadPresenterImpl();
        presenter.attachData(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_dialpad, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        digitsView = (EditText) view.findViewById(R.id.digits);
        // a number picked from the contacts comes as "contact_number", ready to be called
        if (getArguments() != null) {
            digitsView.setText(getArguments().getString("contact_number"));
        }
        for (int id : KEY_IDS) {
            view.findViewById(id).setOnClickListener(this);
        }
        view.findViewById(R.id.deleteButton).setOnClickListener(this);
        view.findViewById(R.id.dialpad_floating_action_button).setOnClickListener(this);
        presenter.attachView(this);
    }

    @Override
    public void onDestroyView() {
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        presenter.release();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        for (int i = 0; i < KEY_IDS.length; i++) {
            if (id == KEY_IDS[i]) {
                digitsView.append(String.valueOf(KEY_DIGITS.charAt(i)));
                return;
            }
        }
        if (id == R.id.deleteButton) {
            int length = digitsView.length();
            if (length > 0) {
                digitsView.getText().delete(length - 1, length);
            }
        } else if (id == R.id.dialpad_floating_action_button) {
            String number = digitsView.getText().toString().trim();
            if (number.isEmpty()) {
                return;
            }
            presenter.makeCall(number, new ApiCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "makeCall: errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    /**
     * Opens the call screen for the call just started, with the member called when the number is
     * a contact's.
     */
    @Override
    public void onCallStarted(Member member, String callee) {
        Bundle args = new Bundle();
        if (member != null) {
            args.putParcelable("call_peer_user", new UserImpl(member));
        } else {
            args.putString("call_peer_number", callee);
        }
        FragmentTypes.openCall(getActivity(), null, args);
        digitsView.setText("");
    }

    @Override
    public void onCallFailed() {
        NavigationUtils.showToast(getActivity(), R.string.Audio_connection_failed_Please_try_again);
    }
}
