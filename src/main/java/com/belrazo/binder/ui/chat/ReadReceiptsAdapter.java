/*
 * Shows who has and has not read an item as a two-section list, with receipts that have a positive
 * read time under a "Read by" header and the rest under "Unread". setReceipts or updateReceipt
 * feed in the flat receipt list, and buildSections splits it into the sections list. The
 * SectionedAdapter base then asks for counts, layouts and bindings by section index. Section 0 is
 * the read group and section 1 the unread group, and getChildViewType, bindHeader and bindChild
 * all rely on that order.
 */
package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.service.BinderInteractor.BinderEvent;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.meet.participant.ItemViewHolder;
import com.belrazo.binder.ui.meet.participant.SectionedAdapter;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.TimeUtils;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class ReadReceiptsAdapter extends SectionedAdapter {
    /**
     * Flat list as handed to setReceipts; updateReceipt edits its entries in place, and sections
     * are rebuilt from it.
     */
    private List<BinderEvent> receipts;
    private List<ReadReceiptsSection> sections = new ArrayList<ReadReceiptsSection>();

    class ReadReceiptsSection {
        private String title;
        private List<BinderEvent> receipts;

        public ReadReceiptsSection(String title, List<BinderEvent> receipts) {
            this.title = title;
            this.receipts = receipts;
        }

        public String getTitle() {
            return title;
        }

        public List<BinderEvent> getReceipts() {
            return receipts;
        }

    }

    public ReadReceiptsAdapter(Context context) {
        super(context);
    }

    @Override
    public int getGroupCount() {
        return sections.size();
    }

    @Override
    public int getChildCount(int section) {
        List<BinderEvent> receipts = sections.get(section).getReceipts();
        return receipts == null ? 0 : receipts.size();
    }

    @Override
    public boolean hasHeader(int section) {
        ReadReceiptsSection sect = sections.get(section);
        // Empty sections get no header, so an empty group shows no bare title.
        return sect.getReceipts().size() != 0;
    }

    @Override
    public boolean hasFooter(int section) {
        return false;
    }

    @Override
    public int getHeaderLayout(int section) {
        return R.layout.row_read_receipts_header;
    }

    @Override
    public int getFooterLayout(int section) {
        return 0;
    }

    @Override
    public int getChildLayout(int section) {
        return R.layout.row_read_receipts_child;
    }

    @Override
    public int getChildViewType(int section, int position) {
        // The child view type encodes the section, 1 for read rows and 2 for unread rows;
        // bindChild shows a time only for type 1.
        if (section == 0) {
            return 1;
        } else if (section == 1) {
            return 2;
        } else {
            return super.getChildViewType(section, position);
        }
    }

    @Override
    public void bindHeader(ItemViewHolder holder, int section) {
        ReadReceiptsSection sect = sections.get(section);
        ImageView icon = (ImageView) holder.findView(R.id.read_receipts_header_icon);
        TextView name = (TextView) holder.findView(R.id.read_receipts_header_name);
        if (name != null) {
            name.setText(sect.getTitle());
        }
        if (icon != null) {
            icon.setImageResource(R.drawable.unread_status);
            // The read header icon takes the branding tint. The unread one turns grey, because a
            // LightingColorFilter that multiplies by black and adds grey paints every pixel grey.
            if (section == 0) {
                icon.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
            } else {
                icon.setColorFilter(new LightingColorFilter(Color.BLACK, SdkDelegate.getColor(R.color.mxGrey60)));
            }
        }

    }

    @Override
    public void bindFooter(ItemViewHolder holder, int section) {

    }

    @Override
    public void bindChild(ItemViewHolder holder, int section, int position) {
        BinderEvent receipt = sections.get(section).getReceipts().get(position);
        BoardMember member = receipt.member;
        MXAvatarImageView icon = (MXAvatarImageView) holder.findView(R.id.read_receipts_avatar);
        icon.setAvatar(member.getPicture(), NameUtils.getInitials(member.getFirstName(), member.getLastName()));

        TextView name = (TextView) holder.findView(R.id.read_receipts_name);
        name.setText(member.getFullName());
        TextView time = (TextView) holder.findView(R.id.read_receipts_time);
        // Read rows show when the item was read; unread rows hide the time view so a recycled row
        // shows no leftover text.
        int type = getChildViewType(section, position);
        if (type == 1) {
            time.setVisibility(View.VISIBLE);

            if (receipt.showAbsoluteTime) {
                time.setText(TimeUtils.formatTime(receipt.readTime));
            } else {
                // Relative time is worked out against the clock at bind time, so the label changes
                // only when the row is bound again.
                time.setText(TimeUtils.formatRelativeTime(System.currentTimeMillis(), receipt.readTime));
            }
        } else {
            time.setVisibility(View.GONE);
        }
    }

    public void setReceipts(List<BinderEvent> receipts) {
        // Only rebuilds the sections; unlike updateReceipt, it does not refresh the list.
        this.receipts = receipts;
        buildSections();
    }

    public void updateReceipt(BinderEvent receipt) {
        // Matches by user id. An unchanged read time returns early with no redraw, and a new one
        // is copied into the stored receipt. When no receipt matches, the sections are still
        // rebuilt and refreshed.
        if (receipts != null && receipts.size() > 0) {
            for (BinderEvent r : receipts) {
                if (r.member.getUserId().equals(receipt.member.getUserId())) {
                    if (r.readTime == receipt.readTime) {
                        return;
                    }
                    r.readTime = receipt.readTime;
                    break;
                }
            }
        }
        buildSections();
        refreshSections();
    }

    private void buildSections() {
        sections.clear();
        List<BinderEvent> readEvents = new ArrayList<>();
        List<BinderEvent> unreadEvents = new ArrayList<>();
        if (receipts != null && receipts.size() > 0) {
            for (BinderEvent receipt : receipts) {
                // A read time of 0 or less counts as unread; read times 1700, 0 and 0 give one row
                // under Read by and two under Unread.
                if (receipt.readTime > 0) {
                    readEvents.add(receipt);
                } else {
                    unreadEvents.add(receipt);
                }
            }
        }

        ReadReceiptsSection read = new ReadReceiptsSection(SdkDelegate.getString(R.string.Read_by), readEvents);
        ReadReceiptsSection unread = new ReadReceiptsSection(SdkDelegate.getString(R.string.Unread), unreadEvents);
        // Both sections are added even when empty, in read-then-unread order.
        sections.add(read);
        sections.add(unread);
    }
}
