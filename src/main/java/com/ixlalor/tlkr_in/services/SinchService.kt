/*
 * Runs a bound service that owns one Sinch client for the stored user. The client is created and
 * started in onCreate, and bound components reach it through the SinchServiceInterface binder to
 * place calls, get controllers, start or stop it, and relay push payloads. MySinchClientListener
 * reports start success or failure to the single StartFailedListener and discards the client on
 * failure. SinchCallClientListener opens the incoming voice or video activity with the call id
 * serialized as JSON. The shared state is mSinchClient: null means no client, and start or a push
 * relay recreates it on demand.
 */
package com.ixlalor.tlkr_in.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.util.Log

import com.google.gson.Gson
import com.ixlalor.tlkr_in.activities.IncomingVideoCallActivity
import com.ixlalor.tlkr_in.activities.IncomingVoiceCallActivity
import com.ixlalor.tlkr_in.models.TLKRCall
import com.ixlalor.tlkr_in.utils.PrefHelper
import com.sinch.android.rtc.AudioController
import com.sinch.android.rtc.ClientRegistration
import com.sinch.android.rtc.NotificationResult
import com.sinch.android.rtc.Sinch
import com.sinch.android.rtc.SinchClient
import com.sinch.android.rtc.SinchClientListener
import com.sinch.android.rtc.SinchError
import com.sinch.android.rtc.calling.Call
import com.sinch.android.rtc.calling.CallClient
import com.sinch.android.rtc.calling.CallClientListener
import com.sinch.android.rtc.video.VideoController

class SinchService : Service() {
    companion object {
        val APP_KEY = "YOUR_SINCH_APP_KEY"
        val APP_SECRET = "YOUR_SINCH_APP_SECRET"
        val ENVIRONMENT = "clientapi.sinch.com"
        /**
         * This is the key of the intent extra that carries the Gson JSON of a TLKRCall to the
         * incoming-call activities.
         */
        val CALL_INFO = "CALL_INFO"
        internal val TAG = SinchService::class.java.simpleName
    }

    /**
     * This is null until createClient runs, and stop or onClientFailed reset it to null. callUser,
     * callUserVideo, callPhoneNumber and getCall dereference it with !!, so they require a client
     * to exist.
     */
    private var mSinchClient: SinchClient? = null
    private val mSinchServiceInterface = SinchServiceInterface()
    /**
     * There is only one listener, and each setStartListener call replaces the previous one.
     */
    private var mListener: StartFailedListener? = null

    private val isStarted: Boolean
        get() = mSinchClient != null && mSinchClient!!.isStarted

    override fun onCreate() {
        super.onCreate()
        // With no stored user or no id, no client is made here, and a bound component must call
        // startClient later.
        val userInfo = PrefHelper.readUserInfo(applicationContext)
        userInfo?.id?.let {
            start(it.toString())
        }
    }

    override fun onDestroy() {
        // Unlike stop, this terminates without unregistering managed push and leaves the field
        // set.
        if (mSinchClient != null && mSinchClient!!.isStarted)
            mSinchClient!!.terminate()
        super.onDestroy()
    }

    /**
     * The client is built and configured but not started, and start is what calls start on it
     * afterwards.
     */
    private fun createClient(userId: String) {
        mSinchClient = Sinch.getSinchClientBuilder().context(applicationContext).userId(userId)
                .applicationKey(APP_KEY).applicationSecret(APP_SECRET).environmentHost(ENVIRONMENT).build()


        mSinchClient?.let {
            it.setSupportCalling(true)
            it.setSupportManagedPush(true)
            it.setSupportMessaging(false)
            it.addSinchClientListener(MySinchClientListener())
            it.callClient.addCallClientListener(SinchCallClientListener())
        }
    }

    /**
     * An existing client is reused, so a different userId passed here has no effect until stop has
     * cleared the field.
     */
    private fun start(userId: String) {
        if (mSinchClient == null) {
            createClient(userId)
        }
        android.util.Log.d(TAG, "Starting SinchClient")
        mSinchClient?.let {
            // The outcome arrives later through MySinchClientListener, as onClientStarted or
            // onClientFailed.
            it.start()
        }
    }

    private fun stop() {
        mSinchClient?.let {
            it.unregisterManagedPush()
            it.terminate()
        }
        // Clearing the field makes the next start build a fresh client, possibly for another user.
        mSinchClient = null
    }

    override fun onBind(intent: Intent): IBinder? {
        return mSinchServiceInterface
    }

