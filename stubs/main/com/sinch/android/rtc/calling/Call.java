// Stand-in for the Sinch SDK's Call. Each side of an app-to-app call has its own Call (same call
// id, each with its own listeners); answer() and hangup() act on both sides, answer() a connection
// time later.
package com.sinch.android.rtc.calling;

import android.view.View;

import com.sinch.android.rtc.video.VideoCallListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class Call {
    /** How long an answered call takes to connect, as over a network. */
    static final long CONNECT_MILLIS = 1000;
    private final String callId;
    final InProcessSinchClient client;
    private final String remoteUserId;
    private final boolean outgoing;
    private final CallDetails details;
    private final List<CallListener> listeners = new CopyOnWriteArrayList<>();
    private final StringBuilder sentDtmf = new StringBuilder();
    private CallState state = CallState.INITIATING;
    private boolean answered;
    /** The other side of an app-to-app call, once it rings; none for a phone-number call. */
    Call peer;

    Call(String callId, InProcessSinchClient client, String remoteUserId, boolean outgoing, boolean video) {
        this.callId = callId;
        this.client = client;
        this.remoteUserId = remoteUserId;
        this.outgoing = outgoing;
        this.details = new CallDetails(video);
    }

    public String getCallId() {
        return callId;
    }

    /** The other user's id, or the number dialled for a phone-number call. */
    public String getRemoteUserId() {
        return remoteUserId;
    }

    public CallState getState() {
        return state;
    }

    public CallDetails getDetails() {
        return details;
    }

    public void addCallListener(CallListener listener) {
        listeners.add(listener);
    }

    public void removeCallListener(CallListener listener) {
        listeners.remove(listener);
    }

    /** Answers a ringing incoming call: both sides become ESTABLISHED once connected, CONNECT_MILLIS later. */
    public void answer() {
        if (outgoing || state != CallState.INITIATING || answered) return;
        answered = true;
        InProcessSinchClient.post(() -> {
            if (state == CallState.ENDED) return;
            establish();
            peer.establish();
        }, CONNECT_MILLIS);
    }

    /** Ends the call on both sides: HUNG_UP once established, else CANCELED by the caller or DENIED by the callee. */
    public void hangup() {
        if (state == CallState.ENDED) return;
        CallEndCause cause = state == CallState.ESTABLISHED ? CallEndCause.HUNG_UP
                : outgoing ? CallEndCause.CANCELED : CallEndCause.DENIED;
        end(cause);
        if (peer != null) peer.end(cause);
    }

    public void pauseVideo() {
        setVideo(false);
    }

    public void resumeVideo() {
        setVideo(true);
    }

    /** Sends DTMF keys (0-9, *, #) on the call; what was sent is kept (getSentDtmf). */
    public void sendDTMF(String keys) {
        if (!keys.matches("[0-9*#]*")) throw new IllegalArgumentException("Not DTMF keys: " + keys);
        sentDtmf.append(keys);
    }

    public String getSentDtmf() {
        return sentDtmf.toString();
    }

    void progressing() {
        state = CallState.PROGRESSING;
        fire(l -> l.onCallProgressing(this));
    }

    private void establish() {
        state = CallState.ESTABLISHED;
        details.establishedTime = System.currentTimeMillis();
        fire(l -> l.onCallEstablished(this));
        if (details.isVideoOffered()) {
            client.getVideoController().getLocalView().setVisibility(View.VISIBLE);
            client.getVideoController().getRemoteView().setVisibility(View.VISIBLE);
            fire(l -> {
                if (l instanceof VideoCallListener) ((VideoCallListener) l).onVideoTrackAdded(this);
            });
        }
    }

    private void end(CallEndCause cause) {
        boolean hadVideo = state == CallState.ESTABLISHED && details.isVideoOffered();
        state = CallState.ENDED;
        details.endCause = cause;
        details.endedTime = System.currentTimeMillis();
        fire(l -> l.onCallEnded(this));
        if (hadVideo) {
            client.getVideoController().getLocalView().setVisibility(View.INVISIBLE);
            client.getVideoController().getRemoteView().setVisibility(View.INVISIBLE);
        }
    }

    /** Own camera on or off: this side's local view and the other side's remote view follow. */
    private void setVideo(boolean on) {
        if (!details.isVideoOffered() || state != CallState.ESTABLISHED) return;
        int visibility = on ? View.VISIBLE : View.INVISIBLE;
        client.getVideoController().getLocalView().setVisibility(visibility);
        peer.client.getVideoController().getRemoteView().setVisibility(visibility);
        peer.fire(l -> {
            if (!(l instanceof VideoCallListener)) return;
            if (on) ((VideoCallListener) l).onVideoTrackResumed(peer);
            else ((VideoCallListener) l).onVideoTrackPaused(peer);
        });
    }

    private void fire(Consumer<CallListener> event) {
        InProcessSinchClient.post(() -> {
            for (CallListener l : listeners) event.accept(l);
        });
    }
}
