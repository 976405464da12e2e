package com.belrazo.binder.ui.agent;

import android.content.Context;

import com.belrazo.binder.model.entity.ClientDevice;
import com.belrazo.binder.ui.widget.uitableview.adapter.TableViewAdapter;
import com.belrazo.binder.ui.widget.uitableview.model.AccessoryType;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.model.TableItem;
import com.belrazo.binder.ui.widget.uitableview.model.SectionHeader;
import com.belrazo.binder.ui.widget.uitableview.view.TableCellView;
import com.belrazo.binder.ui.widget.uitableview.view.TableHeaderView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds an ordered list of ClientDevice entries and presents them as a one-section table. The
 * fragment edits the list through add, remove and clear, then reloads the table. The table asks
 * for the row count and for a TableItem per row, built from the device's platform, passcode and
 * online state. bindItemView copies those fields into a reused or new cell view, and row indexes
 * map directly to list positions.
 */
public class ComputerListAdapter extends TableViewAdapter<TableCellView> {

	/**
	 * This field is set in the constructor and never reassigned, so it is never null.
	 */
	private List<ClientDevice> computers = null;

	public ComputerListAdapter() {
		computers = new ArrayList<ClientDevice>();
	}

	public void addComputer(ClientDevice computer) {
		if (computers != null) {
			computers.add(computer);
		}
	}

	public void addComputers(List<ClientDevice> devices) {
		if (devices == null || devices.isEmpty()) {
			return;
		}
		// A null or empty list is ignored, and duplicates are appended without checking.
		computers.addAll(devices);
	}

	public void removeComputer(ClientDevice computer) {
		if (computers != null) {
			computers.remove(computer);
		}
	}

	public void clear() {
		if (computers != null) {
			computers.clear();
		}
	}

	public int getComputerCount() {
		if (computers != null) {
			return computers.size();
		}
		return 0;
	}

	@Override
	public int getSectionCount() {
		return 1;
	}

	@Override
	public int getRowCount(int section) {
		return computers.size();
	}

	@Override
	public TableCellView bindItemView(Context context, IndexPath indexPath, TableItem cell,
			TableCellView cellView) {
		// A null cellView means there is nothing to recycle; a reused view has all four fields
		// overwritten, so nothing from its previous row remains.
		if (cellView == null) {
			cellView = new TableCellView(context, indexPath);
		}
		cellView.setTitle(cell.getTitle());
		cellView.setImage(cell.getImage());
		cellView.setEnabled(cell.isEnabled());
		cellView.setAccessory(cell.getAccessory());
		return cellView;
	}

	@Override
	public SectionHeader createSectionHeader(Context context, IndexPath indexPath) {
		SectionHeader tableSection = new SectionHeader();
		return tableSection;
	}

	@Override
	public TableHeaderView bindSectionHeader(Context context, IndexPath indexPath,
			SectionHeader tableSection, TableHeaderView sectionView) {
		return (sectionView == null) ? new TableHeaderView(context, indexPath) : sectionView;
	}

	@Override
	public TableItem getItem(Context context, IndexPath indexPath) {
		int row = indexPath.getRow();
		TableItem cell = new TableItem();
		// Rows outside the list get a blank TableItem instead of throwing.
		if (row < 0 || row >= computers.size()) {
			return cell;
		}
		ClientDevice computer = computers.get(row);

		// Windows codes are checked first, then Mac, and anything else gets the cloud icon; the
		// locked variant is used when hasPasscode is true, so OS type 100 with a passcode gives
		// selector_computer_mac_locked.
		if (ComputerPlatform.isWindows(computer)) {
			cell.setImage(computer.hasPasscode() ? R.drawable.selector_computer_win_locked
					: R.drawable.selector_computer_win);
		} else if (ComputerPlatform.isMac(computer)) {
			cell.setImage(computer.hasPasscode() ? R.drawable.selector_computer_mac_locked
					: R.drawable.selector_computer_mac);
		} else {
			cell.setImage(R.drawable.selector_computer_cloud);
		}

		// Offline devices are disabled and get no disclosure accessory; the fragment's click
		// handler checks isOnline again and shows a toast.
		cell.setEnabled(computer.isOnline());
		cell.setTitle(computer.getName());
		cell.setAccessory(computer.isOnline() ? AccessoryType.DISCLOSURE : AccessoryType.NONE);

		return cell;
	}

	@Override
	public int getRowCount(IndexPath indexPath) {
		return super.getRowCount(indexPath);
	}

	public ClientDevice getComputer(int row) {
		// Row -1, or a row equal to the size, returns null.
		if (row > -1 && row < computers.size()) {
			return computers.get(row);
		} else {
			return null;
		}
	}
}
