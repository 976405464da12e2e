package com.belrazo.binder.ui.page.split;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.page.image.ImagePageView;
import com.belrazo.core.R;
import com.belrazo.util.Log;

import java.io.File;

/**
 * A video, audio or clip page: its poster image with annotations, and a play button that opens
 * the media in a player.
 */
public class SplitPageView extends ImagePageView implements View.OnClickListener {
    private static final String TAG = "SplitPageView";
    private final ImageView playButton;

    public SplitPageView(Context context) {
        super(context);
        playButton = new ImageView(context);
        playButton.setId(R.id.btn_play_media);
        playButton.setImageResource(R.drawable.ic_play_media);
        playButton.setOnClickListener(this);
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        addView(playButton, new LayoutParams(size, size, Gravity.CENTER));
    }

    @Override
    public void onClick(View v) {
        String path = getMediaPath();
        if (TextUtils.isEmpty(path)) {
            Log.w(TAG, "onClick: no media for the page");
            return;
        }
        Uri uri = path.startsWith("http") ? Uri.parse(path) : Uri.fromFile(new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        BinderPage shown = page != null ? page : getTag() instanceof BinderPage ? (BinderPage) getTag()
                : getTag() instanceof BinderFile ? ((BinderFile) getTag()).getFirstPage() : null;
        intent.setDataAndType(uri, shown != null && shown.getPageType() == 40 ? "audio/*" : "video/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getContext().startActivity(intent);
        } catch (RuntimeException e) {
            Log.e(TAG, "No player for {}", path, e);
        }
    }

    /**
     * The presenter started the video of this page (status 10): it opens in the player here too.
     */
    @Override
    public void applyPageEdit(BinderPage edited, int videoStatus, long timestamp) {
        BinderPage shown = page != null ? page : getTag() instanceof BinderPage ? (BinderPage) getTag() : null;
        if (videoStatus == 10 && shown != null && edited != null && TextUtils.equals(shown.getId(), edited.getId())) {
            onClick(playButton);
        }
    }

    private String getMediaPath() {
        BinderPage shown = page;
        if (shown == null && getTag() instanceof BinderPage) {
            shown = (BinderPage) getTag();
        }
        return shown != null ? shown.getUrl() : null;
    }
}
