/*
 * Runs the screen for a single Sinch voice call, built from a call description passed as JSON in
 * the launching intent. onCreate fills in the caller's name, phone and avatar; onServiceConnected
 * then finds the live call by its id, hands it to the call pad and attaches one SinchCallListener.
 * That listener drives the screen: progressing plays a tone, established shows the controls and
 * records the start time, and ended reports the duration and closes the activity. The buttons
 * mute, switch the speaker or hang up through the service's audio controller and call, and the
 * start time is kept across recreation so the duration stays correct.
 */
package com.ixlalor.tlkr_in.activities

import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.google.gson.GsonBuilder
import com.ixlalor.tlkr_in.R
import com.ixlalor.tlkr_in.apis.TLKRApi
import com.ixlalor.tlkr_in.customs.UriDeserializer
import com.ixlalor.tlkr_in.fragments.FragCallPad
import com.ixlalor.tlkr_in.models.TLKRCall
import com.ixlalor.tlkr_in.models.loadAvatar
import com.ixlalor.tlkr_in.services.AudioPlayer
import com.ixlalor.tlkr_in.services.SinchService
import com.sinch.android.rtc.PushPair
import com.sinch.android.rtc.calling.Call
import com.sinch.android.rtc.calling.CallListener
import com.skyfishjy.library.RippleBackground
import java.util.Date

class VoiceCallActivity : BaseActivity() {
    /**
     * Bundle key for the start time, stored as epoch milliseconds.
     */
    private val START_TIME = "startTime"

    @BindView(R.id.tvState)
    lateinit var tvState : TextView

    @BindView(R.id.tvName)
    lateinit var tvName : TextView

    @BindView(R.id.tvPhone)
    lateinit var tvPhone : TextView

    @BindView(R.id.ivAvatar)
    lateinit var ivAvatar: ImageView

    @BindView(R.id.lytControls)
    lateinit var lytControls: LinearLayout

    @BindView(R.id.lytCallPad)
    lateinit var lytCallPad : View

    @BindView(R.id.ivSpeaker)
    lateinit var ivSpeaker: ImageView

    @BindView(R.id.ivMute)
    lateinit var ivMute: ImageView

    @BindView(R.id.rippleBackground)
    lateinit var rippleBackground: RippleBackground

    /**
     * Set from the intent extra in onCreate; every later lookup of the live call uses its callId.
     */
    private lateinit var callInfo: TLKRCall

    /**
     * A single instance, so onDestroy removes the same object that onServiceConnected added.
     */
    private val callListener = SinchCallListener()
    /**
     * Stays null until onServiceConnected first finds the call; after that it holds the call that
     * carries the listener.
     */
    private var listenedCall: Call? = null
    /**
     * Read in onCallProgressing so a speaker the user switched on is not turned off while the call
     * rings.
     */
    private var speakerEnabled = false
    private var muted = false

    private lateinit var mAudioPlayer: AudioPlayer

    private var fragCallPad : FragCallPad? = null

    /**
     * Null until the call is established, and endCall sends no duration while it is null, so calls
     * that never connected report nothing.
     */
    private var startTime : Date? = null


