/*
 * Shows an incoming Sinch call with a ripple animation and ringtone, waking the device and showing
 * over the lock screen. The call info arrives as JSON in the intent. Once the service connects,
 * the live call is looked up by its id, a listener is attached and the caller's details are
 * fetched to fill the name, phone and avatar. Accepting answers the call and opens `callActivity`
 * with the updated call info, while cancelling hangs up. Each path that finishes the screen stops
 * the ringtone first.
 */
package com.ixlalor.tlkr_in.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.google.gson.Gson
import com.ixlalor.tlkr_in.R
import com.ixlalor.tlkr_in.apis.TLKRApi
import com.ixlalor.tlkr_in.models.TLKRCall
import com.ixlalor.tlkr_in.models.loadAvatar
import com.ixlalor.tlkr_in.services.AudioPlayer
import com.ixlalor.tlkr_in.services.SinchService
import com.sinch.android.rtc.PushPair
import com.sinch.android.rtc.calling.Call
import com.sinch.android.rtc.calling.CallListener
import com.skyfishjy.library.RippleBackground

open class IncomingVoiceCallActivity : BaseActivity() {

	/** The call screen that accepting opens; IncomingVideoCallActivity opens the video one. */
	protected open val callActivity: Class<*> = VoiceCallActivity::class.java

	private lateinit var mAudioPlayer: AudioPlayer
	/**
	 * Set only when the intent carries call info; `getUserInfo` later stores the fetched caller
	 * here before it is forwarded on accept.
	 */
	private lateinit var callInfo: TLKRCall

	@BindView(R.id.rippleBackground) lateinit var rippleBackground: RippleBackground
	@BindView(R.id.ivAvatar) lateinit var ivAvatar: ImageView
	@BindView(R.id.tvName) lateinit var tvName: TextView
	@BindView(R.id.tvPhone) lateinit var tvPhone: TextView

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_incoming_voice_call)
		// These flags let the ringing screen appear over the keyguard, turn the display on and
		// keep it lit while the call waits.
		window.run {
			addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
			addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
			addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
			addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
		}
		ButterKnife.bind(this)
		rippleBackground.startRippleAnimation()
		mAudioPlayer = AudioPlayer(this)
		mAudioPlayer.playRingtone()
		// Without call info there is nothing to answer, so the ringtone stops and the screen closes.
		if (intent.getStringExtra(SinchService.CALL_INFO) == null) {
			mAudioPlayer.stopRingtone()
			finish()
		} else {
			callInfo = Gson().fromJson(intent.getStringExtra(SinchService.CALL_INFO), TLKRCall::class.java)
		}
	}

	override fun onServiceConnected() {
		// An absent callId becomes an empty string, so the lookup finds no call, the ringtone stops
		// and the screen closes.
		val call = sinchServiceInterface?.getCall(callInfo.callId ?: "")
		if (call != null) {
			call.addCallListener(SinchCallListener())
			getUserInfo(call)
		} else {
			mAudioPlayer.stopRingtone()
			finish()
		}
	}

	private fun getUserInfo(call: Call) {
		showProgressDialog()
		TLKRApi.getUserDetail(call.remoteUserId) { user, errorMessage ->
			hideProgressDialog()

			// A returned user fills the views and returns from the lambda, so the error message is
			// shown only when no user came back.
			user?.run {
				callInfo.user = user
				tvName.text = user.fullName
				tvPhone.text = user.phone
				ivAvatar.loadAvatar(user.avatar)
				return@getUserDetail
			}

			showErrorMessage(errorMessage)
		}
	}

	@OnClick(R.id.btnAccept)
	fun onAccept() {
		mAudioPlayer.stopRingtone()

		// If the call can no longer be found, the screen simply finishes without opening the call
		// screen.
		sinchServiceInterface?.getCall(callInfo.callId ?: "")?.run {
			answer()
			startActivity(Intent(this@IncomingVoiceCallActivity, callActivity).apply {
				// The serialised info includes the caller only if the user request finished before
				// the tap.
				putExtra(SinchService.CALL_INFO, Gson().toJson(callInfo))
			})
			finish()
		} ?: finish()
	}

	@OnClick(R.id.btnCancel)
	fun onCancel() {
		mAudioPlayer.stopRingtone()

		sinchServiceInterface?.getCall(callInfo.callId ?: "")?.run {
			hangup()
		}
		finish()
	}

	private inner class SinchCallListener : CallListener {
		/**
		 * Any end of the call, including the hangup sent by `onCancel` or one from the caller,
		 * closes this screen.
		 */
		override fun onCallEnded(call: Call) {
			val cause = call.details.endCause
			Log.d(TAG, "Call ended, cause: " + cause.toString())
			mAudioPlayer.stopRingtone()
			finish()
		}

		override fun onCallEstablished(call: Call) {
			Log.d(TAG, "Call established")
		}

		override fun onCallProgressing(call: Call) {
			Log.d(TAG, "Call progressing")
		}

		override fun onShouldSendPushNotification(call: Call, pushPairs: List<PushPair>) {

		}
	}

	companion object {
		internal val TAG = IncomingVoiceCallActivity::class.java.simpleName
	}
}
