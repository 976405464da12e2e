/*
 * Shows the desktop computers reported by the agent presenter and lets the user open an online one
 * in the file browser. onCreate builds the presenter and calls attachData before any view exists.
 * onViewCreated wires up the switcher, the optional download-link button and the table adapter,
 * then attaches itself as the presenter's view, which starts the subscription. The presenter then
 * pushes loaded, added, changed and removed device lists back; each handler updates the adapter,
 * reloads the table and flips the switcher between its empty child (0) and its list child (1).
 */
package com.belrazo.binder.ui.agent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import com.belrazo.binder.model.entity.ClientDevice;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.filebrowser.DesktopBrowserFragment;
import com.belrazo.binder.ui.filebrowser.FileBrowserManager;
import com.belrazo.binder.ui.util.DialogUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;
import com.belrazo.binder.ui.widget.ListViewLayout;
import com.belrazo.sdk.R;

import java.util.List;

public class AgentLoginFragment extends PresenterFragment<AgentLoginPresenter> implements
		View.OnClickListener, AgentLoginView, ActionBarProvider, OnCellClickListener {
	/**
	 * Child 0 is shown when there are no computers and child 1 when the list has entries; the
	 * field stays null until onViewCreated runs, so showContent does nothing before then.
	 */
	private ViewSwitcher switcher = null;
	private ComputerListAdapter computerAdapter = null;
	private ListViewLayout computerTable = null;
	private AgentLoginPresenter loginPresenter;

	public AgentLoginFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The presenter implementation ignores the attachData argument and reads the current
		// user's settings itself, so passing null here is enough to create its agent service.
		loginPresenter = new AgentLoginPresenterImpl();
		loginPresenter.attachData(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_agent_login, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		switcher = (ViewSwitcher) view.findViewById(R.id.layout_switcher);

		View linkButton = view.findViewById(R.id.btn_email_download_link);
		if (linkButton != null) {
			linkButton.setOnClickListener(this);
			linkButton.setVisibility(FeatureFlags.getInstance().isEnabled(R.bool.enable_email_download_link) ? View.VISIBLE
					: View.GONE);
		}

		computerTable = (ListViewLayout) view.findViewById(R.id.lv_computers);
		if (computerTable != null) {
			computerTable.setOnCellClickListener(this);
			// The adapter lives on the fragment instance rather than the view, so if the view is
			// recreated the same adapter and its device list are bound to the new table.
			if (computerAdapter == null) {
				computerAdapter = new ComputerListAdapter();
			}
			computerTable.setAdapter(computerAdapter);
		}

		// Attaching the view comes last because the presenter subscribes at once, and its
		// callbacks use the switcher and table that are looked up above.
		if (loginPresenter != null) {
			loginPresenter.attachView(this);
		}
	}

	private void showContent(boolean showContent) {
		if (switcher == null)
			return;

		switcher.setDisplayedChild(showContent ? 1 : 0);
	}

	@Override
	public ActionBarConfig getActionBarConfig(boolean compact) {
		return new ActionBarConfig() {
			@Override
			public void configure(ActionBarView actionBarView) {
				actionBarView.setTitle(R.string.Desktops);
				actionBarView.hideLeftButton();
				actionBarView.showRightTextButton(R.string.Cancel);
			}
		};
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The right text button is the Cancel button set in getActionBarConfig; it finishes the
		// hosting activity instead of popping a fragment.
		if (id == R.id.btn_right_text) {
			cancel();
		} else if (id == R.id.btn_email_download_link) {
			if (loginPresenter != null) {
				loginPresenter.sendDownloadLink();
			}
		}
	}

	@Override
	public void showDownloadLink(String tag) {
		String title = getString(R.string.Download_link_for_Belrazo_Desktop_App);
		String message = getString(R.string.Belrazo_Desktop_App_is_available_for_download_from, tag);
		DialogUtils.showDialog(SdkDelegate.getContext(), null, title, message);
	}

	private void cancel() {
		NavigationUtils.finishActivity(getActivity());
	}

	@Override
	public void onCellClick(View view, IndexPath indexPath) {
		if (computerAdapter == null) {
			return;
		}

		// getComputer returns null for any row outside the list, so a tap on a stale index does
		// nothing.
		ClientDevice computer = computerAdapter.getComputer(indexPath.getRow());
		if (computer == null) {
			return;
		}

		if (computer.isOnline()) {
			// The auth provider and the selected computer are set before the browser fragment is
			// pushed, because DesktopSelection.createProvider builds its file provider from the
			// stored computer.
			FileBrowserManager.getInstance().setAuthProvider(DesktopSelection.getInstance());
			DesktopSelection.getInstance().setComputer(computer);
			NavigationUtils.pushFragment(getActivity(), new DesktopBrowserFragment(),
					super.getArguments(), true);
		} else {
			String title = getString(R.string.This_computer_is_offline);
			NavigationUtils.showToast(getActivity(), title);
		}
	}

	@Override
	public void onAgentsLoaded(List<ClientDevice> devices) {
		// not loaded devices or loaded with empty list
		if (devices == null || devices.isEmpty()) {
			showContent(false);
			return;
		} else {
			showContent(true);
		}

		if (computerAdapter == null) {
			return;
		}

		// Clearing first makes a load replace the previous entries instead of appending to them.
		computerAdapter.clear();
		computerAdapter.addComputers(devices);

		if (computerTable != null) {
			computerTable.reloadData();
		}
	}

	@Override
	public void onAgentsAdded(List<ClientDevice> devices) {
		if (devices == null) {
			return;
		}
		// Null entries are skipped, but duplicates are not filtered, so a device reported twice
		// appears twice.
		for (ClientDevice device : devices) {
			if (computerAdapter != null && device != null) {
				computerAdapter.addComputer(device);
			}
		}

		if (computerTable != null) {
			computerTable.reloadData();
		}
		// Visibility follows the adapter's count after the additions; for example, adding two
		// devices to an empty list gives 2 > 0 and shows child 1.
		showContent((computerAdapter.getComputerCount() > 0));
	}

	@Override
	public void onAgentsChanged(List<ClientDevice> devices) {
		// The passed list is not used here; the table only redraws from the adapter's current
		// entries.
		if (computerTable != null) {
			computerTable.reloadData();
		}
		showContent((computerAdapter.getComputerCount() > 0));
	}

	@Override
	public void onAgentsRemoved(List<ClientDevice> devices) {
		if (devices == null) {
			return;
		}
		for (ClientDevice device : devices) {
			if (computerAdapter != null && device != null) {
				// List.remove(Object) drops only the first entry that ClientDevice.equals matches,
				// so removal depends on that equality.
				computerAdapter.removeComputer(device);
			}
		}

		if (computerTable != null) {
			computerTable.reloadData();
		}
		showContent((computerAdapter.getComputerCount() > 0));
	}
}
