package com.belrazo.binder.ui.list;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ui.util.UriUtils;
import com.belrazo.sdk.R;

/**
 * Static factories that inflate cell rows and attach a CellViewHolder as the tag, plus the
 * matching bind methods.
 */
public class CellRows {
    /**
     * Header rows have no holder, so the title view is looked up by id on every bind.
     */
    public static void bindHeader(View view, CellItem item) {
        TextView headerView = (TextView) view.findViewById(R.id.tv_header_title);
        headerView.setText(item.headerTitle);
    }

    /**
     * apply padding to the row, using either prescribed padding or the default padding
     *
     * @param context    the context
     * @param view       the view to apply padding to
     * @param paddingRes optional padding resource overriding default padding
     */
    private static void applyPaddingRes(Context context, View view, int paddingRes) {
        // Default padding start set on the row
        int rowPadding = context.getResources().getDimensionPixelSize(R.dimen.row_cell_padding);

        // if the item has a prescribed level padding, use it
        if (paddingRes != 0) {
            rowPadding = context.getResources().getDimensionPixelSize(paddingRes);
        }

        // Keep current bottom padding
        int paddingBottom = view.getPaddingBottom();

        // Keep top padding
        int paddingTop = view.getPaddingTop();

        // Only left and right padding are replaced. Top and bottom keep the values from inflation
        // or applyDefaultPadding.
        view.setPadding(rowPadding, paddingTop, rowPadding, paddingBottom);
    }

    /**
     * bind the data in the CellItem to the corresponding view
     * @param view the view that provides layout for binding (a cell row i.e. normal, submenu ...)
     * @param vh the view holder that provides access to view's widgets (if any)
     * @param item the item that provides the actual data and action for binding
     * @param compact not used
     */
    public static void bindCell(View view, CellViewHolder vh, CellItem item, boolean compact) {
        // apply padding to the row depending on item's level
        applyPaddingRes(view.getContext(),view, item.getLevel());

        // set label text
        if (item.getTitle() != null) {
            vh.labelView.setText(item.getTitle());
            View disclosureView = vh.disclosureView;
            if (item.isSelected()) {
                if (item.getBackgroundRes() != 0) {
                    disclosureView.setBackgroundResource(item.getBackgroundRes());
                }
                disclosureView.setVisibility(View.VISIBLE);
            } else {
                disclosureView.setVisibility(View.GONE);
            }
        }
        // A text color of 0 counts as unset and becomes black, so fully transparent black cannot
        // be requested. The color is set on every bind so a reused row never keeps another item's
        // color.
        if (item.getTextColor() != 0) {
            vh.labelView.setTextColor(item.getTextColor());
        }else {
            vh.labelView.setTextColor(Color.BLACK);
        }
        // A gravity of 0 leaves the view's current gravity unchanged.
        if (item.getGravity() != 0) {
            vh.labelView.setGravity(item.getGravity());
        }
        // set label text
        vh.labelView.setText(item.getTitle());

        // A null subtitle hides the value view.
        vh.setValue(item.getSubtitle());
        // show the disclosure view (e.g. right chevron) only for a selected item
        vh.disclosureView.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
        if (item.getBackgroundRes() != 0) {
            vh.disclosureView.setBackgroundResource(item.getBackgroundRes());
        }

        vh.setSubtitle(item.getSubtitle2());

        if (item.getIconUri() != null) {
            vh.setIcon(item.getIconUri());
        }
        // Icon precedence: iconResId first, then iconUri, then fallbackIconRes; with none of them
        // the icon is hidden.
        if (item.getIconResId() != 0) {
            vh.setIconResource(item.getIconResId());
            vh.setIconVisible(true);
        } else if (item.getIconUri() != null) {
            vh.setIcon(item.getIconUri());
            vh.setIconVisible(true);
        } else if (item.getFallbackIconRes() != 0) {
            vh.setIconResource(item.getFallbackIconRes());
            vh.setIconVisible(true);
        } else {
            vh.setIconVisible(false);
        }
        if (item.getButtonBackgroundRes() ==  0) {
            vh.providedIconView.setVisibility(View.GONE);
        } else {
            vh.providedIconView.setVisibility(View.VISIBLE);
            vh.providedIconView.setBackgroundResource(item.getButtonBackgroundRes());
        }
        // The item's listener is attached after setChecked, so it is not called during binding
        // when the switch's state changes. A null listener clears whatever listener the switch
        // already had.
        applyPosition(view, item.getPosition());
        if (item.getAccessory() == CellItem.AccessoryType.Switch ) {
            vh.switchView.setVisibility(View.VISIBLE);
            vh.switchView.setOnCheckedChangeListener(null);
            vh.setChecked(item.isChecked());
            vh.switchView.setOnCheckedChangeListener(item.getCheckedListener());
        } else {
            vh.switchView.setVisibility(View.GONE);
        }
    }

