// Stand-in for the Sinch SDK's NotificationResult: what relaying a push payload found. Valid only
// when the payload names a call to the relaying client's user; the stand-in carries no messages.
package com.sinch.android.rtc;

import com.sinch.android.rtc.calling.CallNotificationResult;

public class NotificationResult {
    private final CallNotificationResult callResult;

    public NotificationResult(CallNotificationResult callResult) {
        this.callResult = callResult;
    }

    public boolean isValid() {
        return callResult != null;
    }

    public boolean isCall() {
        return callResult != null;
    }

    public boolean isMessage() {
        return false;
    }

    public CallNotificationResult getCallResult() {
        return callResult;
    }
}
