/*
 * Routes one participant's video into render views through the session's AV provider. attach
 * records a view with its quality and asks the provider for the participant's video at the
 * matching AVProvider quality. detach withdraws that request and forgets the view, while release
 * withdraws every request and resets the state. The roster must be set before attach or detach,
 * since both log its id once the view is non-null. The session must also have a provider;
 * otherwise each call only logs and returns.
 */
package com.belrazo.meetsdk.video;

import android.view.ViewGroup;

import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.RenderViewGroup;
import com.belrazo.meetsdk.VideoTrack;
import com.belrazo.mxvideo.AVProvider;
import com.belrazo.util.Log;

import java.util.HashMap;

public class VideoAttachManager implements VideoTrack {
    private static final String logTag = "d";

    private boolean active = false;
    private Participant roster;
    private VideoComponent session;
    private Source source;
    private RenderParams renderParams;
    /**
     * Keys are the views with an open video request, used to reject duplicate attaches and to
     * unrequest everything in release; the stored quality is not read back.
     */
    private HashMap<RenderViewGroup, Quality> attachedViews;

    public VideoAttachManager(VideoComponent session) {
        this.session = session;
        this.source = Source.Local;
        // Starts as a local source with zero render offsets.
        this.renderParams = new RenderParams();
        this.attachedViews = new HashMap<>();

        this.renderParams.offsetX = 0;
        this.renderParams.offsetY = 0;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    @Override
    public RenderParams getRenderParams() {
        return renderParams;
    }

    public void setRenderParams(RenderParams params) {
        this.renderParams = params;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void attach(RenderViewGroup view, Quality q) {
        if(view == null) {
            Log.e(logTag, "attach, view is null");
            return;
        }

        Log.d(logTag, "attach, rosterID={}, view={}, q={}", roster.getRosterId(), view.hashCode(), q);

        // A repeated attach of the same view is ignored, so the provider gets one request per
        // view.
        if(attachedViews.containsKey(view)) {
            Log.w(logTag, "attach, view already attached");
            return;
        }

        if(session.getProvider() == null) {
            Log.e(logTag, "attach, has not joined session");
            return;
        }

        // The view is recorded only after the provider check passes, so a failed attach leaves no
        // entry.
        attachedViews.put(view, q);

        session.getProvider().requestVideo(roster.getRosterId(), toVideoQuality(q), view, null);
    }

    @Override
    public void detach(RenderViewGroup view) {
        if(view == null) {
            Log.e(logTag, "detach, view is null");
            return;
        }

        Log.d(logTag, "detach, rosterID={}, view={}", roster.getRosterId(), view.hashCode());

        if(attachedViews.isEmpty() || !attachedViews.containsKey(view)) {
            Log.e(logTag, "detach, does not contain the view");
            return;
        }

        if(session.getProvider() == null) {
            Log.e(logTag, "detach, has not joined session");
            return;
        }

        session.getProvider().unRequestVideo(roster.getRosterId(), view, null);
        // Removal follows the unrequest; when the provider is missing, the view stays recorded and
        // a later detach can still withdraw it.
        attachedViews.remove(view);
    }

    public void release() {
        // Without a provider it returns before clearing anything, leaving the views, roster and
        // session in place.
        if(session.getProvider() == null) {
            Log.e(logTag, "cleanup, has not joined session");
            return;
        }

        for(ViewGroup view : attachedViews.keySet()) {
            session.getProvider().unRequestVideo(roster.getRosterId(), view, null);
        }
        attachedViews.clear();

        roster = null;
        active = false;
        renderParams = new RenderParams();
        session = null;
    }

    @Override
    public Participant getRoster() {
        return roster;
    }

    public void setRoster(Participant roster) {
        this.roster = roster;
    }

    private AVProvider.VideoQuality toVideoQuality(Quality quality) {
        // Each Quality maps to the AVProvider value of the same name, for example HD to
        // VideoQuality.HD; Low is only the starting value. A null quality throws
        // NullPointerException at the switch.
        AVProvider.VideoQuality avProviderQuality = AVProvider.VideoQuality.Low;
        switch(quality) {
            case Low:
                avProviderQuality = AVProvider.VideoQuality.Low;
                break;

            case Standard:
                avProviderQuality = AVProvider.VideoQuality.Standard;
                break;

            case High:
                avProviderQuality = AVProvider.VideoQuality.High;
                break;

            case HD:
                avProviderQuality = AVProvider.VideoQuality.HD;
                break;
        }

        return avProviderQuality;
    }
}
