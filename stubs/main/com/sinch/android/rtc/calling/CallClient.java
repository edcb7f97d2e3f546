// Stand-in for the Sinch SDK's CallClient: places calls and reports incoming ones. A call to an
// app user rings that user's started client in this process (or rings it once it starts); a call
// to a phone number progresses until it is hung up.
package com.sinch.android.rtc.calling;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class CallClient {
    /** The caller's side of every app-to-app call placed in this process, by call id. */
    static final Map<String, Call> OUTGOING = new HashMap<>();

    private final InProcessSinchClient client;
    private final List<CallClientListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, Call> calls = new HashMap<>();

    CallClient(InProcessSinchClient client) {
        this.client = client;
    }

    public void addCallClientListener(CallClientListener listener) {
        listeners.add(listener);
    }

    public Call callUser(String userId) {
        return call(userId, false, true);
    }

    public Call callUserVideo(String userId) {
        return call(userId, true, true);
    }

    public Call callPhoneNumber(String number) {
        return call(number, false, false);
    }

    /** This client's side of the call, or null for an id it does not know. */
    public Call getCall(String callId) {
        return calls.get(callId);
    }

    private Call call(String remote, boolean video, boolean appUser) {
        if (!client.supportsCalling()) throw new IllegalStateException("Calling is not supported by this client");
        Call call = new Call(UUID.randomUUID().toString(), client, remote, true, video);
        calls.put(call.getCallId(), call);
        if (appUser) OUTGOING.put(call.getCallId(), call);
        InProcessSinchClient.post(() -> {
            if (call.getState() != CallState.INITIATING) return;
            call.progressing();
            InProcessSinchClient callee = appUser ? InProcessSinchClient.STARTED.get(remote) : null;
            if (callee != null) callee.callClient.ring(call);
        });
        return call;
    }

    /** Rings this client for an outgoing call once: its side of the call goes to onIncomingCall. */
    void ring(Call outgoing) {
        if (!client.supportsCalling() || outgoing.peer != null || outgoing.getState() == CallState.ENDED) return;
        Call incoming = new Call(outgoing.getCallId(), client, outgoing.client.getLocalUserId(), false,
                outgoing.getDetails().isVideoOffered());
        incoming.peer = outgoing;
        outgoing.peer = incoming;
        calls.put(incoming.getCallId(), incoming);
        InProcessSinchClient.post(() -> {
            for (CallClientListener l : listeners) l.onIncomingCall(this, incoming);
        });
    }

    void ringWaiting() {
        for (Call call : new ArrayList<>(OUTGOING.values())) {
            if (call.getRemoteUserId().equals(client.getLocalUserId())) ring(call);
        }
    }

    void hangupAll() {
        for (Call call : new ArrayList<>(calls.values())) call.hangup();
    }
}
