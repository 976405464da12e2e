/*
 * Collects free-text feedback and sends it through FeedbackPresenterImpl, with a subject and
 * message built from the user's plan, the app version and the device. The Send button appears only
 * while the text field is non-empty. Any result from the presenter, success or failure, closes the
 * activity. The presenter is attached in onViewCreated, detached in onDestroyView and released in
 * onDestroy.
 */
package com.belrazo.binder.ui.settings;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;

public class FeedbackFragment extends BaseFragment2 implements View.OnClickListener,
                                                               ActionBarProvider,
                                                               RequestView {
    private final static String TAG = FeedbackFragment.class.getSimpleName();

    private FeedbackPresenter presenter;

    private EditText etDetails;
    private ActionBarView actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Data is attached in onCreate so the presenter is ready before onViewCreated attaches the
        // view.
        presenter = new FeedbackPresenterImpl();
        presenter.attachData(null);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        //inflate layout
        mRootView = inflater.inflate(R.layout.fragment_send_feedback, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etDetails = (EditText) view.findViewById(R.id.et_details);
        // Shows Send for any text and hides it when the field empties, so sending needs at least
        // one character. Until the action bar is configured, typing changes nothing.
        etDetails.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (actionBar != null) {
                    if (TextUtils.isEmpty(s)) {
                        actionBar.hideRightButton();
                    } else {
                        actionBar.showRightTextButton(R.string.Send);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        presenter.attachView(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Nulled after release, so a later sendFeedback skips the submit.
            presenter.release();
            presenter = null;
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isTopLevel) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                // Stored so the text watcher can show or hide the Send button.
                FeedbackFragment.this.actionBar = actionBar;
                FeedbackFragment.this.actionBar.setTitle(R.string.Submit_Feedback);
                FeedbackFragment.this.actionBar.showLeftTextButton(R.string.Cancel);
                // Send stays hidden until the first character is typed.
                FeedbackFragment.this.actionBar.hideRightButton();
            }
        };
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.btn_left_text) {
            NavigationUtils.finishActivity(getActivity());
        } else if (id == R.id.btn_right_text) {
            sendFeedback();
        }
    }

    @Override
    public void onDone() {
        NavigationUtils.finishActivity(getActivity());
    }

    /**
     * A failed send also closes the screen, with no message shown.
     */
    @Override
    public void onFailure(int errorCode, String errorMessage) {
        NavigationUtils.finishActivity(getActivity());
    }

    private void sendFeedback() {
        // The getModifiedAt value picks the plan label. "belrazo-business-single" maps to
        // Individual, "belrazo-business-free" to Business, and anything else to Business Pro.
        String package_id = MyProfileInteractorImpl.getInstance().getModifiedAt();

        String productPlan = "";
        // For example, a package id of "belrazo-business-free" gives the subject
        // "Business-ANDROID-Product Feedback".
        switch (package_id) {
            case "belrazo-business-single":
                productPlan = "Individual";
                break;
            case "belrazo-business-free":
                productPlan = "Business";
                break;
            default:
                productPlan = "Business Pro";
                break;
        }
        String subject = String.format("%s-ANDROID-%s",
                productPlan,
                "Product Feedback");

        String details = etDetails.getText().toString();
        // The second argument is an empty string, which leaves a blank line after the details. For
        // details "Hi", the message reads "Hi", then a blank line, then "Sent via", then the app
        // name with its version name, then "Device/OS: " with the model and OS release joined by a
        // slash.
        String message = String.format("%s\n%s\nSent via\n%s App Version: %s\nDevice/OS: %s",
                details == null ? "" : details,
                "",
                SdkDelegate.getString(R.string.app_name),
                SdkDelegate.getInstance().getVersionProvider().getVersionProvider().getVersionName(),
                String.format("%s/%s", Build.MODEL, Build.VERSION.RELEASE));

        // The full message, including the user's own text, goes to the debug log.
        Log.d(TAG, "clickOnSend(), subject={}, message={}", subject, message);
        // The presenter is null once onDestroy has run.
        if (presenter != null) {
            presenter.submit(subject, message);
        }
    }
}
