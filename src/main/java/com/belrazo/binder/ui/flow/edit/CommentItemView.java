/*
 * Binds one feed comment into a list row, showing either rich text or an audio clip with a play
 * button, timer and progress bar, plus an optional to-do switch. The constructor looks up the
 * child views once and routes text taps, clicks and long presses to the supplied listeners and to
 * the row. onBind then picks text or audio depending on whether the entity has media. Playback
 * state lives in the view model of audioItem, a PageItem rebuilt in setEntity, and each change
 * goes through setPlaybackState so updateAudioViews redraws the controls. toggleAudio drives the
 * AudioPlayerManager instance and registers this view as its listener, so playback callbacks feed
 * the progress and timer.
 */
package com.belrazo.binder.ui.flow.edit;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Entity;
import com.belrazo.binder.model.entity.FeedItem;
import com.belrazo.binder.ui.app.SdkDelegate;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.bbcode.RichTextElement;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.config.FeatureFlags;
import com.belrazo.binder.ui.flow.TodoItemViewHolder;
import com.belrazo.binder.ui.pageview.page.PageItem;
import com.belrazo.binder.ui.util.CommentFormatter;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.TextViewUtils;
import com.belrazo.binder.ui.vo.PageVo;
import com.belrazo.core.audio.AudioPlayerManager;
import com.belrazo.sdk.R;

public class CommentItemView extends TodoItemViewHolder<FeedItem> implements AudioPlayerManager.AudioPlayerListener {

	private static final String EMPTY = "";
	private FlexibleRichTextView commentText;
	private LinearLayout audioLayout;
	private ImageView playButton;
	private ProgressBar sendingProgress;
	private ProgressBar audioProgress;
	private TextView timerText;
	/**
	 * Replaced on every setEntity; its view model carries the playback state that updateAudioViews
	 * reads.
	 */
	private PageItem audioItem;
	private AudioPlayerManager audioPlayer; // audio player
	/**
	 * Set when toggleAudio starts a clip and cleared by a stop tap, stopAudio, onPlaybackStopped
	 * and cancelAudio; isCurrentlyPlaying compares against it to decide whether a tap stops or
	 * starts playback.
	 */
	private PageItem playingItem; // current playing pageItem
	/**
	 * Zero and null mean onBind leaves the text view's own line limit and ellipsize untouched.
	 */
	private int maxLines;
	private TextUtils.TruncateAt ellipsize;

	private final View todoOption;
	private BrandingSwitch todoSwitch;
	private TodoCheckListener todoListener;
	private TextView todoTitle;
	private ViewTapListener viewTapListener;
	private ViewClickListener viewClickListener;

	public CommentItemView(Context context, View itemView, TodoItemViewHolder.TodoItemListener todoItemListener,
			ViewTapListener tapListener, ViewClickListener clickListener, View.OnClickListener titleClickListener) {
		// Delegates with isReadOnly false.
		this(context, itemView, todoItemListener, tapListener, clickListener, titleClickListener, false);
	}

