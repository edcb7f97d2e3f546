// Stand-in for the Sinch SDK's CallDetails: video offer, end cause and duration of a call.
package com.sinch.android.rtc.calling;

public class CallDetails {
    private final boolean videoOffered;
    long establishedTime;
    long endedTime;
    CallEndCause endCause = CallEndCause.NONE;

    CallDetails(boolean videoOffered) {
        this.videoOffered = videoOffered;
    }

    public boolean isVideoOffered() {
        return videoOffered;
    }

    public CallEndCause getEndCause() {
        return endCause;
    }

    /** Whole seconds from establishment to the end (or to now); 0 if never established. */
    public int getDuration() {
        if (establishedTime == 0) return 0;
        long end = endedTime == 0 ? System.currentTimeMillis() : endedTime;
        return (int) ((end - establishedTime) / 1000);
    }
}
