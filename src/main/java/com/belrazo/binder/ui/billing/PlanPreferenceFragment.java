/*
 * Shows the user's billing plan as a preference screen where three packs can be compared. When the
 * view is created, the presenter fetches the plan config. loadPlans stores each plan's JSON by
 * name, and the presenter then asks for the current plan's radio to be checked, sets the summary
 * and hides the action button. Checking a radio copies that plan's feature flags and caps into a
 * private SharedPreferences file, and the change listener turns each changed key into an icon or a
 * progress bar. The single action button then becomes Upgrade or More info, as the presenter
 * decides, and its tag routes the click.
 */
package com.belrazo.binder.ui.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.isdk.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlanPreferenceFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        PlanView, ActionBarProvider {
    /**
     * Plan JSON objects keyed by their "name" field, filled by loadPlans. The radio handler and
     * the size and user caps read it, so a radio checked before the fetch completes finds no plan
     * and writes no values.
     */
    private Map<String, JSONObject> plans;
    private SharedPreferences prefs;
    /**
     * Code of the checked radio, passed to the presenter to choose which button appears; null
     * until a radio is checked.
     */
    private String selectedPlanCode;
    /**
     * Epoch milliseconds from the config's plan_limit_start_date. A value of 0, which optLong also
     * returns when the field is absent, hides the limitations line in showPlanSummary.
     */
    private long planLimitStartDate;
    /**
     * Single action button whose text and tag switch between Upgrade and More info; onClick reads
     * the tag to pick the action.
     */
    private Button upgradeButton;
    /**
     * Created in onCreate and released in onDestroy. Its link to this view spans onViewCreated to
     * onDestroyView, so fetch callbacks that arrive later skip the UI.
     */
    private PlanPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs onCreatePreferences, so the pack preference can be looked up right
        // after it.
        super.onCreate(savedInstanceState);
        // The pack's radio changes arrive in onCheckedChanged.
        PackPreference planTypePreference = (PackPreference) getPreferenceScreen().findPreference("pack");
        if (planTypePreference != null)
            planTypePreference.setCheckListener(this);

        plans = new HashMap<String, JSONObject>();

        // All plan values live in a private file named billing_preferences, which onDestroy
        // clears, so stored values do not carry over between visits.
        String PREF_NAME = "billing_preferences";
        this.getPreferenceManager().setSharedPreferencesName(PREF_NAME);
        this.getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
        prefs = this.getPreferenceManager().getSharedPreferences();
        // Registering here makes each commit from onCheckedChanged update icons and bars through
        // onSharedPreferenceChanged.
        prefs.registerOnSharedPreferenceChangeListener(this);

        // attachData registers the presenter for profile changes; the view is attached later, in
        // onViewCreated, which starts the fetch.
        presenter = new PlanPresenterImpl();
        presenter.attachData(null);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.pref_pack_info);
        // The category title from the XML passes through the branding wording before display; a
        // missing category is skipped.
        PreferenceCategory category = (PreferenceCategory) getPreferenceScreen().findPreference("meet_category");
        if (category != null) {
            String content = category.getTitle().toString();
            category.setTitle(BrandingManager.getInstance().applyWording(content));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        return super.onCreateView(inflater, container, b);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // The layout must contain btn_create, since the button is used here without a null check.
        upgradeButton = (Button) rootView.findViewById(R.id.btn_create);
        upgradeButton.setOnClickListener(this);

        // Attaching starts the plan fetch and shows progress, so it waits until the button exists
        // for the result handlers to use.
        if (presenter != null)
            presenter.attachView(this);
    }

    @Override
    public void onDestroyView() {
        // Detaching before the view is destroyed makes late fetch callbacks skip the screen.
        if (presenter != null)
            presenter.detachView();

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // release unregisters the presenter from profile changes; nulling it makes the other
            // handlers skip presenter calls.
            presenter.release();
            presenter = null;
        }

        if (prefs != null) {
            // Clearing the stored plan values means a reopened screen starts empty until a radio
            // is checked again; the listener is removed after this commit.
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.commit();
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }

        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Both stay null when the checked id matches no branch or the plan is not in the map, and
        // then the matching write block below is skipped.
        JSONObject feature = null, limit = null;
        if (checkedId == R.id.radio_single) {
            // Radio-to-plan mapping: single is "individual" / "belrazo-business-single", standard
            // is "business" / "belrazo-business-free", premium is "business-pro" /
            // "belrazo-business-pro-monthly". A plan missing from the map writes nothing, and the
            // earlier values stay.
            JSONObject businessPlan = plans.get("individual");
            if (businessPlan != null) {
                feature = businessPlan.optJSONObject("feature");
                limit = businessPlan.optJSONObject("plan_cap");
            }
            selectedPlanCode = "belrazo-business-single";
        } else if (checkedId == R.id.radio_standard) {
            JSONObject businessPlan = plans.get("business");
            if (businessPlan != null) {
                feature = businessPlan.optJSONObject("feature");
                limit = businessPlan.optJSONObject("plan_cap");
            }
            selectedPlanCode = "belrazo-business-free";
        } else if (checkedId == R.id.radio_premium) {
            JSONObject businessProPlan = plans.get("business-pro");
            if (businessProPlan != null) {
                feature = businessProPlan.optJSONObject("feature");
                limit = businessProPlan.optJSONObject("plan_cap");
            }
            selectedPlanCode = "belrazo-business-pro-monthly";
        }
        // One commit covers all keys. SharedPreferences then notifies the listener once for each
        // key whose value the commit changed, so a flag with the same value in both plans leaves
        // its icon as it was.
        SharedPreferences.Editor editor = prefs.edit();
        if (feature != null) {
            // optBoolean yields false for an absent flag, so a plan that omits a feature shows it
            // as disabled.
            editor.putBoolean("admin_console", feature.optBoolean("admin_console"));
            editor.putBoolean("kick_user", feature.optBoolean("kick_user"));
            editor.putBoolean("csv_import_user", feature.optBoolean("csv_import_user"));
            editor.putBoolean("transfer_board_ownership",
                    feature.optBoolean("transfer_board_ownership"));
            editor.putBoolean("delete_user", feature.optBoolean("delete_user"));
            editor.putBoolean("branding", feature.optBoolean("branding"));
            editor.putBoolean("usage_statistics", feature.optBoolean("usage_statistics"));
            editor.putBoolean("biz_dir", feature.optBoolean("biz_dir"));
            editor.putBoolean("priority_support", feature.optBoolean("priority_support"));
            editor.putBoolean("domain_sso", feature.optBoolean("domain_sso"));
            editor.putBoolean("ldap_dir", feature.optBoolean("ldap_dir"));
            editor.putBoolean("identity_management", feature.optBoolean("identity_management"));
        }
        if (limit != null) {
            // Absent caps read as 0, which the listener shows as Unlimited. board_history_max and
            // meet_duration_max are milliseconds, and client_max_body_size is bytes.
            editor.putLong("board_history_max", limit.optLong("board_history_max"));
            editor.putInt("user_integrations_max", limit.optInt("user_integrations_max"));
            editor.putLong("client_max_body_size", limit.optLong("client_max_body_size"));
            editor.putInt("session_users_max", limit.optInt("session_users_max"));
            editor.putLong("meet_duration_max", limit.optLong("meet_duration_max"));
        }
        editor.commit();

        //hide button.
        if (upgradeButton != null)
            upgradeButton.setVisibility(View.GONE);

        // The button was just hidden; selectPlan may show Upgrade or More info again for the new
        // code, and otherwise it stays hidden.
        if (presenter != null)
            presenter.selectPlan(selectedPlanCode);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Each feature flag maps to an enabled icon or its _disable variant; a key with no
        // matching preference on screen is ignored by setPreferenceIcon.
        if ("admin_console".equals(key)) {
            int resId = prefs.getBoolean(key, false) ?
                    R.drawable.billing_admin_console : R.drawable.billing_admin_console_disable;
            setPreferenceIcon(key, resId);
        } else if ("biz_dir".equals(key)) {
            int resId = prefs.getBoolean(key, false) ?
                    R.drawable.billing_business_directory : R.drawable.billing_business_directory_disable;
            setPreferenceIcon(key, resId);
        } else if ("priority_support".equals(key)) {
            int resId = prefs.getBoolean(key, false) ?
                    R.drawable.billing_priority_support : R.drawable.billing_priority_support_disable;
            setPreferenceIcon(key, resId);
        } else if ("branding".equals(key)) {
            int resId = prefs.getBoolean(key, false) ?
                    R.drawable.billing_branding : R.drawable.billing_branding_disable;
            setPreferenceIcon(key, resId);
        } else if ("usage_statistics".equals(key)) {
            int resId = prefs.getBoolean(key, false) ?
                    R.drawable.billing_usage_statistic : R.drawable.billing_usage_statistic_disable;
            setPreferenceIcon(key, resId);
        } else if ("csv_import_user".equals(key)) {
            int resId = prefs.getBoolean(key, false) ?
                    R.drawable.billing_csv_user_import : R.drawable.billing_csv_user_import_disable;
            setPreferenceIcon(key, resId);
        } else if ("transfer_board_ownership".equals(key)) {
            int resId = prefs.getBoolean(key, false) ?
                    R.drawable.billing_transfer_binder_ownership : R.drawable.billing_transfer_binder_ownership_disable;
            setPreferenceIcon(key, resId);
        } else if ("delete_user".equals(key)) {
            int resId = prefs.getBoolean(key, false) ?
                    R.drawable.billing_delete_user : R.drawable.billing_delete_user_disable;
            setPreferenceIcon(key, resId);
        } else if ("domain_sso".equals(key)) {
            int resId = prefs.getBoolean(key, false) ?
                    R.drawable.billing_sso : R.drawable.billing_sso_disable;
            setPreferenceIcon(key, resId);
        } else if ("identity_management".equals(key)) {
            int resId = prefs.getBoolean(key, false) ?
                    R.drawable.billing_identity_management : R.drawable.billing_identity_management_disable;
            setPreferenceIcon(key, resId);
        } else if ("kick_user".equals(key)) {
            int resId = prefs.getBoolean(key, false) ?
                    R.drawable.billing_kick_user_out : R.drawable.billing_kick_user_out_disable;
            setPreferenceIcon(key, resId);
        } else if ("ldap_dir".equals(key)) {
            int resId = prefs.getBoolean(key, false) ?
                    R.drawable.billing_ldap : R.drawable.billing_ldap_disable;
            setPreferenceIcon(key, resId);
        } else if ("board_history_max".equals(key)) {
            // Milliseconds become whole days. For example, 7,776,000,000 / 86,400,000 = 90 days,
            // drawn as 90 of a fixed 900-day scale; 0 means no limit and shows Unlimited with an
            // empty bar.
            int days = (int) (prefs.getLong(key, 0) / (24 * 60 * 60 * 1000));
            ProgressPreference pref = (ProgressPreference) findPreference(key);
            if (pref != null) {
                if (days == 0) {
                    pref.setProgressAndMax(0, 0);
                    pref.setValueText(SdkDelegate.getString(R.string.Unlimited));
                } else {
                    int maxDays = 300 * 3;
                    pref.setProgressAndMax(days, maxDays);
                    pref.setValueText(String.valueOf(days));
                }
                pref.setUnitResId(R.string.Days);
            }
        } else if ("user_integrations_max".equals(key)) {
            // Integrations are drawn against a fixed scale of 10, so a cap of 3 shows as 3 of 10;
            // 0 shows Unlimited.
            int maxIntegrations = prefs.getInt(key, 0);
            ProgressPreference pref = (ProgressPreference) findPreference(key);
            if (pref != null) {
                if (maxIntegrations == 0) {
                    pref.setProgressAndMax(0, 0);
                    pref.setValueText(SdkDelegate.getString(R.string.Unlimited));
                } else {
                    int plan3Integrations = 10;
                    pref.setProgressAndMax(maxIntegrations, plan3Integrations);
                    pref.setValueText(String.valueOf(maxIntegrations));
                }
                pref.setUnitResId(0);
            }
        } else if ("client_max_body_size".equals(key)) {
            long maxBytes = prefs.getLong(key, 0);
            ProgressPreference pref = (ProgressPreference) findPreference(key);
            if (pref != null) {
                if (maxBytes == 0) {
                    pref.setProgressAndMax(0, 0);
                    pref.setValueText(SdkDelegate.getString(R.string.Unlimited));
                } else {
                    // The bar compares raw bytes with the business-pro plan's cap, while the text
                    // shows whole megabytes: 104,857,600 bytes shows 100. Before plans load, bar
                    // and text keep their previous values.
                    long maxMBytes = maxBytes / (1024 * 1024);
                    JSONObject businessProPlan = plans.get("business-pro");
                    if (businessProPlan != null) {
                        JSONObject limit = businessProPlan.optJSONObject("plan_cap");
                        long plan3MaxBytes = limit.optLong("client_max_body_size");
                        pref.setProgressAndMax(maxBytes, plan3MaxBytes);
                        pref.setValueText(String.valueOf(maxMBytes));
                    }
                }
                pref.setUnitResId(R.string.MB);
            }
        } else if ("session_users_max".equals(key)) {
            ProgressPreference pref = (ProgressPreference) findPreference(key);
            if (pref != null) {
                // The user count is drawn against the business-pro plan's session_users_max, e.g.
                // 25 of 100. Without that plan or its plan_cap nothing is set, and no unit is set
                // for this key.
                int users = prefs.getInt(key, 0);
                if (users == 0) {
                    pref.setProgressAndMax(0, 0);
                    pref.setValueText(SdkDelegate.getString(R.string.Unlimited));
                } else {
                    JSONObject businessProPlan = plans.get("business-pro");
                    if (businessProPlan != null) {
                        JSONObject limit = businessProPlan.optJSONObject("plan_cap");
                        if (limit != null) {
                            int maxUsers = limit.optInt("session_users_max");
                            pref.setProgressAndMax(users, maxUsers);
                            pref.setValueText(String.valueOf(users));
                        }
                    }
                }
            }
        } else if ("meet_duration_max".equals(key)) {
            ProgressPreference pref = (ProgressPreference) findPreference(key);
            if (pref != null) {
                // The title is set on every change. Minutes come from milliseconds: 3,600,000 /
                // 60,000 = 60, shown as 60 of a fixed 90-minute scale.
                pref.setTitle(getString(R.string.of_duration_minutes));
                long millis = prefs.getLong(key, 0);
                if (millis == 0) {
                    pref.setProgressAndMax(0, 0);
                    pref.setValueText(SdkDelegate.getString(R.string.Unlimited));
                } else {
                    long per = 90;
                    long minutes = millis / (1000 * 60);
                    pref.setProgressAndMax(minutes, per);
                    pref.setValueText(String.valueOf(minutes));
                }
            }
        }
    }

    /**
     * Finds the preference by the same key as the stored flag, so each feature row's preference
     * key must match its flag name.
     */
    private void setPreferenceIcon(String key, int resId) {
        Preference pref = findPreference(key);
        if (pref != null) {
            pref.setIcon(resId);
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean foreground) {
        // Sets the title, a back button on the left and a Close text button on the right; the
        // foreground argument is not used.
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.your_plan);
                actionBar.showLeftBackButton(0);
                actionBar.showRightTextButton(R.string.Close);
            }
        };
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // A click on btn_right_text finishes the activity. A click on btn_create acts on the tag
        // last set by showUpgradeButton or showMoreInfoButton, and does nothing once the presenter
        // is released.
        if (id == R.id.btn_right_text) {
            NavigationUtils.finishActivity(getActivity());
        } else if (id == R.id.btn_create) {
            String tag = (String) upgradeButton.getTag();
            if (presenter != null) {
                if ("action_upgrade".equals(tag)) {
                    onUpgradeClicked();
                } else if ("action_more_info".equals(tag)) {
                    presenter.requestBusinessProInfo();
                }
            }
        }
    }

    /**
     * Only hands off to the presenter, which reports back through showCreateOrgResult.
     */
    private void onUpgradeClicked() {
        if (presenter != null)
            presenter.startUpgrade();
    }

    @Override
    public void loadPlans(JSONObject response) {
        // Each named plan in the "plan" array is stored under its name; an entry without a name is
        // skipped, and a repeated name keeps the later object.
        JSONArray planArray = response.optJSONArray("plan");
        if (planArray != null) {
            for (int i = 0; i < planArray.length(); i++) {
                JSONObject planObject = planArray.optJSONObject(i);
                String name = planObject.optString("name");
                if (!StringUtils.isNullOrEmpty(name))
                    plans.put(name, planObject);
            }
        }
        planLimitStartDate = response.optLong("plan_limit_start_date");
    }

    @Override
    public void selectPlanRadio(String planCode) {
        // Any code other than the single or free codes, including null, checks the premium radio.
        PackPreference pref = (PackPreference) getPreferenceScreen().findPreference("pack");
        if (pref != null) {
            if ("belrazo-business-single".equals(planCode)) {
                pref.checkPack(R.id.radio_single);
            } else if ("belrazo-business-free".equals(planCode)) {
                pref.checkPack(R.id.radio_standard);
            } else {
                pref.checkPack(R.id.radio_premium);
            }
        }
    }

    @Override
    public void showPlanSummary(String planCode) {
        PackPreference pref = (PackPreference) getPreferenceScreen().findPreference("pack");
        if (pref != null) {
            String summary;
            // Uses the same fallback as selectPlanRadio: an unknown or null code is summarised as
            // the business pro plan.
            if ("belrazo-business-single".equals(planCode)) {
                summary = SdkDelegate.getFormattedString(R.string.your_plan_c176779308026d61088fc8ecd5038fee,
                        SdkDelegate.getString(R.string.individual_free));
            } else if ("belrazo-business-free".equals(planCode)) {
                summary = SdkDelegate.getFormattedString(R.string.your_plan_c176779308026d61088fc8ecd5038fee,
                        SdkDelegate.getString(R.string.business_free));
            } else {
                summary = SdkDelegate.getFormattedString(R.string.your_plan_c176779308026d61088fc8ecd5038fee,
                        SdkDelegate.getString(R.string.business_pro));
            }
            pref.setPlanTitle(summary);
            if (planLimitStartDate != 0) {
                // The start date is formatted for the device locale with day and year.
                String contextText = SdkDelegate.getFormattedString(R.string.the_plan_limitations_will_be_enforced_from,
                        DateUtils.formatDateTime(getContext(),
                                planLimitStartDate,
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
                pref.setPlanLimitations(contextText);
            } else {
                pref.setPlanLimitations(null);
            }
        }
    }

    @Override
    public void showUpgradeButton() {
        if (upgradeButton != null) {
            upgradeButton.setText(R.string.UPGRADE);
            // onClick compares the tag, not the text, so text and tag must change together.
            upgradeButton.setTag("action_upgrade");
            upgradeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showMoreInfoButton() {
        if (upgradeButton != null) {
            upgradeButton.setText(R.string.more_info);
            upgradeButton.setTag("action_more_info");
            upgradeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showCreateOrgResult(boolean success) {
        if (success) {
            // success is the email-verified flag from the presenter: a verified user goes to the
            // create-organization screen, and any other user gets a message dialog.
            NavigationUtils.pushFragment(getActivity(), CreateOrgFragment.class, null, false);
        } else {
            MXAlertDialog.showSimpleMessageDialog(SdkDelegate.getContext(),
                    getString(R.string.oops_you_dont_have_privilege_to_create_business_org_since_you_didnt_verify_your_email_please_verify_), null);
        }
    }

    @Override
    public void showProgress() {
        ProgressHud.show(getActivity());
    }

    @Override
    public void hideProgress() {
        ProgressHud.dismiss();
    }

    @Override
    public void showError(String message) {
    }

    @Override
    public void hideUpgradeButton() {
        if (upgradeButton != null) {
            upgradeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void showUpgradeConfirmation() {
        // Shown after the business-pro info request succeeds in the presenter.
        com.belrazo.binder.ui.util.MXAlertDialog.showConfirmDialog(getActivity(),
                this.getString(R.string.your_plan),
                this.getString(R.string.the_upgrade_information_about_belrazo_business_pro_was_emailed_to_you),
                R.string.Confirm,
                new com.belrazo.binder.ui.util.MXAlertDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void doPostExecute() {
                    }
                });
    }

    @Override
    public void setPackSelectable(boolean canSelect) {
        PackPreference pref = (PackPreference) getPreferenceScreen().findPreference("pack");
        if (pref != null) {
            // The flag goes straight to the pack preference's standard option; without a pack
            // preference it is ignored.
            pref.setStandardVisible(canSelect);
        }
    }

    @Override
    public void onBusinessProInfoFailed() {
    }
}
