// Stand-in for the Sinch SDK's CallEndCause: the causes the stand-in produces.
package com.sinch.android.rtc.calling;

public enum CallEndCause {
    /**
     * Lacks the SDK's other causes, such as TIMEOUT and FAILURE.
     */
    NONE, CANCELED, DENIED, HUNG_UP
}
