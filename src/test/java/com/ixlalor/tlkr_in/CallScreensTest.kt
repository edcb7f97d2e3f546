package com.ixlalor.tlkr_in

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.google.gson.GsonBuilder
import com.ixlalor.tlkr_in.activities.*
import com.ixlalor.tlkr_in.apis.TLKRApi
import com.ixlalor.tlkr_in.customs.UriDeserializer
import com.ixlalor.tlkr_in.globals.Global
import com.ixlalor.tlkr_in.models.User
import com.ixlalor.tlkr_in.services.SinchService
import com.ixlalor.tlkr_in.utils.PrefHelper
import com.sinch.android.rtc.Sinch
import com.sinch.android.rtc.SinchClient
import com.sinch.android.rtc.calling.Call
import com.sinch.android.rtc.calling.CallEndCause
import com.sinch.android.rtc.calling.CallState
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Jobs 10-13: the call screens, between the app's user and a second Sinch client (the other user). */
@RunWith(RobolectricTestRunner::class)
class CallScreensTest {
    private lateinit var app: Application
    private lateinit var me: User
    private lateinit var other: User
    private lateinit var peer: SinchClient
    private var ringing: Call? = null
    private var sinch: SinchService.SinchServiceInterface? = null
    private val opened = ArrayList<ActivityController<*>>()

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        me = serverUser("Ann", "Caller")
        other = serverUser("Bob", "Callee")
        Global.user = me
        Global.token = me.token
        PrefHelper.saveUserInfo(app, me)
        PrefHelper.saveToken(app, me.token)
        TestApp.setUp()
        peer = Sinch.getSinchClientBuilder().context(app).userId(other.id.toString()).build().apply {
            setSupportCalling(true)
            callClient.addCallClientListener { _, call -> ringing = call }
            start()
        }
        TestApp.idle(200)
    }

    @After
    fun tearDown() {
        peer.terminate()
        sinch?.stopClient()
        opened.forEach { it.pause().stop().destroy() }
        Global.user = null
        Global.token = null
    }

    @Test
    fun voiceCallScreen() {
        launch(HomeActivity::class.java).startVoiceCall(other)
        val screen = launch(VoiceCallActivity::class.java, started(VoiceCallActivity::class.java))
        assertEquals("Bob Callee", screen.tvName.text.toString())
        assertEquals("PROGRESSING", screen.tvState.text.toString())
        assertEquals(View.INVISIBLE, screen.lytControls.visibility)

        ringing!!.answer()
        TestApp.idle(1300)
        assertEquals(View.GONE, screen.tvState.visibility)
        assertEquals(View.VISIBLE, screen.lytControls.visibility)
        val audio = sinch!!.audioController!!
        tap(screen, R.id.ivMute)
        assertTrue(audio.isMuted)
        tap(screen, R.id.ivMute)
        assertFalse(audio.isMuted)
        tap(screen, R.id.ivSpeaker)
        assertTrue(audio.isSpeakerOn)

        tap(screen, R.id.ivKeypad)
        assertEquals(View.VISIBLE, screen.lytCallPad.visibility)
        listOf(R.id.number_1, R.id.number_0, R.id.number_sharp, R.id.number_asterisk, R.id.number_del).forEach { tap(screen, it) }
        assertEquals("10#", screen.findViewById<TextView>(R.id.tvInput)!!.text.toString())
        assertEquals("10#*", sinch!!.getCall(ringing!!.callId)!!.sentDtmf)

        hangUpAndCheckDuration(screen, R.id.btnCancel)
    }

    @Test
    fun videoCallScreen() {
        launch(HomeActivity::class.java).startVideoCall(other)
        launch(VideoCallActivity::class.java, started(VideoCallActivity::class.java))
        val screen = recreate<VideoCallActivity>() // while ringing
        assertEquals("PROGRESSING", screen.tvState.text.toString())
        ringing!!.answer()
        TestApp.idle(1300)
        assertEquals(View.GONE, screen.tvState.visibility)
        val video = sinch!!.videoController!!
        assertSame(video.remoteView, screen.remoteVideo.getChildAt(0))
        assertEquals(View.VISIBLE, video.remoteView.visibility)
        assertEquals(View.GONE, screen.ivAvatar.visibility)

        val audio = sinch!!.audioController!!
        assertTrue(audio.isSpeakerOn)
        tap(screen, R.id.lytSpeaker)
        assertFalse(audio.isSpeakerOn)
        tap(screen, R.id.lytMute)
        assertTrue(audio.isMuted)

        tap(screen, R.id.lytVideo)
        assertEquals(View.INVISIBLE, video.localView.visibility)
        assertEquals(View.INVISIBLE, peer.videoController.remoteView.visibility)
        tap(screen, R.id.lytVideo)
        assertEquals(View.VISIBLE, peer.videoController.remoteView.visibility)
        tap(screen, R.id.ivKeypad)
        assertEquals(View.VISIBLE, screen.lytCallPad.visibility)

        hangUpAndCheckDuration(screen, R.id.ivCancel)
    }

    @Test
    fun voiceCallScreenFollowsTheCallWhenRecreatedAndClosesWhenTheOtherSideHangsUp() {
        launch(HomeActivity::class.java).startVoiceCall(other)
        launch(VoiceCallActivity::class.java, started(VoiceCallActivity::class.java))
        var screen = recreate<VoiceCallActivity>() // while ringing
        ringing!!.answer()
        TestApp.idle(1300)
        assertEquals(View.VISIBLE, screen.lytControls.visibility)
        screen = recreate() // once connected
        TestApp.idle(1100)
        ringing!!.hangup()
        TestApp.idle(100)
        assertTrue(screen.isFinishing)
        assertDurationReported()
    }

    @Test
    fun incomingVoiceCallRingsAcceptsAndDeclines() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_RINGTONE_URI),
                ShadowMediaPlayer.MediaInfo(3000, 0))
        val players = ArrayList<MediaPlayer>()
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }

        val accepted = ring(false)
        var screen = launch(IncomingVoiceCallActivity::class.java, started(IncomingVoiceCallActivity::class.java))
        assertTrue(players.last().isPlaying)
        assertEquals("Bob Callee", screen.tvName.text.toString())
        tap(screen, R.id.btnAccept)
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.last()).state)
        assertTrue(screen.isFinishing)
        val callScreen = launch(VoiceCallActivity::class.java, started(VoiceCallActivity::class.java))
        assertFalse(callScreen.isFinishing)
        assertEquals("Bob Callee", callScreen.tvName.text.toString())
        TestApp.idle(1200) // the connection time
        assertEquals(CallState.ESTABLISHED, accepted.state)
        assertEquals(View.VISIBLE, callScreen.lytControls.visibility)

        val declined = ring(false)
        screen = launch(IncomingVoiceCallActivity::class.java, started(IncomingVoiceCallActivity::class.java))
        assertTrue(players.last().isPlaying)
        tap(screen, R.id.btnCancel)
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.last()).state)
        assertEquals(CallEndCause.DENIED, declined.details.endCause)
        assertTrue(screen.isFinishing)

        // the call is gone by the time the screen connects to the service
        val info = "{\"callId\":\"gone\"}"
        screen = launch(IncomingVoiceCallActivity::class.java,
                Intent(app, IncomingVoiceCallActivity::class.java).putExtra(SinchService.CALL_INFO, info))
        assertTrue(screen.isFinishing)
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.last()).state)
        // no call info at all
        val bare = Robolectric.buildActivity(IncomingVoiceCallActivity::class.java).create()
        assertTrue(bare.get().isFinishing)
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.last()).state)
        bare.destroy()
    }

    @Test
    fun incomingVideoCallAcceptOpensVideoScreen() {
        val call = ring(true)
        val screen = launch(IncomingVideoCallActivity::class.java, started(IncomingVideoCallActivity::class.java))
        tap(screen, R.id.btnAccept)
        val video = launch(VideoCallActivity::class.java, started(VideoCallActivity::class.java))
        assertFalse(video.isFinishing)
        TestApp.idle(1200) // the connection time
        assertEquals(CallState.ESTABLISHED, call.state)
        assertEquals(View.GONE, video.tvState.visibility)
        assertSame(sinch!!.videoController!!.remoteView, video.remoteVideo.getChildAt(0))
        tap(video, R.id.lytVideo)
        assertEquals(View.INVISIBLE, peer.videoController.remoteView.visibility)
        call.hangup()
        TestApp.idle(100)
        assertTrue(video.isFinishing)
    }

    /** The other user calls the app's user; returns the caller's side once the app shows the call. */
    private fun ring(video: Boolean): Call {
        val call = if (video) peer.callClient.callUserVideo(me.id.toString()) else peer.callClient.callUser(me.id.toString())
        TestApp.idle(200)
        return call
    }

    /** Waits over a second, hangs up with the screen's button and checks the server got the duration. */
    private fun hangUpAndCheckDuration(screen: Activity, button: Int) {
        TestApp.idle(1100)
        tap(screen, button)
        assertTrue(screen.isFinishing)
        assertEquals(CallEndCause.HUNG_UP, ringing!!.details.endCause)
        assertDurationReported()
    }

    private fun assertDurationReported() {
        var seconds = 0
        val end = System.currentTimeMillis() + 10000
        while (seconds < 1 && System.currentTimeMillis() < end) {
            TLKRApi.getDurationOfCalls { h, _ -> seconds = h?.duration ?: 0 }
            TestApp.idle(300)
        }
        assertTrue("duration $seconds", seconds >= 1)
    }

    private fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T {
        val c = Robolectric.buildActivity(cls, intent).setup()
        opened.add(c)
        TestApp.idle(300)
        if (sinch == null) sinch = (c.get() as BaseActivity).sinchServiceInterface
        return c.get()
    }

    /** Recreates the last screen, as a rotation does. */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> recreate(): T {
        val c = opened.last().recreate()
        TestApp.idle(300)
        return c.get() as T
    }

    /** The next start of the screen, waiting for the requests before it. */
    private fun started(cls: Class<*>): Intent {
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) {
            val i = shadowOf(app).nextStartedActivity
            if (i == null) TestApp.idle(100) else if (i.component?.className == cls.name) return i
        }
        throw AssertionError("${cls.simpleName} not started")
    }

    private fun tap(a: Activity, id: Int) {
        assertTrue(a.findViewById<View>(id)!!.performClick())
        TestApp.idle(50)
    }

    private fun serverUser(first: String, last: String): User {
        val id = TestApp.server.addUser("+1555" + (1000000..9999999).random(), "US", first, last)
        return GsonBuilder().registerTypeAdapter(Uri::class.java, UriDeserializer()).create()
                .fromJson(TestApp.server.userJson(id), User::class.java)
    }
}
