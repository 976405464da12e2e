package com.belrazo.binder.ui.fileimport;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.sdk.R;

/**
 * Holds the views of one file import option.
 */
public class FileImportViewHolder extends RecyclerView.ViewHolder {
	// The cell layouts contain a text view and an icon view
	final TextView titleView;
	final ImageView iconView;

	/**
	 * Both cell layouts must provide item_text and item_icon. The views are looked up once per
	 * holder, not on every bind.
	 */
	public FileImportViewHolder(View itemView) {
		super(itemView);
		titleView = (TextView) itemView.findViewById(R.id.item_text);
		iconView = (ImageView) itemView.findViewById(R.id.item_icon);
	}
}
