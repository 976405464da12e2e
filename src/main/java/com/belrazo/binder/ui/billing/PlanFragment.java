/*
 * Shows the plan chooser: a pack preference with radio options and progress rows for the chosen
 * plan's limits. YourPlanPresenterImpl fetches the config when the view attaches, then calls
 * showPlans to index the plans by name, followed by selectPlan and showPlanName with the current
 * plan. A radio change writes that plan's plan_cap limits into the private "billing_preferences"
 * file. The change listener turns each written key into a row's progress, value text and unit, so
 * the file links selection to display. onDestroy clears it.
 */
package com.belrazo.binder.ui.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.isdk.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlanFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, YourPlanView, ActionBarProvider {

	private SharedPreferences prefs;

	private String selectedPlan;
	/**
	 * Plan JSON objects keyed by their name field, filled by showPlans; lookups before that return
	 * null.
	 */
	private Map<String, JSONObject> plansByName;

	private YourPlanPresenter presenter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PackPreference pref = (PackPreference) super.getPreferenceScreen().findPreference("pack");
		if (pref != null) {
			// Routes the pack's radio changes to onCheckedChanged.
			pref.setCheckListener(this);
		}
		plansByName = new HashMap<>();
		super.getPreferenceManager().setSharedPreferencesName("billing_preferences");
		super.getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
		// Handle to the private billing file that onCheckedChanged writes and the listener reads
		// back.
		prefs = super.getPreferenceManager().getSharedPreferences();
		prefs.registerOnSharedPreferenceChangeListener(this);
		presenter = new YourPlanPresenterImpl();
		presenter.attachData(null);
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		// Load the preferences from an XML resource
		super.addPreferencesFromResource(R.xml.pref_your_plan);
		PackPreference pref = (PackPreference) super.getPreferenceScreen().findPreference("pack");
		pref.setExpanded(true);
		PreferenceCategory prefs = (PreferenceCategory) super.getPreferenceScreen().findPreference("meet_category");
		if (prefs != null) {
			// The category title goes through branding wording replacement before display.
			prefs.setTitle(BrandingManager.getInstance().applyWording(prefs.getTitle().toString()));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The layout must contain this button, or setOnClickListener throws.
		View viewById = view.findViewById(R.id.btn_compare_plan);
		viewById.setOnClickListener(this);
		if (presenter != null){
			presenter.attachView(this);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		if (presenter != null){
			presenter.detachView();
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		if (presenter != null) {
			presenter.release();
			presenter = null;
		}
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			// Wipes all stored limits synchronously before the listener is removed.
			edit.clear();
			edit.commit();

			prefs.unregisterOnSharedPreferenceChangeListener(this);
		}
		super.onDestroy();
	}

	/**
	 * Maps each radio to a plans entry and a plan identifier: single to "individual", standard to
	 * "business", premium to "business-pro". Missing plan_cap keys read as 0 through
	 * optLong/optInt, which the listener shows as unlimited. An unknown id or unloaded plan still
	 * commits an empty edit.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		JSONObject planCap = null;
		if (checkedId == R.id.radio_single) {
			JSONObject pBusiness = plansByName.get("individual");
			if (pBusiness != null) {
				planCap = pBusiness.optJSONObject("plan_cap");
			}

			selectedPlan = "belrazo-business-single";
		} else if (checkedId == R.id.radio_standard) {
			JSONObject pBusinessFree = plansByName.get("business");
			if (pBusinessFree != null) {
				planCap = pBusinessFree.optJSONObject("plan_cap");
			}
			selectedPlan = "belrazo-business-free";
		} else if (checkedId == R.id.radio_premium) {
			JSONObject pBusinessPro = plansByName.get("business-pro");
			if (pBusinessPro != null) {
				planCap = pBusinessPro.optJSONObject("plan_cap");
			}
			selectedPlan = "belrazo-business-pro-monthly";
		}
		SharedPreferences.Editor editor = prefs.edit();
		if (planCap != null) {
			long board_history_max = planCap.optLong("board_history_max");
			int user_integrations_max = planCap.optInt("user_integrations_max");
			long client_max_body_size = planCap.optLong("client_max_body_size");
			int session_users_max = planCap.optInt("session_users_max");
			long meet_duration_max = planCap.optLong("meet_duration_max");
			// Listeners hear only keys whose value changes on commit, so choosing a plan with
			// identical limits leaves those rows as they are.
			editor.putLong("board_history_max", board_history_max);
			editor.putInt("user_integrations_max", user_integrations_max);
			editor.putLong("client_max_body_size", client_max_body_size);
			editor.putInt("session_users_max", session_users_max);
			editor.putLong("meet_duration_max", meet_duration_max);
		}
		editor.commit();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if ("board_history_max".equals(key)) {
			// Milliseconds to whole days: 2,592,000,000 / 86,400,000 = 30, drawn against a maximum
			// of 900. Anything under one day truncates to 0 and shows as unlimited.
			long daysL = sharedPreferences.getLong(key, 0) / (24 * 3600 * 1000); // In days
			int days = (int) daysL;
			ProgressPreference pref = (ProgressPreference) super.findPreference(key);
			if (pref != null) {
				if (days == 0) {
					pref.setProgressAndMax(0, 0);
					pref.setValueText(SdkDelegate.getString(R.string.Unlimited));
				} else {
					pref.setProgressAndMax(days, 900);
					pref.setValueText(String.valueOf(days));
				}
				pref.setUnitResId(R.string.Days);
			}
		} else if ("user_integrations_max".equals(key)) {
			// A count of users drawn against a maximum of 10, with no unit.
			int users = sharedPreferences.getInt(key, 0);
			ProgressPreference pref = (ProgressPreference) super.findPreference(key);
			if (pref != null) {
				if (users == 0) {
					pref.setProgressAndMax(0, 0);
					pref.setValueText(SdkDelegate.getString(R.string.Unlimited));
				} else {
					pref.setProgressAndMax(users, 10);
					pref.setValueText(String.valueOf(users));
				}
				pref.setUnitResId(0);
			}
		} else if ("client_max_body_size".equals(key)) {
			long document = sharedPreferences.getLong(key, 0);
			ProgressPreference pref = (ProgressPreference) super.findPreference(key);
			if (pref != null) {
				if (document == 0) {
					pref.setProgressAndMax(0, 0);
					pref.setValueText(SdkDelegate.getString(R.string.Unlimited));
				} else {
					// Example: 104,857,600 bytes shows "100" MB, while the bar compares raw bytes
					// with the business-pro cap; without that plan loaded the row is left
					// unchanged.
					long mb = document / (1024 * 1024); // to MB;
					JSONObject pBusinessFree = plansByName.get("business-pro");
					if (pBusinessFree != null) {
						JSONObject planCap = pBusinessFree.optJSONObject("plan_cap");
						if (planCap != null) {
							long size = planCap.optLong("client_max_body_size");
							pref.setProgressAndMax(document, size);
							pref.setValueText(String.valueOf(mb));
						}
					}
				}
				pref.setUnitResId(R.string.MB);
			}
		} else if ("session_users_max".equals(key)) {
			ProgressPreference pref = (ProgressPreference) super.findPreference(key);
			if (pref != null) {
				int groups = sharedPreferences.getInt(key, 0);
				if (groups == 0) {
					pref.setProgressAndMax(0, 0);
					pref.setValueText(SdkDelegate.getString(R.string.Unlimited));
				} else {
					// Progress is relative to the business-pro session_users_max; without that
					// plan the row is left unchanged, and no unit is set.
					JSONObject pBusinessPro = plansByName.get("business-pro");
					if (pBusinessPro != null) {
						JSONObject planCap = pBusinessPro.optJSONObject("plan_cap");
						if (planCap != null) {
							int sessionUsersMax = planCap.optInt("session_users_max");
							pref.setProgressAndMax(groups, sessionUsersMax);
							pref.setValueText(String.valueOf(groups));
						}
					}
				}
			}
		} else if ("meet_duration_max".equals(key)) {
			ProgressPreference pref = (ProgressPreference) super.findPreference(key);
			if (pref != null) {
				// The title is reset on every update of this key.
				pref.setTitle(getString(R.string.of_duration_minutes));
				long duration = sharedPreferences.getLong(key, 0);
				if (duration == 0) {
					pref.setProgressAndMax(0, 0);
					pref.setValueText(SdkDelegate.getString(R.string.Unlimited));
				} else {
					// Milliseconds to whole minutes: 3,600,000 / 60,000 = 60 against a maximum of
					// 90; a nonzero value under one minute shows 0 rather than unlimited.
					long max = duration / (60 * 1000); // minutes
					pref.setProgressAndMax(max, 90);
					pref.setValueText(String.valueOf(max));
				}
			}
		}
	}

	@Override
	public void showPlans(JSONObject response) {
		// Entries without a name are skipped, a later duplicate name replaces the earlier one, and
		// nothing is cleared, so repeated calls merge.
		JSONArray plans = response.optJSONArray("plan");
		if (plans != null) {
			for (int i = 0; i < plans.length(); i++) {
				JSONObject plan = plans.optJSONObject(i);
				String name = plan.optString("name");
				if (!StringUtils.isNullOrEmpty(name)) {
					plansByName.put(name, plan);
				}
			}
		}
	}

	/**
	 * Any name other than the two known identifiers, null included, checks the premium option.
	 */
	@Override
	public void selectPlan(final String name) {
		PackPreference pref = (PackPreference) super.getPreferenceScreen().findPreference("pack");
		if (pref != null) {
			if ("belrazo-business-single".equals(name)) {
				pref.checkPack(R.id.radio_single);
			} else if ("belrazo-business-free".equals(name)) {
				pref.checkPack(R.id.radio_standard);
			} else {
				pref.checkPack(R.id.radio_premium);
			}
		}
	}

	/**
	 * Same fallback as selectPlan: unknown or null names get the business pro title.
	 */
	@Override
	public void showPlanName(String name) {
		PackPreference pref = (PackPreference) super.getPreferenceScreen().findPreference("pack");
		if (pref != null) {
			if ("belrazo-business-single".equals(name)) {
				String title = SdkDelegate.getFormattedString(R.string.your_plan_c176779308026d61088fc8ecd5038fee,
						SdkDelegate.getString(R.string.individual_free));
				pref.setPlanTitle(title);
			} else if ("belrazo-business-free".equals(name)) {
				String title = SdkDelegate.getFormattedString(R.string.your_plan_c176779308026d61088fc8ecd5038fee,
						SdkDelegate.getString(R.string.business_free));
				pref.setPlanTitle(title);
			} else {
				String title = SdkDelegate.getFormattedString(R.string.your_plan_c176779308026d61088fc8ecd5038fee,
						SdkDelegate.getString(R.string.business_pro));
				pref.setPlanTitle(title);
			}
		}
	}

	@Override
	public void showProgress() {

	}

	@Override
	public void hideProgress() {

	}

	@Override
	public void showError(String error) {

	}

	@Override
	public ActionBarConfig getActionBarConfig(boolean indent) {
		return new ActionBarConfig() {
			@Override
			public void configure(ActionBarView actionBar) {
				actionBar.setTitle(R.string.your_plan);
				actionBar.hideLeftButton();
				// The right button finishes the activity through onClick.
				actionBar.showRightTextButton(R.string.get_started);
			}
		};
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.btn_right_text) {
			// Get started just finishes; compare opens billing first, then finishes.
			NavigationUtils.finishActivity(getActivity());
		} else if (viewId == R.id.btn_compare_plan) {
			Navigator.navigateToBilling(getActivity());
			NavigationUtils.finishActivity(getActivity());
		}
	}
}
