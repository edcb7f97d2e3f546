/*
 * Checks how SinchCaptureObserver hands local camera frames to a WebRTC capturer observer. With no
 * effect processor set, each frame goes straight through. With a processor set, the local frame
 * listener gets the frame's planes and a Runnable, and the frame reaches WebRTC only after that
 * Runnable runs and the main looper drains. Each test gets a fresh observer whose WebRTC side
 * records start and stop events, every delivered frame, and its buffer's reference count at
 * delivery, so the tests can check that retains and releases balance out.
 */
package com.ixlalor.tlkr_in

import android.os.Looper
import com.sinch.android.rtc.internal.client.video.VideoEffectProcessor
import com.sinch.android.rtc.video.SinchCaptureObserver
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.webrtc.VideoCapturer
import org.webrtc.VideoFrame
import java.nio.ByteBuffer

/** Job 22: local camera frames on their way from the capturer to WebRTC. */
@RunWith(RobolectricTestRunner::class)
class CaptureObserverTest {
    /** A counted I420 buffer of 4x2 pixels; Y bytes 0..7. */
    private open class I420 : VideoFrame.I420Buffer {
        /**
         * Starts at one for the creator's reference; retain and release move it, so tests can
         * check the count after hand-off.
         */
        var refs = 1
        override fun getWidth() = 4
        override fun getHeight() = 2
        /**
         * Returns itself with one extra retain, so the caller owns a reference to release, as it
         * would after a real conversion.
         */
        override fun toI420(): VideoFrame.I420Buffer = also { retain() }
        override fun retain() { refs++ }
        override fun release() { refs-- }
        override fun getDataY(): ByteBuffer = ByteBuffer.wrap(ByteArray(8) { it.toByte() })
        override fun getDataU(): ByteBuffer = ByteBuffer.allocate(2)
        override fun getDataV(): ByteBuffer = ByteBuffer.allocate(2)
        /**
         * The Y stride of 4 matches the width, and the U and V strides of 2 are half of it; the
         * listener test reads these back as 4, 2, 2.
         */
        override fun getStrideY() = 4
        override fun getStrideU() = 2
        override fun getStrideV() = 2
    }

    private class Texture(val converted: I420) : VideoFrame.TextureBuffer {
        var refs = 1
        override fun getWidth() = 4
        override fun getHeight() = 2
        /**
         * Hands back the given buffer without a retain, so its count stays at the one the test
         * created.
         */
        override fun toI420(): VideoFrame.I420Buffer = converted
        override fun retain() { refs++ }
        override fun release() { refs-- }
    }

    private val passed = ArrayList<VideoFrame>()
    private val refsWhenPassed = ArrayList<Int>()
    private val events = ArrayList<String>()
    private val observer = SinchCaptureObserver().apply {
        setWebrtcObserver(object : VideoCapturer.CapturerObserver {
            override fun onCapturerStarted(success: Boolean) { events.add("started $success") }
            override fun onCapturerStopped() { events.add("stopped") }
            // The cast means only I420 frames may arrive here; a texture frame must come already
            // converted.
            override fun onFrameCaptured(frame: VideoFrame) { passed.add(frame); refsWhenPassed.add((frame.buffer as I420).refs) }
        })
    }

    @Test
    fun framesPassStraightThroughWithoutListenerAndProcessor() {
        observer.onCapturerStarted(true)
        val frame = VideoFrame(I420(), 90, 1)
        observer.onFrameCaptured(frame)
        // Setting a listener without a processor changes nothing, so the fail inside it must never
        // run.
        observer.setLocalVideoFrameListener { _, _ -> fail("no effect processor set") }
        observer.onFrameCaptured(frame)
        observer.onCapturerStopped()
        assertEquals(listOf(frame, frame), passed)
        // On the straight path the observer leaves no extra reference behind.
        assertEquals(1, (frame.buffer as I420).refs)
        assertEquals(listOf("started true", "stopped"), events)
    }

    @Test
    fun framesGoThroughListenerThenOnToWebrtc() {
        var seen: com.sinch.android.rtc.video.VideoFrame? = null
        val done = ArrayList<Runnable>()
        observer.setVideoEffectProcessor(VideoEffectProcessor())
        observer.setLocalVideoFrameListener { frame, onProcessed -> seen = frame; done.add(onProcessed) }

        val buffer = I420()
        val frame = VideoFrame(buffer, 90, 1)
        observer.onFrameCaptured(frame)
        frame.release() // the capturer drops its own reference once the frame is handed on
        assertEquals(listOf(4, 2, 90, 35), seen!!.let { listOf(it.width, it.height, it.rotation, it.colorFormat) })
        assertEquals(listOf(4, 2, 2), seen!!.yuvStrides.toList())
        assertEquals(7.toByte(), seen!!.yuvPlanes[0].get(7))
        assertTrue(passed.isEmpty())
        done.single().run()
        // Delivery after the Runnable is checked only once the main looper has run its queued
        // tasks.
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(frame, passed.single())
        // The count is 1 at delivery and 0 afterwards. The capturer's own reference was released
        // above, so the observer held exactly one while WebRTC had the frame, and it dropped that
        // one afterwards.
        assertEquals(listOf(1), refsWhenPassed)
        assertEquals(0, buffer.refs)

        // a texture frame is converted to memory first; WebRTC gets the converted frame
        val texture = Texture(I420())
        val textureFrame = VideoFrame(texture, 0, 2)
        observer.onFrameCaptured(textureFrame)
        textureFrame.release()
        done.last().run()
        shadowOf(Looper.getMainLooper()).idle()
        // Both counts end at zero, so the texture and its converted buffer are each released once
        // they are done with.
        assertSame(texture.converted, passed.last().buffer)
        assertEquals(0, texture.refs)
        assertEquals(0, texture.converted.refs)
    }
}
