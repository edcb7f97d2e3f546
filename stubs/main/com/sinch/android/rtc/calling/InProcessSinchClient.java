// Stand-in for the Sinch SDK's client implementation. There is no Sinch backend: clients started
// in this process find each other by user id in a static registry, and every listener callback
// is posted to the main looper as the SDK delivers them.
package com.sinch.android.rtc.calling;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sinch.android.rtc.AudioController;
import com.sinch.android.rtc.NotificationResult;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.SinchClientListener;
import com.sinch.android.rtc.SinchError;
import com.sinch.android.rtc.SinchHelpers;
import com.sinch.android.rtc.video.VideoController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class InProcessSinchClient implements SinchClient {
    /** Started clients by user id; the latest start for a user id wins. */
    static final Map<String, InProcessSinchClient> STARTED = new HashMap<>();

    private final Context context;
    private final String userId;
    private final List<SinchClientListener> listeners = new CopyOnWriteArrayList<>();
    final CallClient callClient = new CallClient(this);
    private boolean supportCalling;
    private boolean started;
    private boolean terminated;
    private AudioController audioController;
    private VideoController videoController;

    public InProcessSinchClient(Context context, String userId) {
        this.context = context;
        this.userId = userId;
    }

    static void post(Runnable runnable) {
        post(runnable, 0);
    }

    static void post(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    boolean supportsCalling() {
        return supportCalling;
    }

    @Override
    public void setSupportCalling(boolean support) {
        supportCalling = support;
    }

    /** The stand-in always acts as managed push (the push payload is the caller's business). */
    @Override
    public void setSupportManagedPush(boolean support) {
    }

    /** The stand-in has no messaging. */
    @Override
    public void setSupportMessaging(boolean support) {
    }

    /**
     * Does nothing here, unlike the SDK, which unregisters this device from managed push.
     */
    @Override
    public void unregisterManagedPush() {
    }

    @Override
    public void addSinchClientListener(SinchClientListener listener) {
        listeners.add(listener);
    }

    @Override
    public void start() {
        post(() -> {
            if (started || terminated) return;
            if (userId == null || userId.isEmpty()) {
                for (SinchClientListener l : listeners) l.onClientFailed(this, new SinchError("No user id"));
                return;
            }
            started = true;
            STARTED.put(userId, this);
            for (SinchClientListener l : listeners) l.onClientStarted(this);
            callClient.ringWaiting();
        });
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public void terminate() {
        boolean wasStarted = started;
        started = false;
        terminated = true;
        STARTED.remove(userId, this);
        callClient.hangupAll();
        if (wasStarted) post(() -> {
            for (SinchClientListener l : listeners) l.onClientStopped(this);
        });
    }

    @Override
    public String getLocalUserId() {
        return userId;
    }

    @Override
    public CallClient getCallClient() {
        return callClient;
    }

    @Override
    public AudioController getAudioController() {
        if (audioController == null) audioController = new AudioController(context);
        return audioController;
    }

    @Override
    public VideoController getVideoController() {
        if (videoController == null) videoController = new VideoController(context);
        return videoController;
    }

    /**
     * A payload naming a call to this client's user gives a valid call result (canceled when the
     * caller hung up before it was answered); a started client also rings for it if it has not yet.
     */
    @Override
    public NotificationResult relayRemotePushNotificationPayload(Map<String, String> payload) {
        Call call = SinchHelpers.isSinchPushPayload(payload) ? CallClient.OUTGOING.get(payload.get(SinchHelpers.PAYLOAD_KEY)) : null;
        if (call == null || !call.getRemoteUserId().equals(userId)) return new NotificationResult(null);
        if (started) callClient.ring(call);
        return new NotificationResult(new CallNotificationResult(call.client.getLocalUserId(),
                call.getDetails().getEndCause() == CallEndCause.CANCELED));
    }
}
