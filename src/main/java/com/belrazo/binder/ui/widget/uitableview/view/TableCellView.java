/*
 * Builds one row of the table widget from an inflated layout and fills its parts through setters
 * that tolerate missing views. The constructor loads colors shared by all cells once, inflates the
 * layout into the row, and then calls setupViews. setupViews looks up the child views and wires
 * the accessory image to report clicks, together with this cell and its IndexPath, to the
 * AccessoryListener. Setters hide a part when given empty text or resource id 0. drawBackground
 * picks a single, top or bottom drawable from the row's place in its section.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.view.LayoutInflater;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.widget.uitableview.listener.AccessoryListener;
import com.belrazo.binder.ui.widget.uitableview.model.AccessoryType;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.sdk.R;

/**
 * Row view for the table widget: a picture, a title with two subtitles, a picture at the end, a
 * check box or a switch, and the row's mark (arrow or check). Subclasses may supply another
 * layout through getLayoutId and bind its child views in setupViews; the constructor calls both.
 */
public class TableCellView extends LinearLayout {
	/**
	 * Integer.MIN_VALUE marks the shared colors as not loaded yet; the first constructor replaces
	 * it.
	 */
	protected static int borderColor = Integer.MIN_VALUE;
	/**
	 * Static and shared by every cell: a start color and an end color for the default line.
	 */
	public static int[] defaultLineColors; 
	public static int[] pressedLineColors; 
	protected IndexPath indexPath;
	protected AccessoryListener accessoryListener;
	
	public TableCellView(final Context context, final IndexPath indexPath) {
		super(context);
		this.indexPath = indexPath;
		// the shared colors are loaded once, by the first cell created
		if (borderColor == Integer.MIN_VALUE) {
			borderColor = this.getColorValue(R.color.cell_border);
			defaultLineColors = new int[] { this.getResources().getColor(R.color.base_start_color_line_default), this.getResources().getColor(R.color.base_end_color_line_default) };
			pressedLineColors = new int[] { this.getResources().getColor(R.color.base_start_color_line_pressed), this.getResources().getColor(R.color.base_end_color_line_pressed)};
			TableCellColors.lineTopColors = defaultLineColors;
			TableCellColors.lineBottomColors = defaultLineColors;
		}
		final LayoutInflater layoutInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (layoutInflator != null) {
			// With no inflater, nothing is added and setupViews finds no views, so every setter
			// below checks for null.
			layoutInflator.inflate(this.getLayoutId(), this);
		}
		// Runs from the constructor, so a subclass override runs before the subclass's own field
		// initializers. Fields it sets must not have initializers, or those initializers would
		// overwrite them.
		this.setupViews();
	}

	public void applyBackground() {
		// Uses the static line colors in TableCellColors, which the first cell sets to the default
		// line colors.
		this.drawBackground(TableCellColors.lineTopColors, TableCellColors.lineBottomColors);
	}
	
	public void drawBackground(int lineTopColors[], int lineBottomColors[]) {
		Drawable backgrounDrawable = null;
		// Example: in a section of three rows, the row for which isFirstRow is true gets cell_top
		// and the other two get cell_bottom; a lone row gets cell.
		if (this.indexPath.getRowCount() == 1) {
			backgrounDrawable = super.getResources().getDrawable(R.drawable.cell);
		} else if (this.indexPath.isFirstRow()) {
			if (lineBottomColors == null || lineBottomColors.length == 0) {
				backgrounDrawable = super.getResources().getDrawable(R.drawable.cell_top);
			} else {
				backgrounDrawable = super.getResources().getDrawable(R.drawable.cell_top);
			}
		} else {
			backgrounDrawable = super.getResources().getDrawable(R.drawable.cell_bottom);
		}
		this.indexPath.refresh();
		// Zero insets, so the drawable fills the whole row.
		InsetDrawable drawable = new InsetDrawable(backgrounDrawable, 0, 0, 0, 0);
		this.setBackgroundDrawable(drawable);
	}
	
	public AccessoryListener getInternalAccessoryListener() {
		return this.accessoryListener;
	}

	protected int getColorValue(final int resourceId) {
		return this.getResources().getColor(resourceId);
	}

	/**
	 * The layout of the row's views.
	 */
	protected int getLayoutId() {
		return R.layout.mx_table_cell;
	}

