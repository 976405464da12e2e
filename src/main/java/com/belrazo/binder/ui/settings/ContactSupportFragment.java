package com.belrazo.binder.ui.settings;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.belrazo.binder.R;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Contact-support screen: a category picker and a free-text details field, sent through the
 * presenter as a subject and a message.
 */
public class ContactSupportFragment extends BaseFragment2
    implements View.OnClickListener, AdapterView.OnItemSelectedListener, ActionBarProvider, RequestView {

    private final static String TAG = "h";
    private EditText detailsEdit;

    private Spinner categorySpinner;
    private List<String> categories;
    private ActionBarView actionBar;
    private FeedbackPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order must match the indexes in getSelectedCategory: 0 Bug, 1 Question, 2 Billing
        // request, 3 Sales question. These labels are localized, but the subject uses fixed
        // English names.
        categories = new ArrayList<>();
        categories.add(getString(R.string.Bug));
        categories.add(getString(R.string.Question));
        categories.add(getString(R.string.Billing_request));
        categories.add(getString(R.string.Sales_question));

        presenter = new FeedbackPresenterImpl();
        presenter.attachData(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_contact_support, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        categorySpinner = (Spinner) view.findViewById(R.id.spinner);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getContext(),
            R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(dataAdapter);
        categorySpinner.setOnItemSelectedListener(this);

        detailsEdit = (EditText) view.findViewById(R.id.et_details);
        detailsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The bar is null until configure runs. Empty details hide the right button; any text
                // shows Send.
                if (actionBar != null) {
                    if (TextUtils.isEmpty(s)) {
                        actionBar.hideRightButton();
                    } else {
                        actionBar.showRightTextButton(R.string.Send);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        View rowCategory = view.findViewById(R.id.row_category);
        if (rowCategory != null) {
            // The row is shown only when the flag is on. The spinner still exists when hidden, so
            // getSelectedCategory reads position 0, "Bug".
            rowCategory.setVisibility(
                FeatureFlags.getInstance().isEnabled(R.bool.enable_category_on_contact_support) ? View.VISIBLE : View.GONE);
        }
        presenter.attachView(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The view is detached here, and the presenter is released only in onDestroy.
        if (presenter != null)
            presenter.detachView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
    }

    @Override
    public void onDone() {
        NavigationUtils.finishActivity(getActivity());
    }

    /**
     * A failure also closes the screen, the same as success.
     */
    @Override
    public void onFailure(int errCode, String errMsg) {
        NavigationUtils.finishActivity(getActivity());
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isTabletDevice) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBar = actionBarView;
                actionBarView.setTitle(R.string.Contact_Support);
                actionBarView.showLeftTextButton(R.string.Cancel);
                actionBarView.hideRightButton();
            }
        };
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_left_text) {
            NavigationUtils.finishActivity(getActivity());
        } else if (id == R.id.btn_right_text) {
            sendFeedback();
        }
    }

    private void sendFeedback() {
        String subject;
        String planType = "";
        final String plan = MyProfileInteractorImpl.getInstance().getModifiedAt();
        // The two listed plan ids map to Business and Individual. Any other value, including an
        // empty string, maps to Business Pro.
        switch (plan) {
            case "belrazo-business-free":
                planType = "Business";
                break;
            case "belrazo-business-single":
                planType = "Individual";
                break;
            default:
                planType = "Business Pro";
                break;
        }
        // A non-empty app key becomes the whole subject. Otherwise the subject is
        // plan-ANDROID-category, e.g. "Business-ANDROID-Question".
        if (TextUtils.isEmpty(SdkDelegate.getInstance().getAppKey())) {
            subject = String.format("%s-ANDROID-%s", planType, getSelectedCategory());
        } else {
            subject = SdkDelegate.getInstance().getAppKey();
        }
        String details = detailsEdit.getText().toString();
        // The message is the details, an empty line, then app name, version and device. For
        // example, details "Hi", version 1.0, model X on release 12 give "Hi\n\nSent via\n<app
        // name> App Version: 1.0\nDevice/OS: X/12".
        String message = String.format("%s\n%s\nSent via\n%s App Version: %s\nDevice/OS: %s",
            details == null ? "" : details, "",
            SdkDelegate.getString(R.string.app_name),
            SdkDelegate.getInstance().getVersionProvider().getVersionProvider().getVersionName(),
            String.format("%s/%s", Build.MODEL, Build.VERSION.RELEASE));
        Log.d(TAG, "clickOnSend(), subject={}, message={}", subject, message);

        if (presenter != null)
            presenter.submit(subject, message);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Returns the fixed English label for the subject whatever the UI language. Returns an empty
     * string if the spinner is missing or the position is outside 0 to 3.
     */
    private String getSelectedCategory() {
        if (categorySpinner == null)
            return "";

        switch (categorySpinner.getSelectedItemPosition()) {

            case 0:
                return "Bug";
            case 1:
                return "Question";
            case 2:
                return "Billing request";
            case 3:
                return "Sales question";

            default:
                return "";
        }
    }

}