    interface StartFailedListener {
        fun onStarted()

        fun onStartFailed(error: SinchError)
    }

    inner class SinchServiceInterface : Binder() {
        fun isStarted(): Boolean {
            return this@SinchService.isStarted
        }

        /**
         * This returns null whenever the client is not started, even if one exists.
         */
        val videoController: VideoController?
            get() = if (isStarted) {
                mSinchClient?.let{
                    it.videoController
                }
            } else null

        val audioController: AudioController?
            get() = if (isStarted) {
                mSinchClient?.let{
                    it.audioController
                }
            } else null

        fun callUserVideo(userId: String): Call {
            return mSinchClient!!.callClient.callUserVideo(userId)
        }

        fun callUser(userId: String): Call {
            return mSinchClient!!.callClient.callUser(userId)
        }

        fun callPhoneNumber(number: String): Call {
            return mSinchClient!!.callClient.callPhoneNumber(number)
        }

        fun startClient(userId: String) {
            start(userId)
        }

        fun stopClient() {
            stop()
        }

        fun setStartListener(listener: StartFailedListener) {
            mListener = listener
        }

        fun getCall(callId: String): Call? {
            return mSinchClient!!.callClient.getCall(callId)
        }

        fun relayRemotePushNotificationPayload(payload: Map<String, String>): NotificationResult? { // We can receive the push payload here even if the client isn't running, so we need to create one here
            if (mSinchClient == null) {
                val userInfo = PrefHelper.readUserInfo(applicationContext)
                if (userInfo == null) {
                    android.util.Log.e(TAG, "Can't start a SinchClient as no user id is available, unable to relay push.")
                    return null
                }
                val userId = userInfo.id ?: run {
                    android.util.Log.e(TAG, "Can't start a SinchClient as no user id is available, unable to relay push.")
                    return null
                }
                // The client is created here but not started, and a later start reuses it with
                // this same id.
                createClient(userId.toString())
            }
            return mSinchClient?.let{
                it.relayRemotePushNotificationPayload(payload)
            }
        }
    }

    private inner class MySinchClientListener : SinchClientListener {

        /**
         * The listener is told first, then the client is terminated and dropped, so a retry
         * through start builds a new one.
         */
        override fun onClientFailed(client: SinchClient, error: SinchError) {
            if (mListener != null) {
                mListener!!.onStartFailed(error)
            }
            if (mSinchClient != null) {
                mSinchClient!!.terminate()
            }
            mSinchClient = null
        }

        override fun onClientStarted(client: SinchClient) {
            android.util.Log.d(TAG, "SinchClient started")
            if (mListener != null) {
                mListener!!.onStarted()
            }
        }

        override fun onClientStopped(client: SinchClient) {
            android.util.Log.d(TAG, "SinchClient stopped")
        }

        /**
         * Levels other than the five listed, such as ASSERT, are dropped without logging.
         */
        override fun onLogMessage(level: Int, area: String, message: String) {
            when (level) {
                Log.DEBUG -> android.util.Log.d(area, message)
                Log.ERROR -> android.util.Log.e(area, message)
                Log.INFO -> android.util.Log.i(area, message)
                Log.VERBOSE -> android.util.Log.v(area, message)
                Log.WARN -> android.util.Log.w(area, message)
            }
        }

        /**
         * Nothing is supplied when registration credentials are requested.
         */
        override fun onRegistrationCredentialsRequired(client: SinchClient, clientRegistration: ClientRegistration) {}
    }

    private inner class SinchCallClientListener : CallClientListener {

        // Called when incoming call was reported
        override fun onIncomingCall(callClient: CallClient, call: Call) {
            // Only the call id goes into the extra, so the receiving activity must look up the
            // Call itself, for example through getCall.
            val tlkrCall = TLKRCall()
            tlkrCall.callId = call.callId

            val details = call.details
            // A video offer opens the video screen, and every other call opens the voice screen.
            if (details.isVideoOffered) {
                val intent = Intent(this@SinchService, IncomingVideoCallActivity::class.java)
                intent.putExtra(CALL_INFO, Gson().toJson(tlkrCall))
                // A Service context has no activity task of its own, so NEW_TASK is needed for
                // startActivity to launch the screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            } else {
                val intent = Intent(this@SinchService, IncomingVoiceCallActivity::class.java)
                intent.putExtra(CALL_INFO, Gson().toJson(tlkrCall))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
        }
    }
}
