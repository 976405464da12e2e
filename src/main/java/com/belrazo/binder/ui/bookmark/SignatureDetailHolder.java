/*
 * Renders a bookmark row whose feed carries a signature file, on top of the shared
 * BookmarkViewHolder layout inflated with the signature-details partial. The constructor looks up
 * the partial's views and hides the header, file info, buttons, picture and divider, so a new row
 * starts collapsed. bind then takes the DecoratedFeed for the position from the adapter, reveals
 * the header, name-and-time line and spacer, and passes the feed's SignatureFile to setSignature,
 * which fills the thumbnail and the title.
 */
package com.belrazo.binder.ui.bookmark;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.api.FileHelper;
import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.util.FileDisplayUtils;
import com.belrazo.binder.ui.util.ImageLoader;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.util.Log;

class SignatureDetailHolder extends BookmarkViewHolder {
    private static final String TAG = "j";

    private final ImageView picView;
    private final View buttonsLayout;
    private final Button declineButton;
    private final Button signButton;
    private Button waitingButton;
    private final TextView titleView;
    private final View signHeader;
    private final View dividerView;
    private final LinearLayout signeeListLayout;
    private TextView fileInfoView;
    private final Space spaceView;

    private boolean visible = true;
    private ViewGroup signInfoLayout;

    SignatureDetailHolder(final Context context, final View view, final BookmarkAdapter adapter) {
        super(context, view, R.layout.partial_signature_details, adapter);

        signInfoLayout = view.findViewById(R.id.layout_sign_info);
        signHeader = view.findViewById(R.id.sign_header);
        // Hidden here and made visible only in bind once a feed is found, so a fresh holder whose
        // position has no feed shows no header.
        signHeader.setVisibility(View.GONE);
        fileInfoView = view.findViewById(R.id.tv_file_info);
        // The file info view is null-checked, so the partial may omit it; it stays hidden because
        // nothing in this class shows it again.
        if (null != fileInfoView) {
            fileInfoView.setVisibility(View.GONE);
        }

        titleView = view.findViewById(R.id.tv_title);
        signeeListLayout = view.findViewById(R.id.layout_signee_list);

        // Returning true marks long presses on the signee list as handled by this listener.
        signeeListLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consume long presses.
                return true;
            }
        });
        buttonsLayout = view.findViewById(R.id.layout_buttons);
        buttonsLayout.setVisibility(View.GONE);
        picView = view.findViewById(R.id.iv_pic_src);
        picView.setVisibility(View.GONE);

        declineButton = view.findViewById(R.id.btn_decline);
        signButton = view.findViewById(R.id.btn_sign);
        waitingButton = view.findViewById(R.id.btn_waiting_to_sign);
        dividerView = view.findViewById(R.id.divider1);
        dividerView.setVisibility(View.GONE);
        spaceView = (Space) view.findViewById(R.id.space1);
    }

    /**
     * Runs the base bind first, then stops early when the adapter has no DecoratedFeed or no Feed
     * at the position; in that case the views keep whatever visibility and content they already
     * had, which for a reused holder is the previous row's.
     */
    @Override
    public void bind(final int position) {
        super.bind(position);
        final DecoratedFeed feed = this.adapter.getItem(position);
        if (feed == null) {
            return;
        }
        Feed feedItem = feed.getFeed();
        if (feedItem == null) {
            return;
        }

        if (signHeader != null) {
            signHeader.setVisibility(View.VISIBLE);
        }
        if (nameAndTime != null) {
            nameAndTime.setVisibility(View.VISIBLE);
        }
        if (spaceView != null) {
            spaceView.setVisibility(View.VISIBLE);
        }
        // A null signature file leaves the thumbnail and title untouched, since setSignature only
        // acts on a non-null file.
        SignatureFile signatureFile = feedItem.getSignatureFile();
        setSignature(signatureFile);
    }

    /**
     * Shows the thumbnail and the name of the signature file.
     *
     * @param signatureFile The signature file
     */
    public void setSignature(SignatureFile signatureFile) {
        // Thumbnail first, then the display name that FileDisplayUtils derives from the file
        // viewed as an Entity.
        if (signatureFile != null) {
            showThumbnail(signatureFile);
            String fileNameString = FileDisplayUtils.getItemName((Entity) signatureFile);
            setFileName(fileNameString);
        }
    }


    /**
     * Makes the picture visible, then picks its image: the first page's thumbnail when the file
     * has one, otherwise a file-type icon. The null guard logs a warning and returns before any
     * view is touched.
     */
    private void showThumbnail(SignatureFile file) {
        if (null == file) {
            Log.w(TAG, "showPageThumbnail: no base object!");
            return;
        }
        if (picView != null) {
            picView.setVisibility(View.VISIBLE);
        }

        // No first page means there is no page image to load, so a static icon is set; otherwise
        // ImageLoader fills picView from the page.
        BinderPage page = file.getFirstPage();
        if (page == null) {
            if (file instanceof SignatureFile) {
                picView.setImageResource(FileHelper.getFileTypeIcon(file, false));
            } else {
                picView.setImageResource(R.drawable.file_type_default_large);
            }
        } else {
            ImageLoader.loadPageThumbnail(page, picView);
        }
    }

    /**
     * Null and empty names both become an empty title, so a reused row does not keep the previous
     * file's name when the new one has none.
     */
    private void setFileName(final String fileName) {
        Log.i(TAG, "setFileName: fileName={}", fileName);
        if (titleView != null) {
            titleView.setText(TextUtils.isEmpty(fileName) ? "" : fileName);
        }
    }
}
