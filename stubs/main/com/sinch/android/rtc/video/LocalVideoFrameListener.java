// Stand-in for the Sinch SDK's LocalVideoFrameListener: sees each local camera frame and runs
// onProcessed when done with it, which lets SinchCaptureObserver pass the frame on.
package com.sinch.android.rtc.video;

public interface LocalVideoFrameListener {
    void onFrame(VideoFrame frame, Runnable onProcessed);
}
