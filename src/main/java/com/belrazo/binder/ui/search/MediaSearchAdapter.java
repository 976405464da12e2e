/*
 * Backs a list of DecoratedFeed search results with rows built by newView and filled by bindView,
 * and plays a feed's audio comment in place with one shared MediaPlayer. Clicks on a row's
 * indicator go to the ItemClickListener. Clicks on the play button run togglePlay, which stops any
 * current playback, resolves the media path and hands it to playFile. The player and playingItem
 * together mark which row is playing, and each change to a preview's view mode is followed by
 * notifyDataSetChanged so that rows redraw. The text color of every row follows darkTheme.
 */
package com.belrazo.binder.ui.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FeedItem;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.common.ItemListAdapter;
import com.belrazo.binder.ui.flow.AudioRowController;
import com.belrazo.binder.ui.util.AppUtils;
import com.belrazo.binder.ui.util.FeedMessageUtils;
import com.belrazo.binder.ui.util.ImageLoader;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.PageVo;
import com.belrazo.sdk.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Comparator;

public class MediaSearchAdapter extends ItemListAdapter<DecoratedFeed> implements View.OnClickListener {
    /**
     * Puts the newest favorite first: a larger favorite timestamp sorts earlier, so 2000 comes
     * before 1000. A null on either side counts as equal.
     */
    private static final Comparator<DecoratedFeed> TIME_ORDER = new Comparator<DecoratedFeed>() {
        @Override
        public int compare(DecoratedFeed lhs, DecoratedFeed rhs) {
            if (lhs == null || rhs == null) {
                return 0;
            }

            Feed feedSum1 = lhs.getFeed();
            Feed feedSum2 = rhs.getFeed();

            long time1 = feedSum1.getFavoriteTimestamp();
            long time2 = feedSum2.getFavoriteTimestamp();

            if (time1 > time2) {
                return -1;
            } else if (time1 < time2) {
                return 1;
            } else {
                return 0;
            }
        }
    };
    /**
     * Caches the views of one row. newView fills only the fields its layout has, so bindView
     * checks most of them for null before using them.
     */
    public static class MediaRowHolder {
        ImageView indicator;
        TextView title;
        TextView content;
        ImageView picture;
        ImageView playButton;
        ProgressBar audioProgress;
        ProgressBar audioLoading;
        TextView timerText;
        public AudioRowController audioController;
    }

    /**
     * Receives the DecoratedFeed of the row whose indicator view was clicked.
     */
    public static interface ItemClickListener {
        public void onIndicatorClick(DecoratedFeed item);
    }
    /**
     * Supplies data the adapter does not work out itself: the row's title text, and whether a
     * type-2 row shows a picture or a file name.
     */
    public static interface ItemDataProvider {
        boolean isImageItem(DecoratedFeed item);
        String getDisplayText(Context context, DecoratedFeed item);
    }

    private Activity activity;
    /**
     * Picks the indicator icon in newView: 1 and 2 choose different drawables, and any other value
     * keeps the layout's own icon.
     */
    private int mode;
    private ItemClickListener listener;
    private final ItemDataProvider provider;
    /**
     * One player shared by all rows. togglePlay recreates it if it is null.
     */
    private MediaPlayer player;
    /**
     * The row whose audio was last started. It is cleared when playback is stopped, finishes or
     * fails to start.
     */
    private DecoratedFeed playingItem;
    /**
     * Formats remaining seconds with one decimal; for example, 12000 ms left gives "12.0s".
     */
    public final static DecimalFormat TIME_FORMAT = new DecimalFormat("#0.0s");
    private ProgressBar progressBar;
    private TextView timeText;