	public CommentItemView(Context context, final View itemView, TodoItemViewHolder.TodoItemListener todoItemListener,
			ViewTapListener tapListener, final ViewClickListener clickListener, View.OnClickListener titleClickListener,
			boolean isReadOnly) {
		super(context, itemView, todoItemListener, isReadOnly, !isReadOnly);
		commentText = (FlexibleRichTextView) itemView.findViewById(R.id.tv_comment);
		commentText.setImgClickable(true);
		commentText.setTextColor(SdkDelegate.getColor(R.color.flow_text_color_1));
		commentText.setLinkTextColor(SdkDelegate.getColor(R.color.mxColorPrimary));
		commentText.setButtonStyle(FlexibleRichTextView.BUTTON_STYLE);
		// The tap handler reads the viewTapListener field at event time, and that field is
		// assigned at the end of this constructor. The click handler instead uses the captured
		// constructor parameter.
		commentText.setOnViewClickListener(new FlexibleRichTextView.RichTextClickListener() {
			@Override
			public void onViewTap(View view) {
				if (viewTapListener != null) {
					viewTapListener.onTap(view);

				}
			}

			@Override
			public void onViewClick(View view) {
				if (clickListener != null) {
					clickListener.onViewClick(view);
				}
			}

			@Override
			public boolean onViewLongClick(View view) {
				// Long presses on the rich text are forwarded to the whole row so its own
				// long-click handling runs; returning true consumes the event.
				itemView.performLongClick();
				return true;
			}

			@Override
			public void onElementClick(RichTextElement richTextElement) {
			}

			@Override
			public void onImageClick(ImageView view) {
				NavigationUtils.openImageLink(CommentItemView.this.context, view);
			}
		});
		// The same forwarding is also registered as a standard long-click listener on the text
		// view.
		commentText.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				itemView.performLongClick();
				return true;
			}
		});
		audioLayout = (LinearLayout) itemView.findViewById(R.id.layout_audio);
		playButton = (ImageView) itemView.findViewById(R.id.iv_play_btn);
		sendingProgress = (ProgressBar) itemView.findViewById(R.id.pb_sending);
		audioProgress = (ProgressBar) itemView.findViewById(R.id.pb_audio_progressing);
		timerText = (TextView) itemView.findViewById(R.id.tv_timer_counter);
		todoOption = (RelativeLayout) itemView.findViewById(R.id.layout_todo_option);
		todoSwitch = (BrandingSwitch) itemView.findViewById(R.id.btn_todo_switch);
		updateTodoVisibility();
		todoTitle = (TextView) itemView.findViewById(R.id.switch_todo_title);
		if (todoSwitch != null) {
			if (todoTitle != null) {
				// The initial title color follows the switch's current checked state, and the
				// checked-change listener below keeps it in sync afterwards.
				todoTitle.setTextColor(SdkDelegate.getColor(todoSwitch.isChecked() ? R.color.flow_todo_title_enable
						: R.color.flow_todo_title_disable));
			}
			todoSwitch.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Any touch on the switch clears the inherited titleWarningPending flag;
					// returning false lets the switch still handle the touch and toggle.
					titleWarningPending = false;
					return false;
				}
			});
			todoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (todoListener != null) {
						todoListener.onTodoChecked(buttonView, isChecked);
					}
					if (todoTitle != null) {
						todoTitle.setTextColor(SdkDelegate.getColor(isChecked ? R.color.flow_todo_title_enable
								: R.color.flow_todo_title_disable));
					}
				}
			});
		}
		this.viewTapListener = tapListener;
		this.viewClickListener = clickListener;
	}

	@Override
	public void setEntity(FeedItem item) {
		super.setEntity(item);
		// Wraps the entity just stored by super in a new PageItem, so the audio controls read
		// state from the currently bound entity.
		audioItem = PageItem.create(entity);
	}

	@Override
	public void onBind(int position) {
		// The early return also skips the to-do switch and the name and time updates for that row.
		if (titleFocused && (position == 0)) { // ignore refresh when title focused
			return;
		}
		if (item != null && todoSwitch != null) {
			// The switch is set before super.onBind, and this happens on every bind so that a
			// reused holder reflects the current item's to-do flag.
			todoSwitch.setChecked(item.isFlowTodo());
		}
		super.onBind(position);
		if (entity != null) {
			bindNameAndTime(entity.getActor(), entity.getCreatedTime());
			// Media entities show the audio controls and hide the text. The play listener is
			// reinstalled on each bind and acts on the current audioItem.
			if (entity.hasMedia()) {
				audioLayout.setVisibility(View.VISIBLE);
				commentText.setVisibility(View.GONE);
				updateAudioViews();
				playButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toggleAudio(v, audioItem);
					}
				});
			} else {
				audioLayout.setVisibility(View.GONE);
				commentText.setVisibility(View.VISIBLE);
				if (maxLines != 0) {
					commentText.setMaxLines(maxLines);
				}
				if (ellipsize != null) {
					commentText.setEllipsize(ellipsize);
				}
				String content = CommentFormatter.format(entity);
				if (entity.isModified()) {
					content += EMPTY;
				}
				commentText.setText(content);
			}
		}
	}

	/**
	 * Redraws the play icon, timer, progress bar and sending spinner from audioItem's view model,
	 * treating a null model as NORMAL. NORMAL shows play with the full length and resizes the bar.
	 * DOWNLOAD also shows the spinner. PLAYING shows stop, the progress percentage and the
	 * remaining time. Any other state clears the icon and timer.
	 */
	public void updateAudioViews() {

		long audioLength = 0;
		if (audioItem != null) {
			audioLength = audioItem.getEntityId();
		}
		// The spinner is hidden first and only the DOWNLOAD branch turns it back on;
		// sendingProgress is null-checked throughout, unlike the other views.
		if (sendingProgress != null) {
			sendingProgress.setVisibility(View.GONE);
		}
		PageVo playbackState = audioItem.getViewModel();
		if (playbackState == null) {
			playbackState = PageVo.NORMAL;
		}

		if (playbackState == PageVo.NORMAL) {// not played, show play btn and initial duration
			playButton.setImageResource(R.drawable.ic_play_w);
			String audioDuration = org.apache.commons.lang3.time.DateFormatUtils.format(audioLength, "");
			timerText.setText(audioDuration);
			// adjust progress bar width to the duration
			ViewGroup.LayoutParams params = audioProgress.getLayoutParams();
			// Only the NORMAL state resizes the bar, so its width stays fixed through download and
			// playback.
			params.width = TextViewUtils.getDurationWidth(audioLength);
			audioProgress.setLayoutParams(params);
			audioProgress.setProgress(0);
		} else if (playbackState == PageVo.DOWNLOAD) { // download state
			playButton.setImageResource(R.drawable.ic_play_w);
			if (sendingProgress != null) {
				sendingProgress.setVisibility(View.VISIBLE);
			}
			String audioDuration = org.apache.commons.lang3.time.DateFormatUtils.format(audioLength, "");
			timerText.setText(audioDuration);
			audioProgress.setProgress(0);
		} else if (playbackState == PageVo.PLAYING) { // in playing, show stop btn
			playButton.setImageResource(R.drawable.ic_stop_w);
			// The page index holds the 0–100 percentage and zoom holds the remaining time, both
			// written by onPlaybackUpdate.
			audioProgress.setProgress(audioItem.getPageIndex());
			String timer = org.apache.commons.lang3.time.DateFormatUtils.format((long) audioItem.getZoom(), "");
			timerText.setText(timer);
		} else {
			playButton.setImageResource(0);
			timerText.setText("");
			audioProgress.setProgress(0);
			if (sendingProgress != null) {
				sendingProgress.setVisibility(View.GONE);
			}
		}
	}

	/*********************** media **********************/
	private void toggleAudio(View v, PageItem item) {

		if (item == null) {
			return;
		}

		// Kept in a field so cancelAudio can later stop the same player.
		audioPlayer = AudioPlayerManager.getInstance(SdkDelegate.getContext());

		// A tap on the clip that is currently playing stops it; any other tap starts this clip.
		if (isCurrentlyPlaying(item)) { // if audio playing
			if (audioPlayer != null) {
				audioPlayer.stop();
			}
			setPlaybackState(PageVo.NORMAL);
			playingItem = null;
		} else {
			// isAudioPlaying asks the player itself, so audio started elsewhere is stopped too;
			// stopAudio only resets this view if it had a playingItem.
			if (isAudioPlaying()) { // stop previous playing audio
				if (audioPlayer != null) {
					audioPlayer.stop();
				}
				stopAudio();
			}
			playingItem = item;

			// The string callback supplies the value passed to play. The listener is set just
			// before play so playback callbacks reach this view.
			item.getEntity().uploadMedia(new Entity.PropertyCallback() {
				@Override
				public void onStringPropertyChanged(String name, String value) {
					if (audioPlayer != null) {
						audioPlayer.setListener(CommentItemView.this);
						audioPlayer.play(value);
					}
				}

				@Override
				public void onLongPropertyChanged(String name, long currentSize, long totalSize) {
					// Each size update re-enters DOWNLOAD and redraws.
					setPlaybackState(PageVo.DOWNLOAD);
				}

				@Override
				public void onIntPropertyChanged(String name, int page, String url) {

				}
			});
		}
	}

	private boolean isAudioPlaying() {
		AudioPlayerManager player = AudioPlayerManager.getInstance(SdkDelegate.getContext());
		return player.isPlaying();
	}

	private boolean isCurrentlyPlaying(PageItem item) {
		// Needs both the same item and a playing player, so tapping a clip whose playback already
		// ended starts it again.
		return playingItem != null && playingItem.equals(item)
				&& AudioPlayerManager.getInstance(SdkDelegate.getContext()).isPlaying();
	}

	/**
	 * Writes the state to audioItem, not playingItem, then redraws.
	 */
	private void setPlaybackState(PageVo state) {
		audioItem.setViewModel(state);
		updateAudioViews();
	}

	private void stopAudio() {
		if (playingItem != null) {
			setPlaybackState(PageVo.NORMAL);
			playingItem = null;
		}
	}

	public void setMaxLines(int maxLines) {
		this.maxLines = maxLines;
	}

	public void setEllipsize(TextUtils.TruncateAt ellipsize) {
		this.ellipsize = ellipsize;
	}

	@Override
	protected boolean isEditable() {
		// Rows holding media are never editable; text rows also need the inherited enabled flag
		// and a non-null item.
		return enabled && item != null && !item.hasMedia();
	}

	@Override
	public void setEditable(boolean editable) {
		super.setEditable(editable);
		// The to-do option is re-evaluated after super.setEditable.
		updateTodoVisibility();
	}

	public void updateTodoVisibility() {
		if (todoOption != null) {
			// Shown only when the row is enabled and the enable_todo_option feature flag is on.
			todoOption.setVisibility(enabled && FeatureFlags.getInstance().isEnabled(R.bool.enable_todo_option) ? View.VISIBLE
					: View.GONE);
		}
	}

	@Override
	public void onPlaybackStopped() {
		setPlaybackState(PageVo.NORMAL);
		playingItem = null;
	}

	@Override
	public void onPlaybackUpdate(float currentTime, float totalTime) {
		// Every progress callback forces PLAYING before the numbers are updated.
		setPlaybackState(PageVo.PLAYING);
		if (playingItem != null) {
			// With totalTime 10000 and currentTime 4000, the remainder is 6000, so the page index
			// becomes 40 and zoom 6000. Once fewer than 400 remain, the index is pinned at full
			// and zoom at zero.
			float remainderTime = totalTime - currentTime;
			if (remainderTime < 400) { // close to the end: show as finished
				playingItem.setPageIndex((int) (100 * totalTime / totalTime));
				playingItem.setZoom(totalTime - totalTime);
			} else {
				playingItem.setPageIndex((int) (currentTime * 100 / totalTime));
				playingItem.setZoom(remainderTime);
			}
			// playingItem is the same PageItem as audioItem when this row started playback, so
			// this redraw shows the new numbers.
			updateAudioViews();
		}
	}

	@Override
	public void onPlayDone() {
		// Unlike onPlaybackStopped, this keeps playingItem.
		setPlaybackState(PageVo.NORMAL);
	}

	public void setTodoListener(TodoCheckListener todoListener) {
		this.todoListener = todoListener;
	}

	public void cancelAudio() {
		// Acts only when this view has obtained the player and the player is still playing; reset
		// runs before stop.
		if (audioPlayer != null && audioPlayer.isPlaying()) {
			if (audioPlayer != null) {
				audioPlayer.reset();
				audioPlayer.stop();
			}
			setPlaybackState(PageVo.NORMAL);
			playingItem = null;
		}
	}

	@Override
	public void onItemClick(View view, int position) {
	}

	/**
	 * Receives every checked change of the to-do switch, including those caused by onBind.
	 */
	public interface TodoCheckListener {
		public void onTodoChecked(CompoundButton buttonView, boolean isChecked);
	}

	/**
	 * Receives plain clicks from the rich comment text.
	 */
	public interface ViewClickListener {
		public void onViewClick(View view);
	}

	/**
	 * Receives taps from the rich comment text.
	 */
	public interface ViewTapListener {
		public void onTap(View view);
	}
}
