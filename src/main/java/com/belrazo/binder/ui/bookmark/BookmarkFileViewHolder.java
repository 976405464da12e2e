/*
 * Binds a bookmarked file feed into a list row. It picks a title from the feed's first page and
 * falls back through several sources when that is empty. It then shows a file-type icon chosen
 * from the title's extension. The constructor hides the thumbnail and the file info view. bind
 * lets the base holder fill the shared row parts first, then fills this holder's own title and
 * icon.
 */
package com.belrazo.binder.ui.bookmark;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.api.FileHelper;
import com.belrazo.binder.ui.util.BinderItemUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.isdk.util.StringUtils;

class BookmarkFileViewHolder extends com.belrazo.binder.ui.bookmark.BookmarkViewHolder {
    private static final String TAG = "i";
    private ImageView thumbnail;
    private TextView titleView;
    private ImageView playButton;
    private RelativeLayout picContainer;
    private TextView fileInfo;

    BookmarkFileViewHolder(Context context, View itemView, BookmarkAdapter adapter) {
        // The file-details layout id is passed up, so the base holder inflates it into the row's
        // stub before the lookups below, which search the whole item view.
        super(context, itemView, R.layout.partial_file_details, adapter);
        this.thumbnail = (ImageView)itemView.findViewById(R.id.iv_pic_src);
        this.thumbnail.setVisibility(View.GONE);
        this.titleView = (TextView)itemView.findViewById(R.id.tv_title);
        this.playButton = (ImageView)itemView.findViewById(R.id.iv_play_btn);
        this.playButton.setOnClickListener(this);
        this.picContainer = (RelativeLayout)itemView.findViewById(R.id.l_pic_container);
        this.fileInfo = (TextView)itemView.findViewById(R.id.tv_file_info);
        if (this.fileInfo != null) {
            this.fileInfo.setVisibility(View.GONE);
        }

    }

    @Override
    public void bind(int position) {
        super.bind(position);
        // Returning early on a missing item or feed leaves this holder's title and icon views
        // untouched.
        DecoratedFeed holder = this.adapter.getItem(position);
        if (holder == null) {
            return;
        }

        Feed feed = holder.getFeed();
        if (feed == null) {
            return;
        }

        if (this.picContainer != null) {
            this.picContainer.setBackgroundDrawable(null);
        }

        // Title fallback: the first page's file name, or the page's own name when the page has no
        // file. If that is null or empty, the feed's file name is used, then a type name derived
        // from the page. Example: a page with no file and an empty name ends up with
        // feed.getFileName().
        BinderPage page = feed.getFirstPage();
        String title = "";
        if (page != null) {
            BinderFile document = page.getFile();
            if (document != null) {
                title = document.getName();
            } else {
                title = page.getName();
            }
        }

        if (StringUtils.isNullOrEmpty(title)) {
            title = feed.getFileName();
        }

        if (TextUtils.isEmpty(title)) {
            title = BinderItemUtils.getTypeName(page);
        }

        this.titleView.setText(title);
        int resId;
        // Feed type 300 always gets the file_type_eml icon, whatever the title. Otherwise the icon
        // comes from the title's extension, so "report.pdf" passes "pdf" to
        // FileHelper.getFileIcon.
        if (feed.getType() == 300) {
            resId = R.drawable.file_type_eml;
        } else if (title != null) {
            resId = FileHelper.getFileIcon(page, org.apache.commons.io.FilenameUtils.getExtension(title), false);
        } else {
            resId = R.drawable.file_type_default;
        }

        this.showThumbnail(resId);
    }

    /**
     * Makes the thumbnail visible with the given icon, hides the play button and clears the
     * container background. Each view is null-checked because findViewById may not have found it
     * in this layout.
     */
    private void showThumbnail(int resId) {
        if (this.thumbnail != null) {
            this.thumbnail.setVisibility(View.VISIBLE);
        }

        if (this.playButton != null) {
            this.playButton.setVisibility(View.GONE);
        }

        if (this.thumbnail != null) {
            this.thumbnail.setImageResource(resId);
        }

        if (this.picContainer != null) {
            this.picContainer.setBackgroundDrawable(null);
        }

    }
}
