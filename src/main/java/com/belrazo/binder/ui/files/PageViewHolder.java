/*
 * Shows one page in the grid and turns each tap into either a selection toggle or a plain click,
 * depending on what the shared selector decides. The adapter calls bindPage for each position.
 * That loads the thumbnail, adds the play overlay for media pages, syncs the check box with the
 * selector and shows the 1-based page number. Views that a given layout lacks are skipped.
 */
package com.belrazo.binder.ui.files;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.util.ImageLoader;
import com.belrazo.sdk.R;

/**
 * Holder for displaying pages
 */
public class PageViewHolder extends SelectableHolder implements View.OnClickListener {

    private final ImageView thumbnail;
    private final CheckBox selectedBox;
    private final PageAdapter.PageActionListener listener;
    private final TextView commentsView;
    private final TextView pageInfo;
    private final ImageView webIndicator;
    private final ImageView mediaPlay;
    private final ImageView mediaIcon;
    private BinderPage page;

    public PageViewHolder(View itemView, FileItemSelector selection, PageAdapter.PageActionListener listener) {
        super(itemView, selection);
        this.listener = listener;
        // Each lookup may return null when the inflated layout lacks that id, which is why every
        // later use is null-checked. The play button and the upload bar start hidden.
        itemView.setOnClickListener(this);

        pageInfo = (TextView) itemView.findViewById(R.id.tv_page_info);
        selectedBox = (CheckBox) itemView.findViewById(R.id.iv_page_selected);
        commentsView = (TextView) itemView.findViewById(R.id.tv_page_comments);
        thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
        webIndicator = (ImageView) itemView.findViewById(R.id.web_indicator);
        mediaPlay = (ImageView) itemView.findViewById(R.id.iv_media_play);
        if (mediaPlay != null) {
            mediaPlay.setVisibility(View.GONE);
        }
        mediaIcon = (ImageView) itemView.findViewById(R.id.media_icon);
        ProgressBar uploadingBar = (ProgressBar) itemView.findViewById(R.id.pb_uploading);
        if (uploadingBar != null) {
            uploadingBar.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        // When tapSelection returns true, the tap counts as a toggle: the check box mirrors the
        // item view's activated state and the listener gets onPageToggled. Otherwise the listener
        // gets onPageClicked with the bound page.
        if (selection.tapSelection(this)) {
            if (selectedBox != null) {
                selectedBox.setChecked(isActivated());
            }
            if (listener != null) {
                listener.onPageToggled(page, isActivated());
            }
        } else {
            if (listener != null) {
                listener.onPageClicked(page);
            }
        }

    }


    public void bindPage(BinderPage page) {
        this.page = page;
        // The adapter fixed the holder's view type when it created the holder, so a type 1 holder
        // always has the media layout. The other three types only load a thumbnail.
        switch (getItemViewType()) {
            case 1: {
                bindMediaItem();
            }
            break;
            case 2:
            case 3:
            case 4:
                bindThumbnail();
                break;
        }
        if (selectedBox != null) {
            selectedBox.setVisibility(selection.isSelectable() ? View.VISIBLE : View.GONE);
            selectedBox.setChecked(selection.isSelected(getPosition(), 0));
        }
        if (pageInfo != null) {
            // Position is zero-based, so the first page shows 1.
            pageInfo.setText(String.valueOf(getPosition() + 1));
        }
    }

    private void bindMediaItem() {
        bindThumbnail();
        if (mediaPlay != null) {
            mediaPlay.setTag(page);
            mediaPlay.setImageResource(R.drawable.play_button);
            mediaPlay.setVisibility(View.VISIBLE);
        }
        if (mediaIcon != null) {
            mediaIcon.setVisibility(View.GONE);
        }
    }

    private void bindThumbnail() {
        // With no page there is nothing to load, so the image view keeps whatever it showed
        // before.
        if (page == null) return;
        if (thumbnail != null) {
            ImageLoader.loadPageThumbnail(page, thumbnail);
        }
    }
}
