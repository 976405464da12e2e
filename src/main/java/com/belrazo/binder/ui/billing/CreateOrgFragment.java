/*
 * Builds the settings-style screen for creating an organization: a name row stored in the private
 * "new_org_preferences" file and a members category listing the picked members. The fragment
 * creates and owns a CreateOrgPresenterImpl, which registers on the event bus in onCreate. The
 * fragment attaches itself as the presenter's view in onViewCreated and detaches in onDestroyView,
 * so results that arrive with no view are dropped. The presenter pushes member lists back through
 * showMembers, which rebuilds the rows and toggles the Create button. Pressing Create reads the
 * stored name and hands it, with the members, to the presenter.
 */
package com.belrazo.binder.ui.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.SharedPreferencesCompat;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.common.ProgressHud;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.ContentEntry;
import com.belrazo.binder.ui.vo.IndexedItem;
import com.belrazo.binder.ui.vo.LabeledItem;
import com.belrazo.binder.ui.vo.TitleSubtitle;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class CreateOrgFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener,
		Preference.OnPreferenceClickListener, View.OnClickListener, CreateOrgView, ActionBarProvider {

    private static final String TAG = "e";

	/**
	 * Handle to the same private file the name row writes, read directly by createOrg for
	 * "org_name".
	 */
	private SharedPreferences prefs;

	private CreateOrgPresenter presenter;
	/**
	 * Captured when the action bar is configured and null before that, so showMembers checks it
	 * before toggling the right button.
	 */
	private ActionBarView actionBar;

	/**
	 * Kept so showMembers can re-add this same row after emptying the members category.
	 */
	private IconTextPreference invitePreference;

	/**
	 * Latest list from showMembers, null until the first delivery; the invite click, the action
	 * bar setup and createOrg all read it, so it is both what the invite screen receives and what
	 * gets sent on create.
	 */
	private List<IndexedItem<?>> members;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Points the manager at a private named file and keeps a handle to it for reads, writes
		// and change callbacks.
		super.getPreferenceManager().setSharedPreferencesName("new_org_preferences");
		super.getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
		prefs = super.getPreferenceManager().getSharedPreferences();
		prefs.registerOnSharedPreferenceChangeListener(this);

		presenter = new CreateOrgPresenterImpl();
		// Registers the presenter on the bus, so member lists can arrive from now until onDestroy
		// calls release.
		presenter.attachData(null);
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		// Load the preferences from an XML resource
		super.addPreferencesFromResource(R.xml.pref_create_org);

		// Invite members
		invitePreference = (IconTextPreference) super.findPreference("invite_members");
		invitePreference.setSelectable(true);
		invitePreference.setOnPreferenceClickListener(this);
		PreferenceCategory membersCategory = (PreferenceCategory) super.findPreference("members_category");
		if (membersCategory != null) {
			// Starts at a count of one, the same count showMembers gives for an empty list.
			membersCategory.setTitle(SdkDelegate.getFormattedString(R.string.members_x, 1));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		v.setBackgroundColor(Color.WHITE);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (presenter != null){
			presenter.attachView(this);
		}
	}

	@Override
	public void onDestroyView() {
		if (presenter != null){
			// Detached before the view goes away so presenter callbacks stop touching it.
			presenter.detachView();
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Blanks the stored name so the next visit starts empty; apply writes asynchronously.
		SharedPreferences.Editor editor = prefs.edit().putString("org_name", "");
		SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		if (presenter != null) {
			presenter.release();
			presenter = null;
		}
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Mirrors the typed name into its row's summary; other keys are ignored.
		if ("org_name".equals(key)) {
			Preference pref = super.findPreference(key);
			if (pref != null) {
				pref.setSummary(sharedPreferences.getString(key, ""));
			}
		}
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		// Packs the current picks for the invite screen: members become TitleSubtitle entries with
		// id as subtitle and object id as title, ContentEntry and LabeledItem values pass
		// unchanged, and other values are dropped.
		if ("invite_members".equals(key)) {
			Bundle bundle = new Bundle();
			bundle.putInt("invite_type", 15);
			List<Object> parcels = new ArrayList<Object>();
			if (members != null) {
				for (IndexedItem<?> item : members) {
					if (item.getValue() instanceof Member) {
						Member contact = (Member) item.getValue();
						TitleSubtitle titileSubtitle = new TitleSubtitle();
						titileSubtitle.setSubtitle(contact.getId());
						titileSubtitle.setTitle(contact.getObjectId());
						parcels.add(titileSubtitle);
					} else if (item.getValue() instanceof ContentEntry || item.getValue() instanceof LabeledItem) {
						parcels.add(item.getValue());
					}
				}
			}
			bundle.putParcelable("extra_invited_members", Parcels.wrap(parcels));
			NavigationUtils.startStackActivity(getActivity(), Navigator.getActivityClass(106), bundle);
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Back pops the fragment; the right button starts creation.
		if (viewId == R.id.btn_left_text) {
			NavigationUtils.popFragment(getActivity());
		} else if (viewId == R.id.btn_right_text) {
            createOrg();
        }
	}

	@Override
    public void close() {
        // Called by the presenter once invites succeed.
        NavigationUtils.popFragment(getActivity());
    }

	@Override
	public ActionBarConfig getActionBarConfig(boolean indent) {
		return new ActionBarConfig() {
			@Override
			public void configure(ActionBarView actionBar) {
				CreateOrgFragment.this.actionBar = actionBar;
				actionBar.setTitle(R.string.create_org);
				actionBar.showLeftTextButton(R.string.Back);
			    // Hidden while the count (list size plus one) is below three; showMembers shows it
			    // again once enough items arrive.
			    if (members == null || members.size() + 1 < 3){
			        // at least 3 members
			        actionBar.hideRightButton();
                }
			}
		};
	}

	@Override
	public void showMembers(List<IndexedItem<?>> list) {
		// Stored before the category lookup, so invite and create still see the list even if the
		// category is missing.
		members = list;
		PreferenceCategory membersCategory = (PreferenceCategory) super.findPreference("members_category");
		if (membersCategory == null) {
			return;
		}
		// Rebuilt from scratch on each delivery: old rows are removed and the invite row is
		// re-added first.
		membersCategory.removeAll();
		membersCategory.addPreference(invitePreference);
		// A null list leaves only the invite row and keeps the previous title, summary and button
		// state.
		if (list == null) {
			return;
		}

		if (membersCategory != null) {
			// Example: two items give 3, clear the summary and show Create; one item gives 2,
			// shows the minimum hint and hides Create.
			int members = list.size() + 1;
			membersCategory.setTitle(SdkDelegate.getFormattedString(R.string.members_x, members));
			if (members < 3) {
				membersCategory.setSummary(R.string.minimal_3_members);
				if (this.actionBar != null){
					this.actionBar.hideRightButton();
				}
			} else {
				membersCategory.setSummary((CharSequence) null);
                if (this.actionBar != null){
                    this.actionBar.showRightTextButton(R.string.Create);
                }
			}
		}

		for (IndexedItem<?> item : list) {
			Preference pref = createMemberPreference(item);
			membersCategory.addPreference(pref);
		}
	}

	/**
	 * Builds one row by type code: 3 and 4 take title, avatar and index letter from the contact
	 * with the subtitle as summary; 1 and 2 use the subtitle; a null item or other type yields an
	 * empty row.
	 */
	private Preference createMemberPreference(IndexedItem item) {
		MemberPreference pref = new MemberPreference(getContext());
		if (item == null) {
			return pref;
		}
		if (item.getType() == 3 || item.getType() == 4) {
			Member contact = item.getContact();
			if (contact != null) {
				pref.setTitle(NameUtils.getDisplayTitle(contact));
				pref.setSummary(item.getSubtitle());
				pref.setMemberInfo(contact.getPicture2x(), NameUtils.getIndexLetter(contact));
			}
		} else if (item.getType() == 1) {
			// Type 1 requires a ContentEntry value and type 2 a LabeledItem, or the cast throws.
			ContentEntry entry = (ContentEntry) item.getValue();
			if (entry != null) {
				pref.setTitle(item.getSubtitle());
				pref.setSummary(item.getSubtitle());
			}
		} else if (item.getType() == 2) {
			LabeledItem li = (LabeledItem) item.getValue();
			if (li != null) {
				pref.setTitle(item.getSubtitle());
				pref.setSummary(item.getSubtitle());
			}
		}
		return pref;
	}

	private void createOrg() {
	    if (prefs == null || prefs.getAll() == null){
	        return;
        }
        // Stops here when no name is stored; the presenter also rejects an empty name.
        String orgName = (String) prefs.getAll().get("org_name");
	    if (presenter != null && !TextUtils.isEmpty(orgName)){
            presenter.createOrg(orgName, members);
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
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
