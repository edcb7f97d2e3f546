// Stand-in for the Sinch SDK's CallClientListener; called on the main looper when a call rings.
package com.sinch.android.rtc.calling;

public interface CallClientListener {
    void onIncomingCall(CallClient callClient, Call call);
}
