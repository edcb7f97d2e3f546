// Stand-in for the Sinch SDK's CallNotificationResult: the call a relayed push named.
package com.sinch.android.rtc.calling;

public class CallNotificationResult {
    private final String remoteUserId;
    private final boolean callCanceled;

    public CallNotificationResult(String remoteUserId, boolean callCanceled) {
        this.remoteUserId = remoteUserId;
        this.callCanceled = callCanceled;
    }

    public String getRemoteUserId() {
        return remoteUserId;
    }

    public boolean isCallCanceled() {
        return callCanceled;
    }
}
