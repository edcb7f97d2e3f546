// Stand-in for WebRTC's VideoCapturer; SinchCaptureObserver only needs its CapturerObserver.
package org.webrtc;

public interface VideoCapturer {
    interface CapturerObserver {
        void onCapturerStarted(boolean success);

        void onCapturerStopped();

        void onFrameCaptured(VideoFrame frame);
    }
}
