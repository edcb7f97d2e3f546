/*
 * Takes a scratch code typed on a PhoneNumberPad, showing it in tvCode and enabling submit only
 * while it isn't empty. Submitting sends the code to TLKRApi.verifyScratchCode. A non-null
 * response is stored as Global.talkTime and HomeActivity replaces the current activity. Other taps
 * open a shop page, mail support, log out into LoginActivity after clearing the token and user, go
 * to Home without a code, or close the activity.
 */
package com.ixlalor.tlkr_in.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.ixlalor.tlkr_in.R
import com.ixlalor.tlkr_in.activities.HomeActivity
import com.ixlalor.tlkr_in.activities.LoginActivity
import com.ixlalor.tlkr_in.apis.TLKRApi
import com.ixlalor.tlkr_in.customs.PhoneNumberPad
import com.ixlalor.tlkr_in.globals.Global
import com.ixlalor.tlkr_in.utils.PrefHelper

class FragScratchCode : BaseFragment() {

    /**
     * Cached so that later onCreateView calls reuse the view and its typed code, and initControls
     * runs once.
     */
    private var rootView: View? = null

    @BindView(R.id.tvCode) lateinit var tvCode: TextView
    @BindView(R.id.tvSubmit) lateinit var tvSubmit: TextView
    @BindView(R.id.phoneNumberPad) lateinit var phoneNumberPad: PhoneNumberPad

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        rootView?.let {
            ButterKnife.bind(this, it)
            return rootView
        }

        val view = inflater.inflate(R.layout.frag_scratch_code, container, false)
        ButterKnife.bind(this, view)

        initControls()

        rootView = view
        return rootView
    }


    private fun initControls() {
        initPhoneNumberPad()
    }

    private fun initPhoneNumberPad() {
        // The pad passes the whole current code string, which replaces tvCode's text on each
        // change.
        phoneNumberPad.setListener { code ->
            setScratchCode(code)
        }
    }

    private fun setScratchCode(value: String) {
        tvCode.text = value

        // For example "" dims and disables submit, while "4" enables it.
        when (value.isEmpty()) {
            true -> disableSubmit()
            else -> enableSubmit()
        }
    }

    private fun enableSubmit() {
        tvSubmit.isClickable = true
        tvSubmit.alpha = 1f
    }

    private fun disableSubmit() {
        tvSubmit.isClickable = false
        // Dimmed to a quarter opacity and made unclickable, so the look matches the state.
        tvSubmit.alpha = 0.25f
    }

    @OnClick(R.id.tvSubmit)
    fun onSubmit() {

        // Guards against an empty code even if a tap gets here.
        if (tvCode.text.isEmpty()) {
            showErrorMessage("Please, input scratch code")
            return
        }

        showProgressDialog()
        TLKRApi.verifyScratchCode(tvCode.text.toString()) { response, message ->

            hideProgressDialog()

            if (response != null) {
                Global.talkTime = response
                activity?.startActivity(Intent(activity, HomeActivity::class.java))
                // without an activity to finish, fall through to the error below
                if (activity?.finish() != null) return@verifyScratchCode
            }

            // Reached on a null response or with no activity to finish, and submit stays disabled
            // until the pad changes the code.
            showErrorMessage("Please, input valid scratch code")
            disableSubmit()
        }
    }

    @OnClick(R.id.tvBuyCode)
    fun onBuyCode() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://shop.example")))
    }

    @OnClick(R.id.tvTerms)
    fun onTerms() {
    }

    @OnClick(R.id.tvContact)
    fun onContact() {
        try {
            val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", Global.CONTACT_EMAIL, null))
            activity?.startActivity(Intent.createChooser(intent, "Contact Support"))
        } catch (e: Exception) {
        }
    }

    @OnClick(R.id.tvLogout)
    fun onLogout() {

        // The in-memory session is cleared even when no activity is attached, but the saved prefs
        // only when one is.
        Global.token = null
        Global.user = null

        activity?.let { context ->

            PrefHelper.saveUserInfo(context, null)
            PrefHelper.saveToken(context, null)

            context.startActivity(Intent(context, LoginActivity::class.java))
            context.finish()
        }
    }

    @OnClick(R.id.tvFreeCall)
    fun onFreeCall() {

        // Opens Home without verifying a code, so Global.talkTime is left as it was.
        activity?.startActivity(Intent(activity, HomeActivity::class.java))
        activity?.finish()
    }

    @OnClick(R.id.ivBack)
    fun onBack() {
        activity?.finish()
    }
}
