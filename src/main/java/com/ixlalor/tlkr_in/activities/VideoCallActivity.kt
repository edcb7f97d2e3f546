/*
 * Runs the in-call screen for a Sinch video call. It reads the call description passed as JSON in
 * the launching intent, finds the live call through the Sinch service once that connects, and
 * follows the call through one listener. The listener drives the screen: progressing plays a ring
 * tone; established stops it, records the start time and applies the speaker and video choices;
 * ended reports the duration to the server and closes the screen. The remote video view is
 * attached when the call is established or a video track arrives, detached in onStop, and a flag
 * keeps it from being added twice. The mute, speaker and video buttons flip local flags and pass
 * the new state to the service's audio controller or to the current call.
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
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.ixlalor.tlkr_in.R
import com.ixlalor.tlkr_in.apis.TLKRApi
import com.ixlalor.tlkr_in.customs.UriDeserializer
import com.ixlalor.tlkr_in.fragments.FragCallPad
import com.ixlalor.tlkr_in.globals.Global
import com.ixlalor.tlkr_in.models.TLKRCall
import com.ixlalor.tlkr_in.models.User
import com.ixlalor.tlkr_in.models.loadAvatar
import com.ixlalor.tlkr_in.services.AudioPlayer
import com.ixlalor.tlkr_in.services.SinchService
import com.sinch.android.rtc.PushPair
import com.sinch.android.rtc.calling.Call
import com.sinch.android.rtc.calling.CallState
import com.sinch.android.rtc.video.VideoCallListener
import com.skyfishjy.library.RippleBackground
import java.util.Date

class VideoCallActivity : BaseActivity(){

    /**
     * Bundle key under which the call's start time is kept, in milliseconds.
     */
    private val START_TIME = "startTime"

    @BindView(R.id.tvState) lateinit var tvState: TextView
    @BindView(R.id.ivVideo) lateinit var ivVideo: ImageView
    @BindView(R.id.ivMute) lateinit var ivMute: ImageView
    @BindView(R.id.ivSpeaker) lateinit var ivSpeaker: ImageView
    @BindView(R.id.lytControls) lateinit var lytControls: LinearLayout
    @BindView(R.id.remoteVideo) lateinit var remoteVideo: LinearLayout
    @BindView(R.id.ivUserAvatar) lateinit var ivUserAvatar: ImageView
    @BindView(R.id.lytCallPad) lateinit var lytCallPad: View
    @BindView(R.id.rippleBackground) lateinit var rippleBackground: RippleBackground
    @BindView(R.id.ivAvatar) lateinit var ivAvatar: ImageView
    @BindView(R.id.tvName) lateinit var tvName: TextView
    @BindView(R.id.tvPhone) lateinit var tvPhone: TextView

    /**
     * One listener instance is reused, so onServiceConnected adds the same object that onDestroy
     * removes.
     */
    private val callListener = SinchCallListener()
    /**
     * Set on the first attach, so a repeated service connection does not add the listener a second
     * time.
     */
    private var listenedCall: Call? = null
    /**
     * Guards addVideoViews so the remote view is added once, until removeVideoViews clears it.
     */
    private var mVideoViewsAdded: Boolean = false
    /**
     * Set only when the call becomes established; until then the video button reaches no call.
     */
    private var curCall: Call? = null
    /**
     * Parsed in onCreate; later methods read callId, historyId and user from it.
     */
    private lateinit var callInfo: TLKRCall
    /**
     * Null until the call is established or restored; endCall reports nothing while it is null.
     */
    private var startTime: Date? = null
    private lateinit var mAudioPlayer: AudioPlayer
    private var fragCallPad: FragCallPad? = null

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        // Saves when an established call started, so a recreated activity still reports its
        // duration. The listener is not carried over: this instance removes its own in onDestroy
        // and the new one adds another.
        startTime?.let { savedInstanceState.putLong(START_TIME, it.time) }
        super.onSaveInstanceState(savedInstanceState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // super is not called, so only the start time is restored here; view state is rebuilt
        // from the call in onServiceConnected and onStart.
        if (savedInstanceState.containsKey(START_TIME)) startTime = Date(savedInstanceState.getLong(START_TIME))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_call)

        // Show over the lock screen, wake the device and keep the screen on.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)

        mAudioPlayer = AudioPlayer(this)

        ButterKnife.bind(this)



        rippleBackground.startRippleAnimation()

        ivUserAvatar.loadAvatar(Global.user)

        val callInfoString = intent.getStringExtra(SinchService.CALL_INFO)
        // Without call data there is nothing to show, and returning here skips every use of
        // callInfo below.
        if(callInfoString == null) {
            finish()
            return
        }

        // Uri values in the JSON are read through UriDeserializer, registered for that type.
        val gson: Gson = GsonBuilder()
            .registerTypeAdapter(Uri::class.java, UriDeserializer())
            .create()

        callInfo = gson.fromJson(callInfoString, TLKRCall::class.java)

        tvName.text = callInfo.user?.fullName
        tvPhone.text = callInfo.user?.phone ?: ""

        ivAvatar.loadAvatar(callInfo.user)

        // The result is nullable, and later uses go through ?. on it.
        fragCallPad = supportFragmentManager.findFragmentById(R.id.fragCallPad) as FragCallPad?
    }

    fun showCallPad(show: Boolean){
        if(show){
            lytCallPad.visibility = View.VISIBLE
        }else{
            lytCallPad.visibility = View.GONE
        }
    }

    override fun onServiceConnected() {

        val call = getSinchServiceInterface()?.getCall(callInfo.callId?: "")
        // The call pad receives the call even when the lookup found none.
        fragCallPad?.setCall(call)
        if (call != null) {
            // Attaching only when nothing is listened to yet keeps one listener per instance if
            // the service connects again.
            if(listenedCall == null) {
                call.addCallListener(callListener)
                listenedCall = call
            }

            // A missing phone is treated as incomplete user details, so they are fetched by the
            // remote user id.
            if(callInfo.user?.phone == null){
                getUserInfo(call)
            }

        } else{
            Log.e(TAG, "Started with invalid callId, aborting.")
            finish()
        }

        updateUI()
    }

    private fun getUserInfo(call: Call){
        // On a null user the shown name and avatar stay as they were, and errMsg is ignored.
        TLKRApi.getUserDetail(call.remoteUserId){
            user: User?, errMsg: String? ->
            if(user != null){
                callInfo.user = user
                tvName.text = callInfo.user?.fullName
                tvPhone.text = callInfo.user?.phone
                ivAvatar.loadAvatar(callInfo.user)
            }
        }
    }

    private fun updateUI() {
        // The call is looked up again. Any state other than established only puts its name in
        // tvState.
        val call: Call? = getSinchServiceInterface()?.getCall(callInfo.callId?: "")
        if (call != null) {
            tvState.text = call.state.toString()
            if(call.state == CallState.ESTABLISHED){
                addVideoViews()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Detached while the screen is stopped. onStart re-adds it through updateUI if the call is
        // still established.
        removeVideoViews()
    }

    override fun onStart() {
        super.onStart()
        updateUI()
    }

    override fun onDestroy() {
        // A recreated activity hands the call over to its new instance; a finished one keeps
        // listening, so the call's end still reports its duration.
        if (isChangingConfigurations) listenedCall?.removeCallListener(callListener)
        super.onDestroy()
    }

    private fun endCall() {
        // Reported only with a positive history id and a call that was established. Example: a
        // start at 10000 ms and now at 75500 ms give 65500 / 1000 = 65 seconds; integer division
        // drops the remainder. The server's reply is ignored.
        if(callInfo.historyId ?: 0 > 0 && startTime != null) {
            val duration = ((Date().time - startTime!!.time) / 1000).toInt()
            TLKRApi.endCall(callInfo.historyId ?: 0, duration){_,_ -> }
        }
    }

    private inner class SinchCallListener : VideoCallListener {

        /**
         * Restores the default volume stream, stops the tone, reports the duration and closes the
         * screen. A call that never connected has no startTime, so endCall sends nothing for it.
         */
        override fun onCallEnded(call: Call?) {
            val cause = call?.getDetails()?.endCause
            Log.d(TAG, "Call ended. Reason: ${cause}")
            setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE)
            mAudioPlayer.stopProgressTone()
            endCall()
            finish()
        }

        /**
         * Applies the speaker and video choices the user made before the call connected, and
         * starts the duration clock.
         */
        override fun onCallEstablished(call: Call?) {
            Log.d(TAG, "Call established")
            mAudioPlayer.stopProgressTone()
            curCall = call;
            tvState.visibility = View.GONE;
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL)
            if(speakerEnabled){
                getSinchServiceInterface()?.audioController?.enableSpeaker()
            }
            Log.d(TAG, "Call offered video: " + call?.details?.isVideoOffered)

            startTime = Date()

            // A video toggle made before this point changed only the flag, since curCall was still
            // null; pausing here applies it.
            if(!videoEnabled && call != null){
                call.pauseVideo()
            }
        }

        override fun onCallProgressing(call: Call) {
            Log.d(TAG, "Call progressing")
            // The tone plays until the call is established or ended, or the user cancels.
            mAudioPlayer.playProgressTone()
            if(speakerEnabled){
                getSinchServiceInterface()?.audioController?.enableSpeaker()
            }
        }

        override fun onShouldSendPushNotification(call: Call, pushPairs: List<PushPair>) {
        }

        /**
         * A track may arrive before or after establishment; the flag in addVideoViews prevents a
         * second add.
         */
        override fun onVideoTrackAdded(call: Call) {
            Log.d(TAG, "Video track added")
            addVideoViews()

        }

        override fun onVideoTrackPaused(call: Call) {

        }

        override fun onVideoTrackResumed(call: Call) {

        }
    }

    /**
     * The avatar, name and ripple give way to video only when a video controller exists; otherwise
     * the flag stays false and a later call can try again.
     */
    private fun addVideoViews() {
        if (mVideoViewsAdded || getSinchServiceInterface() == null) {
            return //early
        }

        val vc = getSinchServiceInterface()?.videoController
        if (vc != null) {
            rippleBackground.stopRippleAnimation()
            ivAvatar.visibility = View.GONE
            tvName.visibility = View.GONE
            tvPhone.visibility = View.GONE
            remoteVideo.addView(vc.getRemoteView())
            mVideoViewsAdded = true
        }
    }

    /**
     * Clears the flag even if the view was never attached, which lets addVideoViews attach it
     * again.
     */
    private fun removeVideoViews() {
        if (getSinchServiceInterface() == null) {
            return; // early
        }

        val vc = getSinchServiceInterface()?.videoController;
        if (vc != null) {
            remoteVideo.removeView(vc.getRemoteView())
            mVideoViewsAdded = false
        }
    }

    @OnClick(R.id.ivCancel)
    fun onCancel(){
        // Closes the screen even when no call is found to hang up.
        mAudioPlayer.stopProgressTone()
        val call = getSinchServiceInterface()?.getCall(callInfo.callId?:"")
        if (call != null) {
            call.hangup()
        }
        finish()
    }

    /**
     * Starts unmuted. Each toggle updates the icon and the audio controller together.
     */
    private var muted = false
    @OnClick(R.id.lytMute)
    fun onMute(){
        muted = !muted
        if(muted){
            ivMute.setImageResource(R.drawable.mic_off)
            getSinchServiceInterface()?.audioController?.mute()
        }else{
            ivMute.setImageResource(R.drawable.mic_on)
            getSinchServiceInterface()?.audioController?.unmute()
        }
    }

    /**
     * Starts on, so the speaker is enabled on progress and on establishment unless the user turned
     * it off first.
     */
    private var speakerEnabled = true
    @OnClick(R.id.ivKeypad)
    fun onCallPad() {
        showCallPad(true)
    }

    @OnClick(R.id.lytSpeaker)
    fun onSpeaker(){
        speakerEnabled = !speakerEnabled
        if(speakerEnabled){
            ivSpeaker.setImageResource(R.drawable.speaker_on)
            getSinchServiceInterface()?.audioController?.enableSpeaker()
        }else{
            ivSpeaker.setImageResource(R.drawable.speaker_off)
            getSinchServiceInterface()?.audioController?.disableSpeaker()
        }
    }

    /**
     * Starts on. Turning it off before establishment takes effect in onCallEstablished.
     */
    private var videoEnabled = true
    @OnClick(R.id.lytVideo)
    fun onVideo(){
        videoEnabled = !videoEnabled
        if(videoEnabled){
            ivVideo.setImageResource(R.drawable.video_on)
            // curCall is null before establishment, so a toggle then changes only the flag and
            // icon.
            curCall?.resumeVideo()
        }else{
            ivVideo.setImageResource(R.drawable.video_off)
            curCall?.pauseVideo()
        }
    }

    companion object {
        internal val TAG = VideoCallActivity::class.java.simpleName
    }
}
