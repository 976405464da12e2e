// Stand-in for the native VoIP audio engine (a device, not rebuilt here). It keeps the state a
// conference join has, in process and without sound: the join and leave with their status
// notifications, this client's ssrc, and the mute state of each roster it is told about. Events
// reach the listener on the main looper, as the engine's callbacks do.
package com.belrazo.audio;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belrazo.mxtp.NetworkProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class AudioController {
    private static final AtomicLong nextSsrc = new AtomicLong(1000);
    private static AudioController instance;

    private final Context context;
    private final OnACEventListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Long, Boolean> rosters = new LinkedHashMap<>();
    private AudioSessionState state = AudioSessionState.Left;
    private long ssrc;

    private AudioController(Context context, OnACEventListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static synchronized AudioController getInstance(Context context, OnACEventListener listener) {
        if (instance == null) {
            instance = new AudioController(context, listener);
        }
        return instance;
    }

    /**
     * Drops the engine; a joined conference is left without notifications, the pending ones too.
     */
    public static synchronized void releaseInstance() {
        if (instance != null) {
            instance.handler.removeCallbacksAndMessages(null);
            instance.rosters.clear();
            instance.state = AudioSessionState.Left;
            instance = null;
        }
    }

    /**
     * Whether the conference plays through the loudspeaker, as the device's audio routing says.
     */
    public boolean isSpeakerOn() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && audioManager.isSpeakerphoneOn();
    }

    /**
     * Routes the conference to the loudspeaker or back to the earpiece.
     */
    public void setSpeakerOn(boolean on) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(on);
        }
    }

    /**
     * Accepts the join when nothing is joined and the config names a conference server, then
     * reports Joining, Joined and the own roster.
     */
    public void joinAudio(AudioConfig config, NetworkProxy proxy, ApiCallback callback) {
        if (state != AudioSessionState.Left) {
            fail(callback, AudioErrorCode.InvalidState);
            return;
        }
        if (config == null || (TextUtils.isEmpty(config.tpConfig.serverAddr) && TextUtils.isEmpty(config.tpConfig.serverUrl))) {
            fail(callback, AudioErrorCode.InvalidConfig);
            return;
        }
        ssrc = nextSsrc.incrementAndGet();
        rosters.put(ssrc, config.bJoinMuted);
        state = AudioSessionState.Joining;
        notifyState(AudioSessionState.Joining);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != AudioSessionState.Joining) {
                    return;
                }
                state = AudioSessionState.Joined;
                listener.onACStatusNotification(AudioController.this, AudioSessionState.Joined);
                listener.onACRostersUpdated(AudioController.this, rosterList(Collections.singleton(ssrc)));
            }
        });
        succeed(callback);
    }

    public void leaveAudio(ApiCallback callback) {
        if (state == AudioSessionState.Left) {
            fail(callback, AudioErrorCode.NotJoined);
            return;
        }
        final List<AudioRoster> left = rosterList(Collections.singleton(ssrc));
        state = AudioSessionState.Leaving;
        notifyState(AudioSessionState.Leaving);
        rosters.clear();
        ssrc = 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                state = AudioSessionState.Left;
                listener.onACRostersLeft(AudioController.this, left);
                listener.onACStatusNotification(AudioController.this, AudioSessionState.Left);
            }
        });
        succeed(callback);
    }

    public void muteSelf(ApiCallback callback) {
        setMuted(ssrc, true, callback);
    }

    public void unmuteSelf(ApiCallback callback) {
        setMuted(ssrc, false, callback);
    }

    public void mutePeer(long peerSsrc, ApiCallback callback) {
        setMuted(peerSsrc, true, callback);
    }

    public void unmutePeer(long peerSsrc, ApiCallback callback) {
        setMuted(peerSsrc, false, callback);
    }

    /**
     * Mutes every roster but this client's own.
     */
    public void muteAll(ApiCallback callback) {
        if (state != AudioSessionState.Joined) {
            fail(callback, AudioErrorCode.NotJoined);
            return;
        }
        List<Long> changed = new ArrayList<>();
        for (Map.Entry<Long, Boolean> entry : rosters.entrySet()) {
            if (entry.getKey() != ssrc && !entry.getValue()) {
                entry.setValue(true);
                changed.add(entry.getKey());
            }
        }
        if (!changed.isEmpty()) {
            notifyRosters(changed);
        }
        succeed(callback);
    }

    /**
     * Digits 0-9, * and # are sent; anything else is refused.
     */
    public void sendDTMF(char digit, ApiCallback callback) {
        if (state != AudioSessionState.Joined) {
            fail(callback, AudioErrorCode.NotJoined);
            return;
        }
        if (!Character.isDigit(digit) && digit != '*' && digit != '#') {
            fail(callback, AudioErrorCode.InvalidConfig);
            return;
        }
        succeed(callback);
    }

    public AudioStatus getAudioStatusBySSRC(long rosterSsrc) {
        Boolean muted = state == AudioSessionState.Joined ? rosters.get(rosterSsrc) : null;
        if (muted == null) {
            return AudioStatus.NotJoin;
        }
        return muted ? AudioStatus.Muted : AudioStatus.Unmuted;
    }

    public long getSSRC() {
        return ssrc;
    }

    private void setMuted(long rosterSsrc, boolean muted, ApiCallback callback) {
        if (state != AudioSessionState.Joined) {
            fail(callback, AudioErrorCode.NotJoined);
            return;
        }
        if (rosterSsrc == 0) {
            fail(callback, AudioErrorCode.UnknownPeer);
            return;
        }
        Boolean before = rosters.put(rosterSsrc, muted);
        if (before == null || before != muted) {
            notifyRosters(Collections.singleton(rosterSsrc));
        }
        succeed(callback);
    }

    private void notifyRosters(Iterable<Long> ssrcs) {
        final List<AudioRoster> updated = rosterList(ssrcs);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onACRostersUpdated(AudioController.this, updated);
            }
        });
    }

    private List<AudioRoster> rosterList(Iterable<Long> ssrcs) {
        List<AudioRoster> list = new ArrayList<>();
        for (Long each : ssrcs) {
            Boolean muted = rosters.get(each);
            list.add(new AudioRoster(each, muted != null && muted));
        }
        return list;
    }

    private void notifyState(final AudioSessionState notified) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onACStatusNotification(AudioController.this, notified);
            }
        });
    }

    private static void succeed(ApiCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    private static void fail(ApiCallback callback, AudioErrorCode code) {
        if (callback != null) {
            callback.onFailed(code);
        }
    }

    public enum AudioSessionState {
        Joining,
        Joined,
        Leaving,
        Left
    }

    public enum AudioStatus {
        NotJoin,
        Muted,
        Unmuted
    }

    public interface ApiCallback {
        void onSuccess();

        void onFailed(AudioErrorCode errorCode);
    }

    public interface OnACEventListener {
        void onACStatusNotification(AudioController controller, AudioSessionState state);

        void onACError(AudioController controller, AudioErrorCode code);

        void onACRosterNetworkInfo(AudioController controller, AudioRosterNetwork[] rosterNetworks);

        void onACActiveSpeakers(AudioController controller, long[] activeSsrcs);

        void onACDeviceVolumeLevel(AudioController controller, long speaker, long microphone);

        void onACRostersUpdated(AudioController controller, List<AudioRoster> rosters);

        void onACRostersLeft(AudioController controller, List<AudioRoster> rosters);
    }
}
