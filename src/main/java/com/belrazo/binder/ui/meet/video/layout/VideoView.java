package com.belrazo.binder.ui.meet.video.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.meet.horizontal.HorizontalRosterList;
import com.belrazo.binder.ui.meet.horizontal.ThumbsOverlayView;
import com.belrazo.binder.ui.meet.video.ActiveVideoView;
import com.belrazo.binder.ui.meet.video.CollapsedVideoView;
import com.belrazo.binder.ui.meet.video.Roster;
import com.belrazo.binder.ui.meet.video.VideoThumbView;
import com.belrazo.binder.ui.meet.video.VideoWindowMode;
import com.belrazo.binder.ui.meet.video.controller.MeetVideoController;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.RenderViewGroup;
import com.belrazo.meetsdk.VideoSettings;
import com.belrazo.meetsdk.VideoTrack;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The meet's video window. It shows the active speaker large and every participant as a
 * thumbnail below, and draws each participant's video track into the view that shows them. The
 * participants come from the session's rosters, their tracks from the joined video. A tapped
 * thumbnail or the spotlight holds the large video on one participant until released.
 */
public class VideoView extends FrameLayout implements MeetVideoController, VideoSettings.VideoConfig,
        HorizontalRosterList.ItemChangedListener, ActiveVideoView.SwitchListener, VideoThumbView.BaseVideoListener {
    private static final String TAG = "i";

    private final ActiveVideoView activeView;
    private final ThumbsOverlayView thumbsView;
    private final CollapsedVideoView collapsedView;
    private final List<Roster> rosters = new ArrayList<>();
    private final Map<VideoThumbView, RenderViewGroup> thumbRenders = new HashMap<>();
    private RenderViewGroup activeRender;
    private VideoTrack activeTrack;
    private String activeId;
    private String speakerId;
    private boolean activeLocked;
    private boolean thumbsCollapsed;
    private VideoWindowMode mode = VideoWindowMode.kAVVideoWindowModeNormal;
    private int bottomMargin;

    public VideoView(Context context) {
        super(context);
        activeView = new ActiveVideoView(context);
        activeView.setSwitchBackToActiveSpeakerListener(this);
        addView(activeView);
        thumbsView = new ThumbsOverlayView(context);
        thumbsView.setOnItemChangedListener(this);
        thumbsView.setOnItemListener(this);
        thumbsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (view instanceof VideoThumbView && ((VideoThumbView) view).getRoster() != null) {
                    activeLocked = true;
                    activeView.lockActiveVideo();
                    showActive(((VideoThumbView) view).getRoster().getId());
                }
            }
        });
        addView(thumbsView);
        thumbsView.getThumbsListView().setRosters(rosters);
        // stands for the thumbnails while they are collapsed: its expand icon brings them back
        collapsedView = new CollapsedVideoView(context);
        collapsedView.setOnVideoThumbItemListener(this);
        collapsedView.showLeftIconAsExpand();
        collapsedView.setVisibility(GONE);
        addView(collapsedView);
    }

    @Override
    public void setOwnerView(ViewGroup owner) {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == owner) {
            return;
        }
        if (parent != null) {
            parent.removeView(this);
        }
        if (owner != null) {
            owner.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void setVideoWindowMode(VideoWindowMode mode) {
        this.mode = mode;
        activeView.setVisibility(mode == VideoWindowMode.kAVVideoWindowModeNormal ? VISIBLE : GONE);
        requestLayout();
    }

    @Override
    public void setBottomMargin(int margin) {
        bottomMargin = margin;
        requestLayout();
    }

    @Override
    public void addRoster(SessionRoster roster) {
        if (roster == null || indexOf(roster.getRosterId()) >= 0) {
            return;
        }
        Roster added = new Roster(roster.getRosterId(), roster.getFullName(), roster.isPresenter(), null,
                roster.getVideoStatus() != Participant.VideoStatus.InCameraOn, false, null, false);
        rosters.add(added);
        thumbsView.getThumbsListView().addRoster(added);
        if (activeId == null) {
            showActive(added.getId());
        }
    }

    @Override
    public void updateRoster(SessionRoster roster) {
        if (roster == null) {
            return;
        }
        int index = indexOf(roster.getRosterId());
        if (index < 0) {
            addRoster(roster);
            return;
        }
        Roster old = rosters.get(index);
        boolean videoOff = roster.getVideoStatus() != Participant.VideoStatus.InCameraOn;
        replace(index, new Roster(old.getId(), roster.getFullName(), roster.isPresenter(), old.getTrack(),
                videoOff, old.isLoading(), old.getVideoSize(), old.isSelected()));
    }

    @Override
    public void refreshRoster(SessionRoster roster) {
        if (roster != null && roster.getRosterId() != null && roster.getRosterId().equals(activeId)) {
            showActive(activeId);
        }
    }

    @Override
    public void removeRoster(SessionRoster roster) {
        if (roster == null) {
            return;
        }
        int index = indexOf(roster.getRosterId());
        if (index < 0) {
            return;
        }
        Roster removed = rosters.remove(index);
        thumbsView.getThumbsListView().removeRoster(removed);
        if (removed.getId().equals(activeId)) {
            releaseActive();
            activeId = null;
            if (!rosters.isEmpty()) {
                showActive(rosters.get(0).getId());
            }
        }
    }

    @Override
    public void onVideoJoining(VideoSettings settings) {
        activeView.setProgressVisible(true);
    }

    @Override
    public void onVideoJoined(VideoSettings settings) {
        activeView.setProgressVisible(false);
    }

    @Override
    public void onVideoError(VideoSettings settings, MeetError error) {
        Log.e(TAG, "onVideoError error=" + error);
        activeView.setProgressVisible(false);
    }

    @Override
    public void onVideoTrackAdded(VideoSettings settings, VideoTrack track) {
        Participant participant = track.getRoster();
        if (participant == null) {
            return;
        }
        int index = indexOf(participant.getRosterId());
        if (index < 0 && participant instanceof SessionRoster) {
            addRoster((SessionRoster) participant);
            index = indexOf(participant.getRosterId());
        }
        if (index >= 0) {
            replace(index, rosters.get(index).withTrack(track).withVideoState(false, false));
        }
    }

    @Override
    public void onVideoTrackRemoved(VideoSettings settings, VideoTrack track) {
        int index = indexOf(track);
        if (index >= 0) {
            replace(index, rosters.get(index).withTrack(null).withVideoState(true, false));
        }
    }

    /**
     * A blocked track's video is paused: its participant shows as video off until unblocked.
     */
    @Override
    public void onVideoBlockStatusChanged(VideoSettings settings, VideoTrack track, boolean blocked) {
        int index = indexOf(track);
        if (index >= 0) {
            replace(index, rosters.get(index).withVideoState(blocked, false));
        }
    }

    @Override
    public void onVideoSizeChanged(VideoSettings settings, VideoTrack track, VideoTrack.RenderParams size) {
        int index = indexOf(track);
        if (index >= 0 && size != null) {
            VideoTrack.RenderParams copy = new VideoTrack.RenderParams();
            copy.width = size.width;
            copy.height = size.height;
            replace(index, rosters.get(index).withVideoSize(copy));
        }
    }

    @Override
    public void onActiveSpeakerChanged(VideoSettings settings, VideoTrack track, String rosterId) {
        speakerId = rosterId;
        if (!activeLocked && rosterId != null) {
            showActive(rosterId);
        }
    }

    /**
     * The spotlighted participant is held large for everyone; a cleared spotlight goes back to
     * the active speaker.
     */
    @Override
    public void onSpotlightChanged(VideoSettings settings, VideoTrack track) {
        if (track != null && track.getRoster() != null) {
            activeLocked = true;
            activeView.showUnlockControls();
            showActive(track.getRoster().getRosterId());
        } else {
            activeLocked = false;
            activeView.hideUnlockControls();
            if (speakerId != null) {
                showActive(speakerId);
            }
        }
    }

    @Override
    public void onItemAttached(VideoThumbView view) {
        Roster roster = view.getRoster();
        if (roster == null || !roster.hasVideo()) {
            onItemDetached(view);
            return;
        }
        RenderViewGroup render = thumbRenders.get(view);
        if (render == null) {
            render = new RenderViewGroup(getContext());
            thumbRenders.put(view, render);
            view.getSurfaceContainer().addRenderView(render);
        }
        roster.getTrack().attach(render, VideoTrack.Quality.Low);
    }

    @Override
    public void onItemDetached(VideoThumbView view) {
        RenderViewGroup render = thumbRenders.remove(view);
        if (render == null) {
            return;
        }
        Roster roster = view.getRoster();
        if (roster != null && roster.getTrack() != null) {
            roster.getTrack().detach(render);
        }
        view.getSurfaceContainer().removeRenderView();
    }

    @Override
    public void onSwitchToActive() {
        activeLocked = false;
        if (speakerId != null) {
            showActive(speakerId);
        }
    }

    /**
     * The host's Unlock clears the spotlight for everyone; its clearing comes back as
     * onSpotlightChanged, which lets the large video go.
     */
    @Override
    public void onUnlockRequested() {
        VideoSettings settings = MeetManager.getInstance().getVideoProvider();
        if (settings != null) {
            settings.setSpotlight(null, null);
        }
    }

    @Override
    public void onExpand() {
        setThumbsCollapsed(false);
    }

    @Override
    public void onMinimize() {
        setThumbsCollapsed(true);
    }

    @Override
    public void onCollapse() {
        setThumbsCollapsed(!thumbsCollapsed);
    }

    private void setThumbsCollapsed(boolean collapsed) {
        thumbsCollapsed = collapsed;
        thumbsView.setVisibility(collapsed ? GONE : VISIBLE);
        collapsedView.setVisibility(collapsed ? VISIBLE : GONE);
        requestLayout();
    }

    /**
     * Shows the participant large, moving the large view's video over to their track.
     */
    private void showActive(String rosterId) {
        int index = indexOf(rosterId);
        if (index < 0) {
            return;
        }
        Roster roster = rosters.get(index);
        if (!rosterId.equals(activeId) || roster.getTrack() != activeTrack || !roster.hasVideo()) {
            releaseActive();
        }
        activeId = rosterId;
        activeView.setActivRoster(roster);
        if (roster.hasVideo() && activeRender == null) {
            activeRender = new RenderViewGroup(getContext());
            activeTrack = roster.getTrack();
            activeTrack.attach(activeRender, VideoTrack.Quality.High);
            activeView.getSurfaceContainer().addRenderView(activeRender);
        }
    }

    private void releaseActive() {
        if (activeRender != null) {
            if (activeTrack != null) {
                activeTrack.detach(activeRender);
            }
            activeView.getSurfaceContainer().removeRenderView();
        }
        activeRender = null;
        activeTrack = null;
    }

    private void replace(int index, Roster roster) {
        rosters.set(index, roster);
        thumbsView.getThumbsListView().updateRoster(roster);
        if (roster.getId().equals(activeId)) {
            showActive(activeId);
        }
    }

    private int indexOf(String rosterId) {
        if (rosterId == null) {
            return -1;
        }
        for (int i = 0; i < rosters.size(); i++) {
            if (rosterId.equals(rosters.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    private int indexOf(VideoTrack track) {
        for (int i = 0; i < rosters.size(); i++) {
            if (rosters.get(i).getTrack() == track) {
                return i;
            }
        }
        return track != null && track.getRoster() != null ? indexOf(track.getRoster().getRosterId()) : -1;
    }

    /**
     * The large video fills the space above the thumbnails; in Presenting mode the thumbnails
     * take the whole window. Collapsed, they give way to the collapsed thumbnail at the bottom
     * left. The bottom margin keeps all clear of the screen's controls.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top - bottomMargin;
        int thumbsHeight = thumbsView.getVisibility() == VISIBLE ? VideoThumbView.getItemViewHeight() : 0;
        collapsedView.layout(0, Math.max(height - collapsedView.getMeasuredHeight(), 0),
                collapsedView.getMeasuredWidth(), Math.max(height, 0));
        if (mode == VideoWindowMode.kAVVideoWindowModePresenting) {
            thumbsView.layout(0, 0, width, Math.max(height, 0));
            return;
        }
        int activeBottom = Math.max(height - thumbsHeight, 0);
        activeView.layout(0, 0, width, activeBottom);
        thumbsView.layout(0, activeBottom, width, activeBottom + thumbsHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = Math.max(getMeasuredHeight() - bottomMargin, 0);
        int thumbsHeight = VideoThumbView.getItemViewHeight();
        thumbsView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mode == VideoWindowMode.kAVVideoWindowModePresenting ? height : thumbsHeight, MeasureSpec.EXACTLY));
        activeView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(height - (thumbsView.getVisibility() == VISIBLE ? thumbsHeight : 0), 0), MeasureSpec.EXACTLY));
        collapsedView.measure(MeasureSpec.makeMeasureSpec(collapsedView.getExpectedWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(collapsedView.getExpectedHeight(), MeasureSpec.EXACTLY));
    }
}
