/*
 * Sits between a camera capturer and WebRTC's capturer observer. Start and stop pass straight
 * through. A captured frame also passes through unless both a frame listener and an effect
 * processor are set. In that case a texture frame is converted to a CPU buffer, its Y, U and V
 * planes are wrapped for the listener, and WebRTC receives the frame only after the listener
 * signals completion, posted to the thread that delivered it. The WebRTC observer must be set
 * before any callback arrives, since each one dereferences it.
 */
package com.sinch.android.rtc.video;

import android.graphics.ImageFormat;
import android.os.Handler;

import com.sinch.android.rtc.internal.client.video.VideoEffectProcessor;

import java.nio.ByteBuffer;

import org.webrtc.VideoCapturer;

public class SinchCaptureObserver implements  VideoCapturer.CapturerObserver{

    private VideoCapturer.CapturerObserver webrtcCaptureObserver;
    VideoEffectProcessor videoEffectProcessor;
    private LocalVideoFrameListener localVideoFrameListener;
    Handler captureThreadHandler = null;
    Thread currentCaptureThread = null;


    /**
     * new Handler() binds to the calling thread's Looper, so the capture thread must have one; the
     * handler is rebuilt whenever frames start arriving on a different thread.
     */
    private void updateCaptureThreadHandler() {
        if (captureThreadHandler==null || Thread.currentThread()!=currentCaptureThread){
            currentCaptureThread = Thread.currentThread();
            captureThreadHandler = new Handler();
        }
    }

    @Override
    public void onCapturerStarted(boolean success) {
        webrtcCaptureObserver.onCapturerStarted(success);
    }

    @Override
    public void onCapturerStopped() {
        webrtcCaptureObserver.onCapturerStopped();
    }

    @Override
    public void onFrameCaptured(org.webrtc.VideoFrame inputVideoFrame) {
        if (localVideoFrameListener == null || videoEffectProcessor == null) {
            webrtcCaptureObserver.onFrameCaptured(inputVideoFrame);
            return;
        }
        updateCaptureThreadHandler();


        org.webrtc.VideoFrame videoFrame;
        // Either branch leaves videoFrame with a reference owned here, released once WebRTC has
        // it. The caller keeps its own reference to the input frame and releases it itself.
        if (inputVideoFrame.getBuffer() instanceof org.webrtc.VideoFrame.TextureBuffer){
            videoFrame = videoEffectProcessor.convertTextureToBuffer(inputVideoFrame);
        }else{
        inputVideoFrame.retain();
        videoFrame = inputVideoFrame;
        }

        org.webrtc.VideoFrame.I420Buffer buffer = videoFrame.getBuffer().toI420();
        // duplicate shares each plane's bytes but gives the wrapper its own position and limit, so
        // reading the wrapper does not move the source buffer's position.
        ByteBuffer[] byteBuffers = {buffer.getDataY().duplicate(), buffer.getDataU().duplicate(), buffer.getDataV().duplicate()};
        int[] strides = {buffer.getStrideY(), buffer.getStrideU(), buffer.getStrideV()};

        VideoFrame inputVideoFrameWrapper = new VideoFrame.DefaultVideoFrame(byteBuffers, strides, buffer.getWidth(), buffer.getHeight(),videoFrame.getRotation(), ImageFormat.YUV_420_888);
        buffer.release();

        // Copied to a local so the deferred post uses the handler for this frame's thread, even if
        // a later frame replaces the field.
        Handler captureThreadHandler = this.captureThreadHandler;
        // once the listener is done, the frame goes on to WebRTC on the capture thread
        localVideoFrameListener.onFrame(inputVideoFrameWrapper, () -> captureThreadHandler.post(() -> {
            webrtcCaptureObserver.onFrameCaptured(videoFrame);
            videoFrame.release();
        }));

    }

    public void setLocalVideoFrameListener(LocalVideoFrameListener listener) {
        this.localVideoFrameListener = listener;

    }

    public void setVideoEffectProcessor(VideoEffectProcessor processor) {
        this.videoEffectProcessor = processor;
    }

    public void setWebrtcObserver(VideoCapturer.CapturerObserver capturerObserver) {
        this.webrtcCaptureObserver = capturerObserver;
    }
}
