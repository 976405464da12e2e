/*
 * Table adapter for conversation settings, built as a list of sections that each hold TableItem
 * rows. The constructor runs initialize and then builds two sections. Section 0 is the general
 * section: notifications, an optional category row, then email. Section 1 is the approval section,
 * which starts empty. Each item's int type picks the extra binding done in bindItemView. The
 * host's flags decide the category row. setApproveVisible, setEmailVisible, updateCategory and
 * updateApproveSwitch change the row lists or items in place.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.util.ImageLoader;
import com.belrazo.binder.ui.widget.uitableview.adapter.TableViewAdapter;
import com.belrazo.binder.ui.widget.uitableview.model.AccessoryType;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.model.SectionHeader;
import com.belrazo.binder.ui.widget.uitableview.model.TableItem;
import com.belrazo.binder.ui.widget.uitableview.view.TableCellView;
import com.belrazo.binder.ui.widget.uitableview.view.TableHeaderView;

import java.util.ArrayList;
import java.util.List;

public class ConversationSettingsAdapter extends TableViewAdapter<TableCellView> {

    protected SettingsHost host;
    /**
     * The outer index is the section and the inner one the row. generalItems and approvalItems are
     * the same list objects held here, so changing them changes the table.
     */
    protected List<List<TableItem>> sections;

    protected List<TableItem> generalItems;
    protected List<TableItem> approvalItems;

    /**
     * Kept so later calls can change these rows in place. categoryItem stays null when the
     * category row is not built, and approveItem stays null until setApproveVisible(true).
     */
    private TableItem notificationItem;
    private TableItem categoryItem;
    private TableItem emailItem;
    private TableItem approveItem;

    /**
     * initialize runs before any section exists and before subclass field initializers, so an
     * override sees neither.
     */
    public ConversationSettingsAdapter(SettingsHost host) {
        sections = new ArrayList<List<TableItem>>();
        this.host = host;
        initialize();
        buildGeneralSection();
        buildApprovalSection();
    }

    private void buildGeneralSection() {
        generalItems = new ArrayList<TableItem>();

        notificationItem = new TableItem();
        notificationItem.setType(12);
        notificationItem.setTitleRes(R.string.Notifications);
        generalItems.add(notificationItem);

        // The category row is added only when the host has no signed elements and the
        // show_binder_category flag is on.
        if (!host.hasSignedElements() && FeatureFlags.getInstance().isEnabled(R.bool.show_binder_category)) {
            categoryItem = new TableItem();
            categoryItem.setType(2);
            categoryItem.setTitleRes(R.string.Category);
            generalItems.add(categoryItem);
        }

        emailItem = new TableItem();
        emailItem.setType(11);
        emailItem.setTitleRes(R.string.Binder_Email_Address);
        generalItems.add(emailItem);

        sections.add(generalItems);
    }

    private void buildApprovalSection() {

        approvalItems = new ArrayList<TableItem>();
        sections.add(approvalItems);
    }

    /**
     * Returns -1 for a null or invalid path or an empty section, e.g. section 1 before the approve
     * row is shown.
     */
    @Override
    public int getItemType(IndexPath ip) {
        if (ip == null || ip.isInvalid()) {
            return -1;
        }

        int section = ip.getSection();
        int row = ip.getRow();

        List<TableItem> items = sections.get(section);
        if (items == null || items.isEmpty()) {
            return -1;
        }

        TableItem item = items.get(row);
        return item.getType();
    }

    /**
     * Same lookup as getItemType, but returns the item itself and null in place of -1.
     */
    private TableItem findItem(IndexPath ip) {
        if (ip == null || ip.isInvalid()) {
            return null;
        }

        int section = ip.getSection();
        int row = ip.getRow();

        List<TableItem> items = sections.get(section);
        if (items == null || items.isEmpty()) {
            return null;
        }

        TableItem item = items.get(row);
        return item;
    }

    @Override
    public int getSectionCount() {
        return sections.size();
    }

    @Override
    public int getRowCount(int section) {
        List<TableItem> items = sections.get(section);
        if (items == null) {
            return 0;
        }

        return items.size();
    }

    /**
     * Every section gets a new SectionHeader with nothing set on it.
     */
    @Override
    public SectionHeader createSectionHeader(Context context, IndexPath ip) {
        SectionHeader header = new SectionHeader();
        int section = ip.getSection();
        return header;
    }

    @Override
    public TableItem getItem(Context context, IndexPath ip) {
        return findItem(ip);
    }

    @Override
    public TableHeaderView bindSectionHeader(Context context, IndexPath ip, SectionHeader header,
            TableHeaderView headerView) {
        // Reuses the given header view and restyles its title grey and small on every bind.
        if (headerView == null) {
            headerView = new TableHeaderView(context, ip);
        }

        headerView.setTitle(header.getTitle());

        TextView textView = headerView.getTitleView();
        textView.setTextColor(SdkDelegate.getColor(R.color.mxGrey40));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                SdkDelegate.getDimensionPixelSize(R.dimen.settings_text_size_small));

        return headerView;
    }

    @Override
    public TableCellView bindItemView(Context context, IndexPath ip, TableItem item,
            TableCellView cellView) {
        int type = getItemType(ip);
        if (cellView == null) {
            cellView = new TableCellView(context, ip);
        }

        // Title, second subtitle and right image are rebound only when item.hasChanged(). The
        // type-specific part and the styling below run on every bind.
        int titleRes = item.getTitleRes();
        if (item.hasChanged()) {
            // A string resource takes precedence over a plain title whenever titleRes is non-zero.
            if (titleRes != 0) {
                cellView.setTitle(titleRes);
            } else {
                cellView.setTitle(item.getTitle());
            }
            cellView.setSubtitle2(item.getSubtitle2());

            if (TextUtils.isEmpty(item.getRightImageUrl())) {
                cellView.setRightImage(0);
            } else {
                cellView.getRightImageView().setVisibility(View.VISIBLE);
                ImageLoader.loadHomeThumbnail(cellView.getRightImageView(), item.getRightImageUrl(), false);
            }
        }
        switch (type) {
            // Type 2 reads from categoryItem, not from item; in this class only the category row
            // has type 2.
            case 2:
                cellView.setSubtitleTextColor(categoryItem.getSubtitleColor());
                cellView.setSubtitle(categoryItem.getSubtitle());
                break;
            // Type 13 mirrors the approve switch and enabled state; nothing is set while
            // approveItem is null.
            case 13:
                if (approveItem != null) {
                    cellView.setSwitchOn(approveItem.isSwitchOn());
                    cellView.setEnabled(approveItem.isEnabled());
                }
                break;
            // This class creates no type 1 row. Such a row shows its subtitle as the second
            // subtitle, and a team or default thumbnail when it has no right image URL.
            case 1: {
                cellView.setSubtitle2(item.getSubtitle());
                String imageUrl = item.getRightImageUrl();
                if (TextUtils.isEmpty(imageUrl)) {
                    cellView.setImage(host.isTeam() ? R.drawable.home_team_thumb_image : R.drawable.home_default_thumb_image);
                } else {
                    cellView.getRightImageView().setVisibility(View.VISIBLE);
                    ImageLoader.loadHomeThumbnail(cellView.getImageView(), item.getImageUrl(), host.isTeam());
                }
                break;
            }
        }

        // Accessory and text styling are applied again on every bind because a passed-in cell view
        // is reused.
        cellView.setAccessory(item.getAccessory());

        TextView textView = cellView.getTitleView();
        textView.setTextColor(SdkDelegate.getColor(R.color.mxGrey90));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                SdkDelegate.getDimensionPixelSize(R.dimen.settings_text_size_medium));

        textView = cellView.getSubtitleView();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                SdkDelegate.getDimensionPixelSize(R.dimen.settings_text_size_medium));

        return cellView;
    }

    /**
     * Empty hook run first by the constructor.
     */
    protected void initialize() {
    }

    public void setEditable(boolean editable) {
    }

    /**
     * Has no effect when the category row was not built. The new subtitle shows on the next bind
     * through the type 2 case.
     */
    public void updateCategory(String category, int id) {
        if (categoryItem != null) {
            categoryItem.setSubtitle(category);
            categoryItem.setCategoryId(id);
        }
    }

    /**
     * Does nothing before the approve row exists; the values show on the next bind through the
     * type 13 case.
     */
    public void updateApproveSwitch(boolean on, boolean enabled) {
        if (approveItem != null) {
            approveItem.setSwitchOn(on);
            approveItem.setEnabled(enabled);
        }
    }

    /**
     * The first show creates the approve row, but only when a host is present, and appends it
     * once. Hiding removes it but keeps approveItem, so a later show reuses it with its switch
     * state.
     */
    public void setApproveVisible(boolean show) {
        if (approvalItems == null) {
            return;
        }
        if (show) {
            if (host != null && approveItem == null) {
                approveItem = new TableItem();
                approveItem.setAccessory(AccessoryType.NONE);
                approveItem.setType(13);
                approveItem.setTitleRes(R.string.Approve_New_Members);
            }

            if (!approvalItems.contains(approveItem) && approveItem != null) {
                approvalItems.add(approveItem);
            }
        } else {
            approvalItems.remove(approveItem);
        }
    }

    /**
     * Only hides: the email row is removed from the general section, and passing true never adds
     * it back.
     */
    public void setEmailVisible(boolean show) {
        if (!show && generalItems != null) {
            generalItems.remove(emailItem);
        }
    }
}