    // flag for font color
    private boolean darkTheme;
    /**
     * Refreshes progressBar and timeText every 200 ms while message 1 keeps arriving, the player
     * is playing and the bar is tagged with playingItem. Once any of these fails, no further
     * message is queued and the loop ends. Progress is a percentage: 3000 ms into a 12000 ms clip
     * gives 25 and "9.0s".
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && isPlaying() && progressBar.getTag() == playingItem) {
                // Within the last 400 ms, the bar is set to 100 and the timer to 0.0s instead of
                // showing the small remainder.
                if (player.getDuration() - player.getCurrentPosition() < 400) {
                    progressBar.setProgress(player.getDuration()*100/player.getDuration());
                    timeText.setText(TIME_FORMAT.format((player.getDuration() - player.getDuration())/1000f));
                } else {
                    progressBar.setProgress(player.getCurrentPosition()*100/player.getDuration());
                    timeText.setText(TIME_FORMAT.format((player.getDuration() - player.getCurrentPosition())/1000f));
                }
                sendMessageDelayed(obtainMessage(1), 200);
            }
        }
    };

    /**
     * The context is cast to Activity, so it must be one; the activity is used to lock orientation
     * during playback. The player is created here, but nothing plays until togglePlay.
     */
    public MediaSearchAdapter(Context context, int mode,
             ItemClickListener listener, ItemDataProvider provider) {
        super(context);

        player = new MediaPlayer();
        playingItem = null;
        progressBar = null;
        timeText = null;

        this.activity = (Activity)context;
        this.mode = mode;
        this.listener = listener;
        this.provider = provider;
    }

    @Override
    public void onClick(View view) {
        // Both views carry their DecoratedFeed in the view tag, which bindView sets.
        if (view.getId() == R.id.indicator) {
            // With no listener, indicator clicks do nothing.
            if (listener != null) {
                listener.onIndicatorClick((DecoratedFeed)view.getTag());
            }
        } else if (view.getId() == R.id.iv_play_btn) {
            togglePlay((DecoratedFeed)view.getTag());
        }
    }

    // every row uses the plain text layout
    @Override
    public int getItemViewType(int itemPosition) {
        return 5;
    }

    /**
     * Declares a single view type, matching the constant type returned above, so any recycled row
     * fits any position.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Sorts the items newest favorite first using TIME_ORDER, then redraws the list.
     */
    public void sortByTime() {
        super.sort(TIME_ORDER);
        super.notifyDataSetChanged();
    }

    /**
     * Fills a row: it stores the item on the indicator for onClick, then sets the provider's title
     * (null when there is no provider) and the subtitle built from the feed.
     */
    @Override
    protected void bindView(final View view, final Context context, final int itemPosition) {
        MediaRowHolder holder = (MediaRowHolder)view.getTag();

        final DecoratedFeed item = getItem(itemPosition);
        if (holder.indicator != null) {
            holder.indicator.setTag(item);
        }

        final Feed feed = item.getFeed();
        String title = null;
        if (provider != null){
            title = provider.getDisplayText(context, item);
        }

        if (holder.title != null) {
            holder.title.setText(title);
        }

        // getItemViewType always returns 5 here, so only that branch runs. The other cases match
        // the per-type layouts in newView.
        switch (getItemViewType(itemPosition)) {
        case 0:
        case 5:
            if (holder.content != null) {
                holder.content.setText(getSubtitle(feed));
            }
            break;
        case 1:
            if (holder.content != null) {
                holder.content.setText(feed.getFileName());
            }
            break;

        case 4:
            TextView content = holder.content;
            break;

        case 2:
            // Items that are not images show the file name instead of a thumbnail; a null name
            // leaves the previous text in place.
            if (provider != null && !provider.isImageItem(item)) {
                holder.content.setVisibility(View.VISIBLE);
                holder.picture.setVisibility(View.GONE);
                if (holder.content != null) {
                    String name = feed.getFileName();
                    if (name != null) {
                        holder.content.setText(name);
                    }
                }
                break;
            }

            holder.content.setVisibility(View.GONE);
            holder.picture.setVisibility(View.VISIBLE);

            // Image items show the thumbnail of the feed's first page. Without a page, the picture
            // view keeps whatever it showed before.
            BinderPage page = feed.getFirstPage();
            if (page != null) {
                ImageLoader.loadPageThumbnail(page, holder.picture);
            }
            break;

        case 3:
            // onClick passes this tag to togglePlay.
            holder.playButton.setTag(item);
            holder.audioController.bind(item);
            break;
        }
    }

