/*
 * Collects a phone number for sign-in. Digits typed on a PhoneNumberPad fill tvPhone, and a
 * CountryCodePicker supplies the dialing code shown in tvCountryCode. Tapping send checks that the
 * number is not empty and joins the code and digits into a PhoneNumber. It then asks TLKRApi to
 * verify it behind a progress dialog and, on success, replaces this screen with FragSmsCode. The
 * root view is inflated once and reused, so the controls are set up only on first creation.
 */
package com.ixlalor.tlkr_in.fragments

import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.hbb20.CountryCodePicker
import com.ixlalor.tlkr_in.R
import com.ixlalor.tlkr_in.apis.TLKRApi
import com.ixlalor.tlkr_in.customs.PhoneNumberPad
import com.ixlalor.tlkr_in.globals.Global
import com.ixlalor.tlkr_in.models.PhoneNumber

// MARK: - FragLogin

class FragLogin : BaseFragment(){
    
    @BindView(R.id.phoneNumberPad)
    lateinit var phoneNumberPad : PhoneNumberPad
    
    @BindView(R.id.ccPicker)
    lateinit var ccPicker : CountryCodePicker
    @BindView(R.id.tvCountryCode)
    lateinit var tvCountryCode : TextView
    @BindView(R.id.tvPhone)
    lateinit var tvPhone : TextView
    @BindView(R.id.tvPhonePlaceholder)
    lateinit var tvPhonePlaceholder : TextView
    
    /**
     * Kept across onCreateView calls so the same view hierarchy, with its typed number and
     * listeners, is returned when the fragment's view is recreated.
     */
    private var rootView: View? = null
    
    // MARK: - Override
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Captured before rootView is assigned, since afterwards it is never null; listeners are
        // then attached only on first inflation and not stacked onto reused views.
        val isNeedInit = rootView == null
        
        rootView = if (rootView == null) {
            inflater.inflate(R.layout.frag_login, container, false)
        } else {
            rootView
        }
    
        // Binding runs every time, even on reuse, so the lateinit fields always point at views
        // inside the returned rootView.
        ButterKnife.bind(this, rootView!!)
    
        if (isNeedInit) {
            initControls()
        }
        
        return rootView
    }
    
    // MARK: - Private
    
    private fun initControls() {
        initPhoneNumberPad()
        initCountryPicker()
    }
    
    private fun initPhoneNumberPad() {
        // The pad hands over the whole current string, which replaces tvPhone's text; the
        // placeholder shows only while that string is empty.
        phoneNumberPad.setListener {
            tvPhone.text = it
            tvPhonePlaceholder.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
        }
    }
    
    private fun initCountryPicker() {
        // The font override runs 100 ms later rather than now; it needs the activity, and is
        // skipped if the fragment has left it by then.
        ccPicker.postDelayed({
            val activity = activity ?: return@postDelayed
            val tf = Typeface.createFromAsset(activity.assets, "fonts/SFUIText-Regular.ttf")
            Global.overrideCPFonts(activity, ccPicker, tf)
        }, 100)
        // Only a change updates the label, so tvCountryCode keeps the layout's text until the user
        // picks a country.
        ccPicker.setOnCountryChangeListener {
            tvCountryCode.text = ccPicker.selectedCountryCodeWithPlus
        }
    }
    
    // MARK: - Action
    
    @OnClick(R.id.tvSendCode)
    fun onSignIn() {
        if (tvPhone.text.isEmpty()) {
            showErrorMessage("Please, input your phone number")
            return
        }
        
        // The full number is the picker's code with plus followed by the typed digits, e.g. "+44"
        // and "7700900123" give "+447700900123"; the region is the picker's name code lowercased,
        // e.g. "GB" becomes "gb".
        val phone = PhoneNumber(
            ccPicker.selectedCountryCodeWithPlus + tvPhone.text,
            ccPicker.selectedCountryNameCode.toLowerCase(),
            null)
        
        showProgressDialog()
        
        // The callback hides the progress dialog first on both outcomes, so the dialog never
        // outlives the reply.
        TLKRApi.verifyPhoneNumber(phone) { verified, errorMsg ->
            hideProgressDialog()
            // Any non-null result moves on to the SMS step; only a null result shows the error.
            if (verified != null) {
                replaceFragment(FragSmsCode.newInstance(phone))
            } else {
                showErrorMessage(errorMsg)
            }
        }
    }
    
    @OnClick(R.id.tvTerms)
    fun onTerms() {
    
    }
    
    @OnClick(R.id.tvContact)
    fun onContact() {
        // Any exception from building or starting the mail intent is caught and dropped, so the
        // tap then simply does nothing.
        try {
            val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", Global.CONTACT_EMAIL, null))
        
            // The chooser is started only while the fragment is attached to an activity.
            if (activity != null) {
                activity!!.startActivity(Intent.createChooser(emailIntent, "Contact Support"))
            }
        } catch (e: Exception) {
            
        }
        
    }
}
