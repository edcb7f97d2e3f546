// Stand-in for the Sinch SDK's SinchHelpers. The stand-in's push payload is a data map whose
// key "sinch" holds the call id, e.g. {"sinch": call.getCallId()}.
package com.sinch.android.rtc;

import java.util.Map;

public final class SinchHelpers {
    public static final String PAYLOAD_KEY = "sinch";

    private SinchHelpers() {}

    public static boolean isSinchPushPayload(Map<String, String> payload) {
        return payload != null && payload.containsKey(PAYLOAD_KEY);
    }
}