    /**
     * Saves the start time only when the call has been established.
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        startTime?.let { savedInstanceState.putLong(START_TIME, it.time) }
        super.onSaveInstanceState(savedInstanceState)
    }


    /**
     * Restores only the start of an established call, so a recreated activity still reports its
     * duration, and does not call super, so view state saved by the framework is not restored
     * here. The listener is not carried over: the old instance removes its own in onDestroy and
     * this one adds another.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        if (savedInstanceState.containsKey(START_TIME)) startTime = Date(savedInstanceState.getLong(START_TIME))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voice_call)

        //turn on screen when on call
        window.run {
            addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
            addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
            addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
            addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        mAudioPlayer = AudioPlayer(this)
        // Must run before any bound view is used, including the ripple animation on the next line.
        ButterKnife.bind(this)
        //start animation
        rippleBackground.startRippleAnimation()

        val stringExtra = intent.getStringExtra(SinchService.CALL_INFO)
        // Without the call description there is nothing to show, so the activity closes at once.
        if (stringExtra == null) {
            finish()
            return
        }

        // The Uri adapter lets Uri fields inside TLKRCall be parsed from the JSON.
        val gson = GsonBuilder().registerTypeAdapter(Uri::class.java, UriDeserializer()).create()
        callInfo = gson.fromJson(stringExtra, TLKRCall::class.java)
        tvName.text = callInfo.user?.fullName
        tvPhone.text = callInfo.user?.phone ?: ""
        ivAvatar.loadAvatar(callInfo.user)
        // INVISIBLE rather than GONE, so the controls keep their space in the layout until the
        // call is established.
        lytControls.visibility = View.INVISIBLE

        // The cast to a nullable type gives null when the layout has no such fragment, so the safe
        // calls on fragCallPad skip it.
        fragCallPad = supportFragmentManager.findFragmentById(R.id.fragCallPad) as FragCallPad?
    }

    fun showCallPad(show: Boolean) {
        lytCallPad.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onServiceConnected() {
        // A missing callId is looked up as an empty string.
        val call = sinchServiceInterface?.getCall(callInfo.callId ?: "")
        fragCallPad?.setCall(call)
        if (call != null) {
            // A reconnected service does not attach a second listener to the same call, so events
            // do not arrive twice.
            if (listenedCall == null) {
                call.addCallListener(callListener)
                listenedCall = call
            }
                //get user info
            if (callInfo.user == null || callInfo.user?.phone == null)
                getUserInfo(call)
        } else {
            Log.e(TAG, "Started with invalid callId, aborting.")
            finish()
        }
        updateUI()
    }

    private fun getUserInfo(call: Call) {
        val remoteUserId = call.remoteUserId
        // The error argument is ignored, and a null user leaves the current details on screen.
        TLKRApi.getUserDetail(remoteUserId) { user, _ ->
            user?.run {
                callInfo.user = this
                this@VoiceCallActivity.tvName.text = user.fullName
                tvPhone.text = user.phone
                ivAvatar.loadAvatar(this)
            }
        }
    }

    private fun updateUI() {
        // Shows the state's toString text; if the call cannot be found, the previous text stays.
        val call = sinchServiceInterface?.getCall(callInfo.callId ?: "")
        if (call != null) {
            tvState.text = call.state.toString()
        }
    }

    private inner class SinchCallListener : CallListener {
        override fun onCallEnded(call: Call?) {
            val cause = call?.details?.endCause
            Log.d(TAG, "Call ended. Reason: " + cause)
            // Puts the volume keys back on the default stream now that no voice stream is active.
            volumeControlStream = AudioManager.USE_DEFAULT_STREAM_TYPE
            mAudioPlayer.stopProgressTone()
            // Runs before finish so the duration is computed while startTime is still set.
            endCall()
            finish()
        }

        override fun onCallEstablished(call: Call?) {
            //update UI
            Log.d(TAG, "Call established")
            tvState.visibility = View.GONE
            mAudioPlayer.stopProgressTone()
            // While the call is connected, the volume keys control the voice-call stream.
            volumeControlStream = AudioManager.STREAM_VOICE_CALL
            Log.d(TAG, "Call offered video: " + call?.details?.isVideoOffered)
            lytControls.visibility = View.VISIBLE
            //stop animation
            rippleBackground.stopRippleAnimation()
            sinchServiceInterface?.audioController?.disableSpeaker()
            startTime = Date()
        }

        override fun onCallProgressing(call: Call?) {
            Log.d(TAG, "Call progressing")
            mAudioPlayer.playProgressTone()
            // Only turns the speaker off if the user has not switched it on.
            if (!speakerEnabled)
                sinchServiceInterface?.audioController?.disableSpeaker()
        }

        override fun onShouldSendPushNotification(call: Call?, pushPairs: List<PushPair?>?) {
        }
    }

    private fun endCall() {
        // A local copy lets the null check smart-cast the mutable property.
        val startTime = this.startTime
        // A null historyId counts as 0, so nothing is reported. The duration is truncated to whole
        // seconds, e.g. a start at 10 000 ms and an end at 75 500 ms give 65. The server's reply
        // is ignored.
        if (callInfo.historyId ?: 0 > 0 && startTime != null) {
            val endTime = Date().time
            val duration = ((endTime - startTime.time) / 1000).toInt()
            TLKRApi.endCall(callInfo.historyId ?: 0, duration) { _, _ -> }
        }

    }

    override fun onStart() {
        super.onStart()
        // Brings the state text up to date each time the screen becomes visible again.
        updateUI()
    }

    override fun onDestroy() {
        // A recreated activity hands the call over to its new instance; a finished one keeps
        // listening, so the call's end still reports its duration.
        if (isChangingConfigurations) listenedCall?.removeCallListener(callListener)
        super.onDestroy()
    }

    companion object {
        internal val TAG: String = VoiceCallActivity::class.java.simpleName
    }

    @OnClick(R.id.btnCancel)
    fun onCancel() {
        mAudioPlayer.stopProgressTone()
        val call = sinchServiceInterface?.getCall(callInfo.callId ?: "")
        if (call != null) {
            call.hangup()
        }
        finish()
    }

    @OnClick(R.id.ivMute)
    fun onMute() {
        // Each tap flips the flag, and the icon and the audio controller follow the new value.
        muted = !muted
            if (muted) {
                ivMute.setImageResource(R.drawable.mic_off)
                sinchServiceInterface?.audioController?.mute()
            } else {
                ivMute.setImageResource(R.drawable.mic_on)
                sinchServiceInterface?.audioController?.unmute()
            }
    }

    @OnClick(R.id.ivKeypad)
    fun onCallPad() {
        showCallPad(true)
    }

    @OnClick(R.id.ivSpeaker)
    fun onSpeaker(){
        // Each tap flips the flag and switches the icon and the audio route together.
        speakerEnabled = !speakerEnabled
        if (speakerEnabled) {
            ivSpeaker.setImageResource(R.drawable.speaker_on)
            sinchServiceInterface?.audioController?.enableSpeaker()
        } else {
            ivSpeaker.setImageResource(R.drawable.speaker_off)
            sinchServiceInterface?.audioController?.disableSpeaker()
        }
    }
}