    /**
     * Tapping the row that is playing stops it. Tapping any other row first stops the current
     * playback, then tries to start the new item's media. Only item types 102 and 260 yield a
     * FeedItem to check for media; any other type returns without playing.
     */
    private void togglePlay(DecoratedFeed item) {
        if (item == null) return;

        if (player == null) player = new MediaPlayer();

        String path = null;
        if (isPlayingItem(item)) {
            // reset returns the player to its idle state so that a later setDataSource is allowed.
            // Orientation is unlocked because playFile locked it.
            player.reset();
            AppUtils.setOrientationLocked(false, activity);
            item.getPreview().setViewMode(PageVo.NORMAL);
            notifyDataSetChanged();
            playingItem = null;
        } else {
            // Another row is playing, so it is stopped and its preview restored before playingItem
            // moves to the new row.
            if (isPlaying()) {
                player.reset();
                AppUtils.setOrientationLocked(false, activity);
                playingItem.getPreview().setViewMode(PageVo.NORMAL);
                notifyDataSetChanged();
            }

            FeedItem f = null;
            int type = item.getType();
            if (type == 102) {
                f = item.getFeed().getBoardComment();
            } else if (type == 260) {
                f = item.getFeed().getPageComment();
            }

            if (f == null || !f.hasMedia()) return;
            playingItem = item;
            path = f.getMediaPath();
            // An empty path means the media is not on the device yet. The row is marked DOWNLOAD,
            // while playingItem still points to it.
            if (isEmptyPath(path)) {
                item.getPreview().setViewMode(PageVo.DOWNLOAD);
                notifyDataSetChanged();
                return;
            }
           playFile(item, path);
        }
    }