	/**
	 * Finds the row's views in the layout.
	 */
	protected void setupViews() {
		imageView = (ImageView) findViewById(R.id.iv_cell_image);
		titleView = (TextView) findViewById(R.id.tv_cell_title);
		subtitleView = (TextView) findViewById(R.id.tv_cell_subtitle);
		subtitle2View = (TextView) findViewById(R.id.tv_cell_subtitle2);
		rightImageView = (ImageView) findViewById(R.id.iv_cell_right_image);
		checkBox = (CheckBox) findViewById(R.id.cb_cell_check);
		switchView = (SwitchCompat) findViewById(R.id.sw_cell_switch);
		accessoryView = (ImageView) findViewById(R.id.iv_cell_accessory);
		if (accessoryView != null) {
			// indexPath is read at click time, so a later setIndexPath changes which path is
			// reported. With no listener set, the click is dropped.
			accessoryView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (accessoryListener != null) {
						accessoryListener.onAccessoryClick(TableCellView.this, indexPath);
					}
				}
			});
		}
	}

	/**
	 * These fields have no initializers, so the values setupViews assigns during construction are
	 * kept.
	 */
	protected ImageView imageView;
	protected TextView titleView;
	protected TextView subtitleView;
	protected TextView subtitle2View;
	protected ImageView rightImageView;
	protected CheckBox checkBox;
	protected SwitchCompat switchView;
	protected ImageView accessoryView;

	private static void show(TextView view, CharSequence text) {
		if (view != null) {
			view.setText(text);
			// Null or empty text hides the view with GONE, so it takes no space in the row.
			view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
		}
	}

	public void setTitle(CharSequence title) {
		show(titleView, title);
	}

	public void setTitle(int resId) {
		// Resource id 0 is treated as no title, which hides the view.
		setTitle(resId == 0 ? null : getContext().getText(resId));
	}

	public void setSubtitle(CharSequence subtitle) {
		show(subtitleView, subtitle);
	}

	public void setSubtitle2(CharSequence subtitle2) {
		show(subtitle2View, subtitle2);
	}

	/** The subtitle's colour; 0 keeps the current one. */
	public void setSubtitleTextColor(int color) {
		if (subtitleView != null && color != 0) {
			subtitleView.setTextColor(color);
		}
	}

	/** The picture at the row's start; 0 hides it. */
	public void setImage(int resId) {
		if (imageView != null) {
			imageView.setImageResource(resId);
			// setImageResource(0) also clears the picture.
			imageView.setVisibility(resId == 0 ? GONE : VISIBLE);
		}
	}

	/** The picture at the row's end; 0 hides it. */
	public void setRightImage(int resId) {
		if (rightImageView != null) {
			rightImageView.setImageResource(resId);
			rightImageView.setVisibility(resId == 0 ? GONE : VISIBLE);
		}
	}

	/** The row's mark: an arrow, a check, or none. */
	public void setAccessory(AccessoryType accessory) {
		if (accessoryView == null) {
			return;
		}
		if (accessory == AccessoryType.DISCLOSURE) {
			accessoryView.setImageResource(R.drawable.mx_disclosure);
			accessoryView.setVisibility(VISIBLE);
		} else if (accessory == AccessoryType.CHECKMARK) {
			accessoryView.setImageResource(R.drawable.mx_step_done);
			accessoryView.setVisibility(VISIBLE);
		} else {
			// Any other type, null included, hides the mark.
			accessoryView.setVisibility(GONE);
		}
	}

	/** Shows the check box, checked or not. */
	public void setChecked(boolean checked) {
		if (checkBox != null) {
			// The box is shown on every call; nothing in this class hides it again.
			checkBox.setVisibility(VISIBLE);
			checkBox.setChecked(checked);
		}
	}

	/** Shows the switch, on or off. */
	public void setSwitchOn(boolean on) {
		if (switchView != null) {
			switchView.setVisibility(VISIBLE);
			switchView.setChecked(on);
		}
	}

	/** A disabled row is drawn faded; its controls take no taps. */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Half opacity marks the disabled state; enabling the row again restores full opacity.
		setAlpha(enabled ? 1f : 0.5f);
		if (checkBox != null) {
			checkBox.setEnabled(enabled);
		}
		if (switchView != null) {
			switchView.setEnabled(enabled);
		}
	}

	public ImageView getImageView() {
		return imageView;
	}

	public ImageView getRightImageView() {
		return rightImageView;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public TextView getSubtitleView() {
		return subtitleView;
	}

	public CheckBox getCheckBox() {
		return checkBox;
	}

	public SwitchCompat getSwitchView() {
		return switchView;
	}

	public void setInternalAccessoryListener(
			final AccessoryListener accessoryListener) {
		this.accessoryListener = accessoryListener;
	}

	public void setIndexPath(final IndexPath indexPath) {
		// The new path takes effect on the next drawBackground and the next accessory click.
		this.indexPath = indexPath;
	}

	public IndexPath getIndexPath() {
		return this.indexPath;
	}
	
}
