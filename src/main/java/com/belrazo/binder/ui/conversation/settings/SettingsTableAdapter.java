/*
 * Binds the binder settings table cells and turns taps on their controls into calls. Each checkbox
 * and switch is tagged with its IndexPath, so the shared listeners can look up the row's item
 * type. Checkbox changes on type 3 rows go to onSwitchToggled, and clicks on type 13 switches go
 * to the host's onApproveSwitchChanged. setEditable enables or disables firstCell and secondCell
 * when they are set, and shows a disclosure arrow only while editable.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.uitableview.model.AccessoryType;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.model.SectionHeader;
import com.belrazo.binder.ui.widget.uitableview.model.TableItem;
import com.belrazo.binder.ui.widget.uitableview.view.TableCellView;

/**
 * UITableView adapter.
 */
public class SettingsTableAdapter extends ConversationSettingsAdapter implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Rows changed by setEditable. Either may be null, in which case setEditable skips it.
     */
    private TableItem firstCell;
    private TableItem secondCell;

    public SettingsTableAdapter(BinderSettingsPresenter host) {
        super(host);
    }

    @Override
    public void setEditable(boolean editable) {
        if (firstCell != null) {
            firstCell.setEnabled(editable);
            firstCell.setAccessory(editable ? AccessoryType.DISCLOSURE : AccessoryType.NONE);
        }
        if (secondCell != null) {
            secondCell.setEnabled(editable);
            secondCell.setAccessory(editable ? AccessoryType.DISCLOSURE : AccessoryType.NONE);
        }
    }

    @Override
    public void initialize() {
    }

    /*
     * Binds the item to its cell view and sets up the controls for the item's type.
     */
    @Override
    public TableCellView bindItemView(Context context, IndexPath indexPath, TableItem item, TableCellView itemView) {
        // Applies the base binding first, then the item's enabled state and the controls for its
        // type.
        final TableCellView cellView = super.bindItemView(context, indexPath, item, itemView);
        cellView.setEnabled(item.isEnabled());

        switch (getItemType(indexPath)) {
            case 10: {
                // The tag is set on every bind, so a reused cell's listener reads the current row.
                // The listener is attached before setChecked, so binding a type 10 row calls
                // onCheckedChanged, which ignores that type.
                cellView.getCheckBox().setTag(indexPath);
                cellView.getCheckBox().setOnCheckedChangeListener(this);
                cellView.setChecked(item.isChecked());
                break;
            }
            case 8: {
                cellView.getTitleView().setTextColor(Color.RED);
                break;
            }
            // Types 3 and 4 show a check mark only on a checked row and hide the box otherwise.
            case 3: {
                cellView.getCheckBox().setTag(indexPath);
                cellView.getCheckBox().setOnCheckedChangeListener(this);
                if (item.isChecked()) {
                    cellView.getCheckBox().setVisibility(View.VISIBLE);
                    cellView.getCheckBox().setButtonDrawable(R.drawable.check);
                } else {
                    cellView.getCheckBox().setVisibility(View.GONE);
                }
                break;
            }
            case 4: {
                cellView.getCheckBox().setTag(indexPath);
                cellView.getCheckBox().setOnCheckedChangeListener(this);
                if (item.isChecked()) {
                    cellView.getCheckBox().setVisibility(View.VISIBLE);
                    cellView.getCheckBox().setButtonDrawable(R.drawable.check);
                } else {
                    cellView.getCheckBox().setVisibility(View.GONE);
                }
                break;
            }
            case 13: {
                // The approve switch uses a click listener, so only user taps reach the host;
                // setting its checked state in code does not.
                cellView.getSwitchView().setTag(indexPath);
                cellView.getSwitchView().setOnClickListener(this);
                break;
            }
        }
        return cellView;
    }

    /**
     * Empty in this class, so toggles from type 3 rows and from the fragment take effect only
     * through an override.
     */
    public void onSwitchToggled(boolean on) {
    }

    @Override
    public SectionHeader createSectionHeader(Context context, IndexPath indexPath) {
        return new SectionHeader();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Looks up the row from the IndexPath tag set in bindItemView. Only type 3 is acted on.
        int itemType = getItemType((IndexPath) buttonView.getTag());

        switch (itemType) {
            case 3: {
                onSwitchToggled(isChecked);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Forwards the switch's new checked state only when a host was given.
        if (getItemType((IndexPath) v.getTag()) == 13) {
            if (host != null) {
                host.onApproveSwitchChanged(((SwitchCompat) v).isChecked());
            }
        }
    }
}
