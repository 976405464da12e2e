/*
 * Dial-in screen that shows a meeting's phone number, meeting id and participant number, and dials
 * in when the number is tapped. Its presenter is created in onCreate with the last saved
 * location/number pair and attached to the view once the view exists, which pushes the initial
 * values through the DialInView setters. Tapping the location opens RegionSelectFragment for a
 * result; the picked pair is saved and shown. Tapping the number asks for confirmation, has the
 * presenter build the full dial string, and then requests the call permission before starting a
 * call intent.
 */
package com.belrazo.binder.ui.meet.dialin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.isdk.util.StringUtils;
import com.belrazo.meetsdk.AsyncCallback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.sdk.R;


public class DialInFragment extends BaseFragment2 implements View.OnClickListener, ActionBarProvider, DialInView {
    private static final String EMPTY = "";

    private DialInPresenter presenter;

    private TextView locationView;
    private TextView numberView;
    private TextView meetIdView;
    private TextView meetInfoView;
    private TextView participantNumberView;

    @Override
    public ActionBarConfig getActionBarConfig(boolean landscape) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Dial_in);
                actionBarView.hideLeftButton();
                actionBarView.showRightTextButton(R.string.Close);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new DialInPresenterImpl();
        // The saved pair lets the presenter preselect the region the user last chose.
        presenter.attachData(MeetManager.getLastCallIn(getContext()));
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView is kept so onViewCreated can look up child views from it.
        mRootView = inflater.inflate(R.layout.fragment_dial_in, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        mRootView.findViewById(R.id.layout_location).setOnClickListener(this);
        locationView = (TextView) mRootView.findViewById(R.id.tv_location);
        numberView = (TextView) mRootView.findViewById(R.id.tv_number);
        // Only the number text is clickable for dialing; onClick passes this view on to
        // confirmDial, which reads its text.
        numberView.setOnClickListener(this);

        meetIdView = (TextView) mRootView.findViewById(R.id.tv_meet_id);

        participantNumberView = (TextView) mRootView.findViewById(R.id.tv_participant_number);
        meetInfoView = (TextView) mRootView.findViewById(R.id.tv_meet_info);
        meetInfoView.setText(SdkDelegate.getString(R.string.information));

        // attachView immediately calls setLocationAndNumber, setMeetId and setParticipantNumber,
        // so every TextView must be looked up before this line.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching stops the presenter from calling into views that are about to be destroyed; it
        // is attached again on the next onViewCreated.
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void setMeetId(String meetId) {
        // Null or empty ids leave the previous text in place. The regex inserts a space after
        // every full group of three, e.g. "123456789" becomes "123 456 789 " and "12345" becomes
        // "123 45".
        if (meetIdView != null && !StringUtils.isNullOrEmpty(meetId)) {
            // Show the meet id in groups of three characters
            meetIdView.setText(meetId.replaceAll("(.{3})", "$1 "));
        }
    }

    @Override
    public void setParticipantNumber(String participantNumber) {
        // An empty participant number is ignored so the existing text stays.
        if (participantNumberView != null && !org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) participantNumber)) {
            participantNumberView.setText(participantNumber);
        }
    }

    /**
     * If the fragment is detached from its activity, the request is dropped and the callback is
     * never invoked.
     */
    public void requestCallPermission(final AsyncCallback<Void> callback) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The callback is only wired to the grant case, so nothing is reported back when the
        // permission is refused.
        PermissionHelper.PermissionCallback permissionCallback = null;
        if (callback != null) {
            permissionCallback = new PermissionHelper.PermissionCallback() {
                @Override
                public void onPermissionGranted( int requestId) {
                    callback.onCompleted(null);
                }
            };
        }
        // The request id 20230 is handed to the permission helper along with the callback.
        mPermissionHelper.requestPermission(activity, 20230, permissionCallback);
    }

    @Override
    public void startCall(String dialString) {
        // An empty dial string would make a bare "tel:" URI, so no call is attempted.
        if (StringUtils.isNullOrEmpty(dialString)) {
            return;
        }
        // ACTION_CALL places the call directly instead of opening the dialer, which is why the
        // call permission is requested first.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + dialString));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The intent is started only from the grant callback, so the call happens after permission
        // is given.
        requestCallPermission(new AsyncCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                startActivity(intent);
            }

            @Override
            public void onFailed( MeetError failureError) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The action bar's right text button is configured as Close in getActionBarConfig.
        if (id == R.id.btn_right_text) {
            closeFragment();
        } else if (id == R.id.layout_location) {
            Bundle bundle = new Bundle();
            // The current location and number go to the picker so its list can mark the selected
            // row.
            if (locationView != null) {
                bundle.putString("extra_key_location", locationView.getText().toString());
                bundle.putString("extra_key_number", numberView.getText().toString());
            }
            // Request code 11 is the one onActivityResult checks to accept the picked region.
            NavigationUtils.startFragmentForResult(getActivity(), this, 11, FragmentTypes.getActivityClass(8),
                    RegionSelectFragment.class.getName(), bundle, null);
        } else if (id == R.id.tv_number) {
            confirmDial(v);
        }
    }

    private void closeFragment() {
        NavigationUtils.finishActivity(getActivity());
    }

    public void confirmDial(View v) {
        if (v == null) {
            return;
        }
        // v is the number TextView, so the cast holds for the click path through onClick.
        final String number = ((TextView) v).getText().toString();
        if (org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) number)) {
            return;
        }

        // The host app's label is put into the confirmation text, which tells the user they will
        // return to that app after dialing.
        String appName = SdkDelegate.getContext()
                .getPackageManager()
                .getApplicationLabel(SdkDelegate.getContext().getApplicationInfo())
                .toString();
        String msg = getString(R.string.Dial_confirm) + "\n" + String.format(getString(R.string.Dial_return), appName);
        // Dialing only starts from onConfirm; dismissing the dialog does nothing.
        MXAlertDialog.showConfirmDialog(getActivity(), null, msg, R.string.Dial, new MXAlertDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                if (presenter != null) {
                    presenter.dial(number);
                }
            }

            @Override
            public void doPostExecute() {
            }
        });
    }

    @Override
    public void onActivityResult( int requestCode,  int resultCode,  Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 11) {
                // These keys match the ones RegionSelectFragment puts into its result intent.
                String location = (String) data.getExtras().get("extra_key_location");
                String number = (String) data.getExtras().get("extra_key_number");
                // Saving the choice means getLastCallIn returns it the next time this screen is
                // created.
                MeetManager.saveLastCallIn(getContext(), location, number);
                setLocationAndNumber(location, number);
            }
        }
    }

    @Override
    public void setLocationAndNumber(String location, String number) {
        // Empty values are skipped so a missing extra does not blank out what is shown.
        if (locationView != null && !org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) location)) {
            locationView.setText(location);
        }
        if (numberView != null && !org.apache.commons.lang3.StringUtils.isEmpty((CharSequence) number)) {
            numberView.setText(number);
        }
    }
}
