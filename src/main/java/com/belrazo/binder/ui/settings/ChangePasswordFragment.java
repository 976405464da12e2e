/*
 * Lets the signed-in user change their password. On view creation the fragment asks its
 * UsagePresenterImpl for the password rules, which arrive in showUsage and feed
 * PasswordRuleAdapter. Each edit of the new password is then checked against those rules to enable
 * or disable the Done button and to show or hide the rule list. Done runs a chain of local checks;
 * when all pass, it hands the old and new passwords to the presenter, which answers through
 * showLoading on success or showPasswordChangeError on failure.
 */
package com.belrazo.binder.ui.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.login.PasswordRuleAdapter;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.ItemVo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXListView;

import java.util.List;

/**
 * 修改密码
 */
public class ChangePasswordFragment extends PresenterFragment<UsageContract.UsagePresenter>
    implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, ActionBarProvider, UsageContract.UsageView {

    private AlertDialogFragment alertDialog;
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    /**
     * Hidden at start and shown only while the new password fails the rules.
     */
    private LinearLayout passwordRulesLayout;
    private MXListView passwordRulesList;
    /**
     * Holds the rules delivered to showUsage and judges each new password through
     * validatePassword.
     */
    private PasswordRuleAdapter passwordRulesAdapter;
    /**
     * Set only when the action bar is configured and null before that, hence the null checks in
     * onTextChanged.
     */
    private ActionBarView actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is created and given its data here, before the view exists, so
        // onViewCreated can attach it and load the rules.
        presenter = new UsagePresenterImpl();
        presenter.attachData(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_change_pass, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        oldPasswordEdit = (EditText) view.findViewById(R.id.et_old_pwd);
        newPasswordEdit = (EditText) view.findViewById(R.id.et_new_pwd);
        // The field starts with the neutral background; onTextChanged and onFocusChange later
        // switch it to the right or error style.
        newPasswordEdit.setBackgroundResource(R.drawable.edittext_password_rule_normal);
        confirmPasswordEdit = (EditText) view.findViewById(R.id.et_new_pwd_confirm);

        passwordRulesLayout = (LinearLayout) view.findViewById(R.id.password_rules_layout);
        passwordRulesLayout.setVisibility(View.GONE);
        passwordRulesList = (MXListView) view.findViewById(R.id.password_rules);
        // The adapter must exist before loadUsage runs below, since showUsage writes the rules
        // straight into it.
        passwordRulesAdapter = new PasswordRuleAdapter(SdkDelegate.getContext());
        passwordRulesList.setAdapter(passwordRulesAdapter);

        newPasswordEdit.addTextChangedListener(this);
        newPasswordEdit.setOnFocusChangeListener(this);

        // Attaching must come before loadUsage, because the presenter passes rules only to a view
        // it holds.
        presenter.attachView(this);
        presenter.loadUsage();
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isTabletDevice) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBarView) {
                // Kept so onTextChanged can enable or disable the Done button.
                actionBar = actionBarView;
                actionBarView.setTitle(R.string.Change_Password);
                actionBarView.showLeftBackButton(R.string.Back);
                actionBarView.showRightTextButton(R.string.Done);
            }
        };
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        if (id == R.id.btn_left_text) {
            goBack();
        } else if (id == R.id.btn_right_text) {
            submitPasswordChange();
        }
    }

    private void goBack() {
        // In a two-pane layout only this fragment is popped; otherwise the whole activity closes.
        if (AppUtils.isTwoPanes(getContext()))
            NavigationUtils.popFragment(getActivity());
        else
            NavigationUtils.finishActivity(getActivity());
    }

    /**
     * Checks run in a fixed order and stop at the first failure: empty old password, empty new
     * password, new equal to old, empty confirmation, new shorter than six characters, then a
     * mismatch. Empty fields only get focus, while the other failures open an error dialog. For
     * example, old "abc123" with new "abc123" gives the same-password dialog before the
     * confirmation field is even read.
     */
    private void submitPasswordChange() {
        // 隐藏键盘
        NavigationUtils.hideKeyboard(getActivity());

        // 旧密码是否为空
        String oldPassword = oldPasswordEdit.getText().toString();
        if (TextUtils.isEmpty(oldPassword)) {
            oldPasswordEdit.requestFocus();
            return;
        }

        // 新密码是否为空
        String password = newPasswordEdit.getText().toString();
        if (TextUtils.isEmpty(password)) {
            newPasswordEdit.requestFocus();
            return;
        }

        // This comes before the confirmation check, so an unchanged password is reported even when
        // the confirmation is empty.
        if (TextUtils.equals(oldPassword, password)) {
            showMessageDialog(getString(R.string.Error),
                    getString(R.string.new_password_same_as_old));
            return;
        }

        // 确认密码是否为空
        String confirmPassword = confirmPasswordEdit.getText().toString();
        if (TextUtils.isEmpty(confirmPassword)) {
            confirmPasswordEdit.requestFocus();
            return;
        }

        // The six-character floor is checked here on top of the adapter rules, which only gate the
        // Done button.
        if (password.length() < 6) {
            showMessageDialog(getString(R.string.Error),
                    getString(R.string.Err_Password_Min));
            return;
        }

        // 两次密码输入是否一致
        if (!TextUtils.equals(password, confirmPassword)) {
            showMessageDialog(getString(R.string.Error),
                    getString(R.string.Err_Password_Not_Match));
            return;
        }

        // The presenter reports back through showLoading or showPasswordChangeError.
        if (presenter != null)
            presenter.updateUsageField(oldPassword, password);
    }

    /**
     * Code 400 opens the Failed_Password_Not_Match dialog, code 3000 leaves the screen just as a
     * success does, and any other code shows the raw message through showError.
     */
    @Override
    public void showPasswordChangeError(int errorCode, String errorMsg) {
        if (errorCode == 400) {
            showMessageDialog(getString(R.string.Failed),
                    getString(R.string.Failed_Password_Not_Match));
            return;
        } else if (errorCode == 3000) {
            goBack();
            return;
        }

        showError(errorMsg);
    }

    /**
     * The presenter calls this after a successful change, so here it only leaves the screen.
     */
    @Override
    public void showLoading() {
        goBack();
    }

    /**
     * Fires for the new password field only. A passing password enables Done and hides the rules;
     * a failing one disables Done and shows them. Colour and background change only while the
     * field has focus, so text set without focus leaves its look alone.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (passwordRulesAdapter != null) {
            if (passwordRulesAdapter.validatePassword(s.toString())) {
                if (actionBar != null)
                    actionBar.setRightButtonEnabled(true);

                if (newPasswordEdit.hasFocus()) {
                    newPasswordEdit.setTextColor(SdkDelegate.getColor(R.color.password_rule_right));
                    newPasswordEdit.setBackgroundResource(R.drawable.edittext_password_rule_right);
                }

                if (passwordRulesLayout != null)
                    passwordRulesLayout.setVisibility(View.GONE);
            } else {
                if (actionBar != null)
                    actionBar.setRightButtonEnabled(false);

                if (newPasswordEdit.hasFocus()) {
                    newPasswordEdit.setTextColor(SdkDelegate.getColor(R.color.gray_dark));
                    newPasswordEdit.setBackgroundResource(R.drawable.edittext_password_rule_error);
                }

                if (passwordRulesLayout != null && passwordRulesLayout.getVisibility() != View.VISIBLE)
                    passwordRulesLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The new password field is the only view given this listener, so the cast to EditText holds.
     * Losing focus changes nothing and the last style stays; gaining focus restyles the field and
     * the rule list from its current text.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus)
            return;

        if (passwordRulesAdapter != null) {
            EditText editText = (EditText) v;
            String text = editText.getText().toString();
            if (passwordRulesAdapter.validatePassword(text)) {
                v.setBackgroundResource(R.drawable.edittext_password_rule_right);
                if (passwordRulesLayout != null)
                    passwordRulesLayout.setVisibility(View.GONE);
            } else {
                v.setBackgroundResource(R.drawable.edittext_password_rule_error);
                if (passwordRulesLayout != null)
                    passwordRulesLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * An empty Bundle goes in as the arguments, and the OK button reports to this fragment.
     */
    private void showMessageDialog(String title, String message) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton(R.string.OK, this);
        Bundle arguments = new Bundle();
        builder.putArguments(arguments);

        // Each call replaces the alertDialog reference with the newest dialog.
        alertDialog = builder.build();
        super.showDialog(alertDialog, "alert_dlg");
    }

    /**
     * Called by the presenter once the rules load; it hands the list to the adapter and redraws
     * it.
     */
    @Override
    public void showUsage(List<ItemVo> rules) {
        passwordRulesAdapter.setRules(rules);
        passwordRulesAdapter.notifyDataSetChanged();
    }
}
