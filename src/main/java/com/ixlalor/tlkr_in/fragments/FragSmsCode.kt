/*
 * Shows the screen where the user enters the SMS verification code sent to a phone number, then
 * trades that code with the server for a session or a registration step. The number arrives
 * through newInstance or the saved arguments. The pad listener fills tvCode and enables submit
 * only at the expected length, and onSubmit checks the phone-state permission and device id before
 * calling TLKRApi.verifySmsCode. A background thread counts down the resend delay and shares only
 * the volatile timerRunning flag with the UI thread; onResend asks for a new code and restarts the
 * count, and an event-bus subscriber can fill in a received code and submit it.
 */
package com.ixlalor.tlkr_in.fragments

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.ixlalor.tlkr_in.R
import com.ixlalor.tlkr_in.activities.HomeActivity
import com.ixlalor.tlkr_in.apis.TLKRApi
import com.ixlalor.tlkr_in.customs.PhoneNumberPad
import com.ixlalor.tlkr_in.eventbus.InternalEvent
import com.ixlalor.tlkr_in.globals.Global
import com.ixlalor.tlkr_in.models.PhoneNumber
import com.ixlalor.tlkr_in.models.readPhoneNumber
import com.ixlalor.tlkr_in.models.toArguments
import com.ixlalor.tlkr_in.utils.PrefHelper

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FragSmsCode : EventBusFragment() {
    /**
     * Set either by newInstance or by onCreate from the arguments; reading it before either has
     * run throws.
     */
    private lateinit var phoneNumber: PhoneNumber
    /**
     * Kept after the view is destroyed so onCreateView can hand the same layout back. initControls
     * runs only when the layout is first inflated, so the timer starts once per inflated layout,
     * not on each view creation.
     */
    private var rootView: View? = null
    @BindView(R.id.tvCodePlaceholder)
    lateinit var tvCodePlaceholder: TextView
    @BindView(R.id.tvCode)
    lateinit var tvCode: TextView
    @BindView(R.id.phoneNumberPad)
    lateinit var phoneNumberPad: PhoneNumberPad
    @BindView(R.id.tvSubmit)
    lateinit var tvSubmit: TextView
    @BindView(R.id.tvError)
    lateinit var tvError: TextView
    @BindView(R.id.tvResend)
    lateinit var tvResend: TextView
    @BindView(R.id.tvResendMsg)
    lateinit var tvResendMsg: TextView

    private var timer: Thread? = null
    /**
     * Written by both the timer thread and the UI thread and read by the loop, so volatile makes
     * each write visible to the other thread.
     */
    @Volatile internal var timerRunning = false

    companion object {
        /**
         * phoneNumber is set here and also kept in the arguments, which the system keeps for a
         * fragment it recreates; onCreate reads it back from there before initControls() runs.
         */
        fun newInstance(number: PhoneNumber): FragSmsCode {
            val frag = FragSmsCode()
            frag.phoneNumber = number
            frag.arguments = number.toArguments()
            return frag
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The field is already set when the fragment came from newInstance in this process. After
        // the system recreates the fragment, only the arguments survive, so the number is read
        // back from them. A null arguments bundle leaves the field unset.
        if (!::phoneNumber.isInitialized) arguments?.let { phoneNumber = it.readPhoneNumber() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // When the fragment comes back from the back stack, its old view is returned. Binding
        // again points the @BindView fields at that view, and initControls is skipped, so the pad
        // listener and texts stay as they were.
        if (rootView != null) {
            ButterKnife.bind(this, rootView!!)
            return rootView
        }

        rootView = inflater.inflate(
                R.layout.frag_sms_code, container, false)
        ButterKnife.bind(this, rootView!!)

        initControls()

        return rootView
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val activity = activity ?: return
        // Only request code 1000, the one used in showIMEIPermissionDialog, with a granted first
        // result shows this message. A denial does nothing, and the user has to press submit again
        // either way.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED && requestCode == 1000)
            AlertDialog.Builder(activity)
                    .setTitle(R.string.app_name)
                    .setMessage("You device verified! Please submit code to proceed.")
                    .setCancelable(true)
                    .setPositiveButton("OK", null)
                    .show()
    }

    private fun initControls() {
        tvCodePlaceholder.text = String.format("Enter verification code we have sent to\n%s", phoneNumber.phone_number)
        initPhoneNumberPad()

        startTimer()
    }

    private fun initPhoneNumberPad() {
        // The string from the listener replaces tvCode's text in full, so it is taken as the whole
        // code entered so far.
        phoneNumberPad.setListener { number -> setSMSCode(number) }
    }

    /**
     * Submit is enabled only when the code length equals Global.SMSCODE_LENGTH. For example, a
     * code one digit short leaves submit dimmed, and clearing the code brings the placeholder
     * back.
     */
    private fun setSMSCode(code: String) {
        tvCode.text = code
        if (code.isEmpty()) {
            tvCodePlaceholder.visibility = View.VISIBLE
            disableSubmit()
        } else {
            tvCodePlaceholder.visibility = View.GONE
            if (Global.SMSCODE_LENGTH == code.length) enableSubmit()
            else disableSubmit()
        }
    }

    private fun enableSubmit() {
        tvSubmit.isClickable = true
        tvSubmit.alpha = 1.0f
    }

    private fun disableSubmit() {
        // A non-clickable view ignores taps, so the bound onSubmit is not reached by touch.
        // onSMSCodeReceived calls onSubmit directly and does not depend on this state.
        tvSubmit.isClickable = false
        tvSubmit.alpha = 0.25f
    }

    private fun startTimer() {
        tvResend.visibility = View.GONE
        tvResendMsg.visibility = View.VISIBLE

        timerRunning = true
        // Counts down the resend delay once per second, then shows the resend option
        timer = Thread(Runnable {
            try {
                var seconds = 59
                // timerRunning is the only stop signal. The end of the count and stopTimer() clear
                // it, and startTimer() sets it again, so a resend restarts the countdown at 0:59.
                while (timerRunning) {
                    // activity is read on the worker thread. When the fragment is detached it is
                    // null, so that tick's text update is skipped while the count goes on.
                    activity?.runOnUiThread {
                        try {
                            tvResendMsg.text = String.format("No code? - Resend after 0:%02d", seconds)
                        } catch (ex: Exception) {
                        }
                    }

                    Thread.sleep(1000)
                    // The count starts at 59 and drops once per second, so the resend link appears
                    // about a minute after the timer starts. The loop ends here even when the
                    // fragment has left its activity; stopTimer() runs on the UI thread because it
                    // changes view visibility.
                    if (--seconds < 1) {
                        timerRunning = false
                        activity?.runOnUiThread {
                            try {
                                stopTimer()
                            } catch (ex: Exception) {
                            }
                        }
                    }
                }
            } catch (ex: Exception) {
            }
        })
        timer?.start()
    }

    /**
     * Also called from the timer thread through runOnUiThread. Clearing the flag here from
     * elsewhere ends the loop within about one second, when the sleep returns. The countdown text
     * is swapped for the resend link.
     */
    internal fun stopTimer() {
        timerRunning = false

        tvResend.visibility = View.VISIBLE
        tvResendMsg.visibility = View.GONE
    }

    private fun startHomeActivity() {
        hideProgressDialog()
        PrefHelper.saveToken(activity!!, Global.token)
        PrefHelper.saveUserInfo(activity!!, Global.user)

        activity?.startActivity(Intent(activity, HomeActivity::class.java))
        activity?.finish()
    }

    private fun showIMEIPermissionDialog() {
        val activity = activity ?: return
        AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage("We need the permission to verify your device.")
                .setPositiveButton("OK", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        // Requested on the fragment rather than the activity, so the result comes
                        // back to this fragment's onRequestPermissionsResult with code 1000.
                        requestPermissions(Array(1) { Manifest.permission.READ_PHONE_STATE }, 1000)
                    }
                })
                .setNegativeButton("Cancel", null)
                .show()
    }

    @OnClick(R.id.ivBack)
    fun onBack() {
        popFragment()
    }

    @OnClick(R.id.tvSubmit)
    fun onSubmit() {
        val activity = activity ?: return

        // Reading deviceId needs READ_PHONE_STATE, so the permission is checked before the
        // TelephonyManager is touched.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            showIMEIPermissionDialog()
            return
        }

        val telephonyMgr = activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val deviceId = telephonyMgr.deviceId
        if (deviceId.isNullOrBlank()) {
            showErrorMessage("Deivce isn't available")
            return
        }

        // Only emptiness is checked here. The length rule is applied through the submit button's
        // state in setSMSCode.
        if (tvCode.text.isEmpty()) {
            showErrorMessage("Please, input code")
            return
        }

        showProgressDialog()
        // The callback has three outcomes. A user with a token has the session saved and opens
        // HomeActivity, finishing this activity. A user without a token goes on to registration
        // for the same number. A null user shows the server message.
        TLKRApi.verifySmsCode(phoneNumber, tvCode.text.toString(), deviceId) { user, message ->
            if (user != null) {
                Global.user = user
                if (user.token != null) {
                    Global.token = user.token
                    PrefHelper.saveToken(activity, Global.token)
                    PrefHelper.saveUserInfo(activity, Global.user)

                    activity.startActivity(Intent(activity, HomeActivity::class.java))
                    activity.finish()
                } else {
                    hideProgressDialog()
                    replaceFragment(FragRegister.newInstance(phoneNumber))
                }
            } else {
                hideProgressDialog()

                tvError.text = message
                tvError.visibility = View.VISIBLE
                // Submit stays dimmed until the code is edited, because only setSMSCode enables it
                // again.
                disableSubmit()
            }
        }
    }

    @OnClick(R.id.tvResend)
    fun onResend() {
        showProgressDialog()

        // On success the countdown restarts from 0:59 and the resend link is hidden again. On
        // failure the link stays visible and the message is shown.
        TLKRApi.verifyPhoneNumber(phoneNumber) { number, message ->
            hideProgressDialog()

            if (number != null) {
                startTimer()
            } else {
                showErrorMessage(message)
            }
        }
    }

    @OnClick(R.id.tvTerms)
    fun onTerms() {

    }

    @OnClick(R.id.tvContact)
    fun onContact() {
        try {
            // ACTION_SENDTO with a mailto URI limits the chooser to email apps. Any exception
            // while launching is ignored, so a failure gives no feedback.
            val intent = Intent(
                    Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", Global.CONTACT_EMAIL, null))
            activity?.startActivity(Intent.createChooser(intent, "Contact Support"))
        } catch (e: Exception) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSMSCodeReceived(event: InternalEvent) {
        try {
            if (event.type == InternalEvent.TYPE_SMS_CODE) {
                // Data that is not a String ends the handler quietly. Otherwise the code is shown
                // and submitted at once; onSubmit runs whatever the code's length, since it checks
                // only for an empty code.
                val smsCode = event.data as? String ?: return
                setSMSCode(smsCode)
                onSubmit()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
