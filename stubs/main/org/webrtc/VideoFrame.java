// Stand-in for WebRTC's VideoFrame: a reference-counted buffer with a rotation. retain() and
// release() count on the buffer.
package org.webrtc;

import java.nio.ByteBuffer;

public class VideoFrame {
    public interface Buffer {
        int getWidth();

        int getHeight();

        /** A buffer in I420 holding its own reference (the caller releases it). */
        I420Buffer toI420();

        void retain();

        void release();
    }

    public interface I420Buffer extends Buffer {
        ByteBuffer getDataY();

        ByteBuffer getDataU();

        ByteBuffer getDataV();

        int getStrideY();

        int getStrideU();

        int getStrideV();
    }

    public interface TextureBuffer extends Buffer {
    }

    private final Buffer buffer;
    private final int rotation;
    private final long timestampNs;

    public VideoFrame(Buffer buffer, int rotation, long timestampNs) {
        this.buffer = buffer;
        this.rotation = rotation;
        this.timestampNs = timestampNs;
    }

    public Buffer getBuffer() {
        return buffer;
    }

    public int getRotation() {
        return rotation;
    }

    public long getTimestampNs() {
        return timestampNs;
    }

    public void retain() {
        buffer.retain();
    }

    public void release() {
        buffer.release();
    }
}
