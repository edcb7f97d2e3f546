// Stand-in for the Sinch SDK's internal VideoEffectProcessor: turns a texture frame into a frame
// over an I420 buffer in memory.
package com.sinch.android.rtc.internal.client.video;

import org.webrtc.VideoFrame;

public class VideoEffectProcessor {
    /** Returns a new frame holding its own reference; the input frame is left as it was. */
    public VideoFrame convertTextureToBuffer(VideoFrame frame) {
        return new VideoFrame(frame.getBuffer().toI420(), frame.getRotation(), frame.getTimestampNs());
    }
}