    /**
     * The cell background is applied only on API 19 and above; default padding is applied on every
     * version.
     */
    public static View createMenuRow(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_cell_menu, null);

        // get the layout inside the row (so we can set the background on it)
        View layout = view.findViewById(R.id.layout_row_cell_menu);
        // the row needs the menu background
        if(Build.VERSION.SDK_INT>=19) {
            layout.setBackgroundResource(R.drawable.cell);
        }

        applyDefaultPadding(context, view);

        createViewHolder(view);
        return view;
    }

    /**
     * Left and right get row_cell_padding, top gets 0, and bottom gets row_cell_top_padding.
     */
    private static void applyDefaultPadding(Context context, View layout) {
        // horizontal padding plus bottom padding, no top padding
        int pad = context.getResources().getDimensionPixelSize(R.dimen.row_cell_padding);
        layout.setPadding(pad,0,pad,
                context.getResources().getDimensionPixelSize(R.dimen.row_cell_top_padding));
    }

    /**
     * Middle row: full cell background plus default padding.
     */
    public static View createCellRow(Context context) {
        return inflateCellRow(context, true);
    }

    /**
     * Top row of a menu: cell_top background on API 19 and above.
     */
    public static View createTopCellRow(Context context) {
        return inflateCellRow(context, false);
    }

    /**
     * create a row, inflate
     * @param context in which to inflate the view
     * @param fullBackground indicate that this is a middle row (otherwise, this is the top row of a menu)
     * @return the newly created view, layout and view holder built based on parameters
     */
    protected static View inflateCellRow(Context context, boolean fullBackground) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_cell_menu, null);

        // get the layout inside the row (so we can set the background on it)
        View layout = view.findViewById(R.id.layout_row_cell_menu);

        // Below API 19 neither row gets a background, and both end up with default padding.
        if(fullBackground) {
            if (Build.VERSION.SDK_INT >= 19) {
                layout.setBackgroundResource(R.drawable.cell);
            }
            applyDefaultPadding(context, view);
        } else {
            // the top row uses the top cell background, or default padding on older versions
            if (Build.VERSION.SDK_INT >= 19) {
                layout.setBackgroundResource(R.drawable.cell_top);
            } else {
                applyDefaultPadding(context, view);
            }
        }

        createViewHolder(view);
        return view;
    }

    /**
     * The background of a row by its place in its group: the top of the group (0), its bottom
     * (1) or between (2); other places keep the layout's background.
     */
    static void applyPosition(View view, int position) {
        View layout = view.findViewById(R.id.layout_row_cell_menu);
        if (layout == null) {
            return;
        }
        if (position == 0) {
            layout.setBackgroundResource(R.drawable.cell_top);
        } else if (position == 1) {
            layout.setBackgroundResource(R.drawable.cell_bottom);
        } else if (position == 2) {
            layout.setBackgroundResource(R.drawable.cell);
        }
    }

    public static View createHeaderRow(Context context)
    {
        // the header row does not have a view holder - it is just a group header
        return (LayoutInflater.from(context).inflate(R.layout.row_cell_header, null));
    }

    /**
     * Create a "padded" simple menu view. using default row layout, w/ padding
     * @param context the context to create the view in
     * @return the prepared view
     */
    public static View createPaddedMenuRow(Context context)
    {
        // just with padding - uses default inflation
        View view = LayoutInflater.from(context).inflate(R.layout.row_cell_menu, null);

        // horizontal padding only
        int pad = context.getResources().getDimensionPixelSize(R.dimen.row_cell_padding);
        // Horizontal padding only; the background from the inflated layout is kept.
        view.setPadding(pad,0,pad,0);

        createViewHolder(view);
        return view;
    }

    /**
     * Create a "menu" view without padding and without background on its inner layout.
     * @param context the context to create the view in
     * @return the prepared view
     */
    public static View createBareMenuRow(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_cell_menu, null);
        // no padding
        view.setPadding(0,0,0,0);

        // no background on the layout
        View layout = view.findViewById(R.id.layout_row_cell_menu);
        // Resource 0 clears the inner layout's background.
        layout.setBackgroundResource(0);

        createViewHolder(view);
        return view;
    }

    /**
     * Fields are null when the layout lacks the id, and the setters check for that. bindCell uses
     * labelView, disclosureView, providedIconView and switchView directly, so those ids must exist
     * in the row layout.
     */
    public static class CellViewHolder {
        public TextView labelView;
        public ImageView iconView;
        public ImageView leftIndicatorView;
        public TextView subtitleView;
        public TextView valueView;
        public View disclosureView;
        public SwitchCompat switchView;

        public ImageView providedIconView;

        public void setValue(CharSequence text)
        {
            if (valueView != null) {
                if (text != null) {
                    valueView.setText(text);
                    // The value text always uses this fixed color, independent of the item's
                    // textColor.
                    valueView.setTextColor(Color.rgb(33,63,125));
                    valueView.setVisibility(View.VISIBLE);
                } else {
                    valueView.setVisibility(View.GONE);
                }
            }
        }

        public void setIcon(CharSequence uri)
        {
            // A null uri leaves visibility as it is; bindCell hides the icon through
            // setIconVisible.
            if (this.iconView != null) {
                if (uri != null) {
                    iconView.setImageURI(UriUtils.parseString(uri.toString()));
                    iconView.setVisibility(View.VISIBLE);
                }
            }
        }

        public void setIconResource(int res)
        {
            if (iconView != null) {
                iconView.setImageResource(res);
            }
        }

        public void setIconVisible(boolean visible) {
            if (iconView != null) {
                iconView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        public void setSubtitle(CharSequence text)
        {
            if (subtitleView != null) {
                if (text != null) {
                    subtitleView.setText(text);
                    subtitleView.setVisibility(View.VISIBLE);
                } else {
                    subtitleView.setVisibility(View.GONE);
                }
            }
        }

        public void setChecked(boolean checked) {
            if (switchView != null) {
                switchView.setChecked(checked);
            }
        }
    }

    /**
     * Every row bound by bindCell must be created through here, because bindCell reads this holder
     * back from the tag.
     */
    public static void createViewHolder(View view) {
        CellViewHolder viewHolder = new CellViewHolder();
        viewHolder.labelView = (TextView)view.findViewById(R.id.tv_row_label);
        viewHolder.valueView  = (TextView)view.findViewById(R.id.tv_row_provided_value);
        viewHolder.disclosureView = view.findViewById(R.id.iv_disclosure_row_simple_text);
        viewHolder.iconView = (ImageView)view.findViewById(R.id.iv_icon);
        viewHolder.subtitleView = (TextView)view.findViewById(R.id.tv_row_subtitle);
        viewHolder.leftIndicatorView = (ImageView)view.findViewById(R.id.iv_left_indicator);
        viewHolder.providedIconView = (ImageView)view.findViewById(R.id.iv_provided_icon);
        viewHolder.switchView = (SwitchCompat)view.findViewById(R.id.btn_switch);
        view.setTag(viewHolder);
    }
}