    /**
     * Opens the file, then prepares and starts the player synchronously, locks orientation and
     * marks the row PLAYING. Any exception clears playingItem and returns the row to NORMAL; the
     * player is also reset for IllegalStateException and IOException. The stream is closed in
     * finally whether or not playback started.
     */
    private void playFile(DecoratedFeed item, String path) {
        if (TextUtils.isEmpty(path)) {
            NavigationUtils.showLongToast(SdkDelegate.getContext(), R.string.Failed);
            return;
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            player.setDataSource(fis.getFD());
            player.prepare();
            AppUtils.setOrientationLocked(true, activity);
            player.start();
            item.getPreview().setViewMode(PageVo.PLAYING);
            notifyDataSetChanged();
        } catch (FileNotFoundException e) {
            playingItem = null;
            item.getPreview().setViewMode(PageVo.NORMAL);
            notifyDataSetChanged();
        } catch (IllegalArgumentException e) {
            playingItem = null;
            item.getPreview().setViewMode(PageVo.NORMAL);
            notifyDataSetChanged();
        } catch (SecurityException e) {
            playingItem = null;
            item.getPreview().setViewMode(PageVo.NORMAL);
            notifyDataSetChanged();
        } catch (IllegalStateException e) {
            player.reset();
            playingItem = null;
            item.getPreview().setViewMode(PageVo.NORMAL);
            notifyDataSetChanged();
        } catch (IOException e) {
            player.reset();
            playingItem = null;
            item.getPreview().setViewMode(PageVo.NORMAL);
            notifyDataSetChanged();
        } finally {
            try {
                if (fis != null) fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Registered after the try as well, even when starting failed. When playback ends, it
        // resets the player, unlocks orientation, restores the row, clears playingItem and stops
        // the progress loop.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.reset();
                AppUtils.setOrientationLocked(false, activity);
                item.getPreview().setViewMode(PageVo.NORMAL);
                notifyDataSetChanged();
                playingItem = null;
                progressHandler.removeMessages(1);
            }
        });
    }

    /**
     * True only when item is the current row and the player reports active playback, so a finished
     * or paused player does not count.
     */
    private boolean isPlayingItem(DecoratedFeed item) {
        return item == playingItem && player != null && player.isPlaying();
    }

    private boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * A null or zero-length path both count as empty.
     */
    private boolean isEmptyPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        return false;
    }


    /**
     * Inflates the layout for the row's type and stores its views in a MediaRowHolder on the view.
     * Title and indicator are looked up in each layout and may be null.
     */
    @Override
    protected View newView(Context context, int position, ViewGroup container, int type) {
        MediaRowHolder holder = new MediaRowHolder();
        View view = null;

        switch (getItemViewType(position)) {
        case 0:
        case 4:
        case 5:
            view = View.inflate(container.getContext(), R.layout.row_pin_favorite_chat, null);
            holder.content = (TextView) view.findViewById(R.id.content);
            // When darkTheme is true the text is black, otherwise it is white; the same rule
            // applies to every text view below.
            holder.content.setTextColor(darkTheme? Color.BLACK : Color.WHITE);
            break;

        case 1:
            view = View.inflate(container.getContext(), R.layout.row_pin_favorite_file, null);
            holder.content = (TextView) view.findViewById(R.id.content);
            holder.content.setTextColor(darkTheme? Color.BLACK : Color.WHITE);
            break;

        case 2:
            view = View.inflate(container.getContext(), R.layout.row_pin_favorite_pic, null);
            // The picture layout has both ids: content is the image, and content_name is the
            // file-name text.
            holder.picture = (ImageView) view.findViewById(R.id.content);
            holder.content = (TextView) view.findViewById(R.id.content_name);
            holder.content.setTextColor(darkTheme? Color.BLACK : Color.WHITE);
            break;

        case 3:
            view = View.inflate(container.getContext(), R.layout.row_pin_favorite_audio, null);
            holder.playButton = (ImageView) view.findViewById(R.id.iv_play_btn);
            holder.playButton.setOnClickListener(this);
            holder.audioProgress = (ProgressBar) view.findViewById(R.id.pb_audio_progressing);
            holder.audioProgress.setProgressDrawable(SdkDelegate.getDrawable(darkTheme
                ? R.drawable.progress_horizontal : R.drawable.progress_audio_comment));
            holder.audioLoading = (ProgressBar) view.findViewById(R.id.pb_audio_loading);
            holder.timerText = (TextView) view.findViewById(R.id.tv_timer_conter);
            holder.timerText.setTextColor(darkTheme? Color.BLACK : Color.WHITE);
            // AudioRowController gets the whole row view, and bindView binds it to each item.
            holder.audioController = new AudioRowController(view);
            break;

        default:
            // Unknown types get an empty layout, so the lookups below return null.
            view = new RelativeLayout(container.getContext());
            break;
        }

        holder.indicator = (ImageView) view.findViewById(R.id.indicator);

        if (holder.indicator != null) {
            holder.indicator.setOnClickListener(this);
            // Mode 1 shows a bookmark icon and mode 2 a pin button; other modes keep the layout's
            // icon.
            switch (mode) {
            case 1:
                holder.indicator.setImageResource(R.drawable.ic_bookmark_on);
                break;
            case 2:
                holder.indicator.setImageResource(R.drawable.search_pin_button);
                break;
            }
        }

        holder.title = (TextView) view.findViewById(R.id.title);
        if (holder.title != null) {
            holder.title.setTextColor(darkTheme? Color.BLACK : Color.WHITE);
        }

        // bindView reads this holder back from the tag.
        view.setTag(holder);
        return view;
    }

    /**
     * Subtitle for chat rows, built from the feed by FeedMessageUtils.
     */
    private String getSubtitle(Feed feed) {
        return FeedMessageUtils.buildActivityMessage(feed);
    }
}
