// Stand-in for the Sinch SDK's SinchError: why a client failed to start.
package com.sinch.android.rtc;

public class SinchError {
    private final String message;

    public SinchError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "SinchError: " + message;
    }
}
