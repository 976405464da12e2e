package com.belrazo.binder.ui.meet.video;

import com.belrazo.meetsdk.VideoTrack;

/**
 * One participant as the video window shows them: name, video track and the state of the video.
 * A Roster is a snapshot; a change gives a new one, so that a view can compare the one it shows
 * with the new one. Two rosters of the same participant are equal.
 */
public class Roster {
    private final String id;
    private final String name;
    private final boolean presenter;
    private final VideoTrack track;
    private final boolean videoOff;
    private final boolean loading;
    private final VideoTrack.RenderParams videoSize;
    private final boolean selected;
    private boolean active;

    public Roster(String id, String name, boolean presenter, VideoTrack track, boolean videoOff, boolean loading,
                  VideoTrack.RenderParams videoSize, boolean selected) {
        this.id = id == null ? "" : id;
        this.name = name;
        this.presenter = presenter;
        this.track = track;
        this.videoOff = videoOff;
        this.loading = loading;
        this.videoSize = videoSize;
        this.selected = selected;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isPresenter() {
        return presenter;
    }

    public VideoTrack getTrack() {
        return track;
    }

    public boolean isVideoOff() {
        return videoOff;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean hasVideo() {
        return track != null && !videoOff;
    }

    /**
     * The size of the participant's video, null while unknown.
     */
    public VideoTrack.RenderParams getVideoSize() {
        return videoSize;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * The name is shown over the video only when there is a name to show.
     */
    public boolean shouldShowName() {
        return name != null && !name.isEmpty();
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Roster withTrack(VideoTrack newTrack) {
        return new Roster(id, name, presenter, newTrack, videoOff, loading, videoSize, selected);
    }

    public Roster withVideoState(boolean newVideoOff, boolean newLoading) {
        return new Roster(id, name, presenter, track, newVideoOff, newLoading, videoSize, selected);
    }

    public Roster withVideoSize(VideoTrack.RenderParams newSize) {
        return new Roster(id, name, presenter, track, videoOff, loading, newSize, selected);
    }

    /**
     * The same participant, null giving false.
     */
    public boolean isSame(Roster other) {
        return other != null && id.equals(other.id);
    }

    /**
     * The same participant under the same name and role.
     */
    public boolean isSameAs(Roster other) {
        return isSame(other) && equalsText(name, other.name) && presenter == other.presenter;
    }

    /**
     * Nothing a view shows differs: participant, name, role, track and video state.
     */
    public boolean matches(Roster other) {
        return isSameAs(other) && track == other.track && videoOff == other.videoOff && loading == other.loading
                && selected == other.selected && sameSize(videoSize, other.videoSize);
    }

    private static boolean sameSize(VideoTrack.RenderParams a, VideoTrack.RenderParams b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.width == b.width && a.height == b.height;
    }

    private static boolean equalsText(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Roster && isSame((Roster) o);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "[id=" + id + " name=" + name + " videoOff=" + videoOff + " loading=" + loading + "]";
    }
}
