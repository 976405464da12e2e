/*
 * Collects a signer's name and signature image and submits both through a SignaturePresenter,
 * acting as its SignatureInitialsView. onCreate unpacks the binder, the signature file and two
 * flags from the arguments and feeds them to the presenter. onViewCreated wires the views and
 * attaches itself, and the presenter calls back with showSignature, onSignFinished, onSignError or
 * onFileDeleted. The chosen signature path lives in the AnnotationManager singleton: showSignature
 * and onActivityResult write it and updateAcceptButton reads it. The view is detached in
 * onDestroyView and the presenter is released in onDestroy.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.annotation.model.AnnotationManager;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.branding.widget.BrandingBgButton;
import com.belrazo.binder.ui.common.FragmentTypes;
import com.belrazo.binder.ui.pageview.annotation.signature.SignatureFragment;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.util.ImageLoader;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.LabelItemVo;
import com.belrazo.binder.ui.vo.SignatureVo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import org.parceler.Parcels;

public class SignatureInitialsFragment extends BaseFragment2 implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener,
                                       ActionBarProvider , SignatureInitialsView {
    private TextInputEditText nameInput;
    private ImageView signatureImage;
    private ImageView deleteButton;
    private BrandingBgButton acceptButton;
    private ConstraintLayout initialsLayout;
    private SignaturePresenter presenter;
    private Binder binderObject;
    private SignatureFile signatureFile;
    private boolean signNow;
    private boolean anonymousSign;
    /**
     * Time of the last accepted tap on the signature area; starting at 0 lets the first tap
     * through.
     */
    private long lastClickTime = 0;
    private int clickIntervalMillis = 2000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required, since getArguments is dereferenced without a check.
        Bundle args = getArguments();
        LabelItemVo labelItemVo = (LabelItemVo) Parcels.unwrap(args.getParcelable("BinderObjectVO"));
        if (labelItemVo != null) {
            binderObject = labelItemVo.toEntity();
        }

        // The signature file must be present, because attachData on the presenter reads its
        // creator and pending signee straight away.
        SignatureVo signatureFileVo = (SignatureVo) Parcels.unwrap(args.getParcelable("BinderFileVO"));
        if (signatureFileVo != null) {
            signatureFile = signatureFileVo.toSignatureFile();
        }
        signNow = getArguments().getBoolean("key_sign_now", false);
        anonymousSign = getArguments().getBoolean("key_anonymous_sign", false);

        // attachData runs before bindBinderObject, and both run before attachView in
        // onViewCreated, so the presenter has its file service ready when the view first asks for
        // data.
        presenter = new SignaturePresenterImpl();
        presenter.attachData(signatureFile);
        presenter.bindBinderObject(binderObject);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.signature_initials_fragment, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameInput = (TextInputEditText) mRootView.findViewById(R.id.ab_editText);
        nameInput.addTextChangedListener(this);

        initialsLayout = (ConstraintLayout) mRootView.findViewById(R.id.signature_layout);
        initialsLayout.setOnClickListener(this);
        initialsLayout.setOnFocusChangeListener(this);

        signatureImage = (ImageView) mRootView.findViewById(R.id.signature_image);
        signatureImage.setOnClickListener(this);

        deleteButton = (ImageView) mRootView.findViewById(R.id.signature_image_delete);
        deleteButton.setOnClickListener(this);

        acceptButton = (BrandingBgButton) mRootView.findViewById(R.id.accept_signature);
        acceptButton.setOnClickListener(this);
        // For anonymous signing nothing is prefilled or loaded, so the accept button starts from
        // whatever the name field and the stored path already hold.
        if (presenter != null) {
            presenter.attachView(this);
            if (!anonymousSign) {
                // Setting the text fires onTextChanged, which also calls loadSignature, so the
                // signature is requested twice here.
                setNameText(presenter.getSignatureId());
                presenter.loadSignature();
            }
            updateAcceptButton();
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean init) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Sign_Document);
                actionBarView.showLeftTextButton(R.string.Cancel);
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left_text) {
            getActivity().finish();
        } else if (v.getId() == R.id.accept_signature) {
            // The presenter shows progress and reports back through onSignFinished or onSignError.
            presenter.saveSignature(nameInput.getText().toString(), anonymousSign);
        } else if (v.getId() == R.id.signature_image || v.getId() == R.id.signature_image_delete || v.getId() == R.id.signature_layout) {
            // Go to the signature editing screen
            openSignatureEditor();
        }
    }

    /**
     * Moves the cursor to the end of the prefilled name; an empty or null name leaves the
     * selection alone.
     */
    public void setNameText(String name) {
        if (nameInput != null) {
            nameInput.setText(name);
            if (!TextUtils.isEmpty(name)) {
                nameInput.setSelection(name.length());
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Every edit reloads the signature; the accept button is refreshed only when that reload
     * reaches showSignature.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (presenter != null) {
            presenter.loadSignature();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    @Override
    public void showSignature(String path) {
        AnnotationManager.getInstance().setSignaturePath(path);
        if (signatureImage != null) {
            ImageLoader.loadImageWithOptions(path, 0, 0, signatureImage.getWidth(), signatureImage.getHeight(), signatureImage);
        }
        updateAcceptButton();
    }

    @Override
    public void onSignFinished() {
        if(signNow) {
            getActivity().setResult(Activity.RESULT_OK, null);
        } else {
            FragmentTypes.openSignFile(getActivity(), binderObject, signatureFile, false);
        }
        NavigationUtils.finishActivity(getActivity());
    }

    @Override
    public void onSignError() {
        Toast.makeText(SdkDelegate.getContext(), R.string.Something_went_wrong_Please_try_again, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view makes the presenter skip callbacks that arrive later, because it
        // checks for a null view before each one.
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    public void onFileDeleted(String fileName) {
        // The message is formatted with the name the presenter passes, and the activity finishes
        // only after OK is pressed.
        MXAlertDialog.showMessageDialog(getContext(), getString(R.string.file_has_deleted, fileName), R.string.OK, new MXAlertDialog.DialogCallback() {
            @Override
            public void doPostExecute() {
                SignatureInitialsFragment.this.getActivity().finish();
            }
        });
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    private void openSignatureEditor() {
        // Ignore repeated taps within the click interval
        if (System.currentTimeMillis() - lastClickTime > clickIntervalMillis) {
            Bundle args = new Bundle();
            args.putBoolean("isAnonymous", anonymousSign);
            // Request code 202 ties the result to onActivityResult, and the editor is told whether
            // signing is anonymous. For example, taps at 10000 ms and 11500 ms: the second is
            // ignored because 1500 is not over 2000.
            NavigationUtils.startFragmentForResult(getActivity(), this, 202, FragmentTypes.getActivityClass(8),
                                                   SignatureFragment.class.getName(), args);

            lastClickTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 202 && Activity.RESULT_OK == resultCode) {
            // On RESULT_OK the intent is read without a null check, so the editor must return data
            // carrying the path.
            String path = data.getStringExtra("KEY_SIGN_FILE_PATH");
            AnnotationManager.getInstance().setSignaturePath(path);
            if (signatureImage != null) {
                ImageLoader.loadImageWithOptions(path, 0, 0, signatureImage.getWidth(), signatureImage.getHeight(), signatureImage);
                updateAcceptButton();
            }
        }
    }

    private void updateAcceptButton() {
        // Whitespace does not count as a name: "  " trims to empty and keeps the button disabled
        // even when a path is stored.
        boolean hasName = nameInput != null && !TextUtils.isEmpty(nameInput.getText().toString().trim());
        boolean hasSignature = !TextUtils.isEmpty(AnnotationManager.getInstance().getSignaturePath());

        if (acceptButton != null) {
            acceptButton.setEnabled(hasName && hasSignature);
        }
    }
}
