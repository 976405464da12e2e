package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.widget.uitableview.listener.AccessoryListener;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.sdk.R;

/**
 * Base row view for the table widget. Subclasses supply the layout through getLayoutId and bind
 * their child views in setupViews, and the constructor calls both.
 */
public abstract class TableCellView extends LinearLayout {
	/**
	 * Integer.MIN_VALUE means the shared colors are not loaded yet. The colors are static, so
	 * every cell reads the values loaded by the first one.
	 */
	protected static int borderColor = Integer.MIN_VALUE;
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
		}
		final LayoutInflater layoutInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (layoutInflator != null) {
			layoutInflator.inflate(this.getLayoutId(), this);
		}
		// This runs inside the base constructor, so subclass fields set by initializers or the
		// subclass constructor are not yet assigned here.
		this.setupViews();
	}

	public void applyBackground() {
		this.drawBackground(TableCellColors.lineTopColors, TableCellColors.lineBottomColors);
	}
	
	public void drawBackground(int lineTopColors[], int lineBottomColors[]) {
		Drawable backgrounDrawable = null;
		// A single-row section uses the standalone cell drawable. The first of several rows uses
		// the top drawable, and every other row uses the bottom one.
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
		InsetDrawable drawable = new InsetDrawable(backgrounDrawable, 0, 0, 0, 0);
		this.setBackgroundDrawable(drawable);
	}
	
	public AccessoryListener getInternalAccessoryListener() {
		return this.accessoryListener;
	}

	protected int getColorValue(final int resourceId) {
		return this.getResources().getColor(resourceId);
	}

	protected abstract int getLayoutId();

	protected abstract void setupViews();

	public void setInternalAccessoryListener(
			final AccessoryListener accessoryListener) {
		this.accessoryListener = accessoryListener;
	}

	public void setIndexPath(final IndexPath indexPath) {
		this.indexPath = indexPath;
	}

	public IndexPath getIndexPath() {
		return this.indexPath;
	}
	
}
