/*
 * Dial-pad input updates number, which is joined with ccPhonePicker's code to show, call or save
 * the phone number. A CALL event from PhoneDialPad hands HomeActivity.callPhoneNumber a User that
 * carries only that number; any other event only refreshes tvPhone. Talk time comes from
 * Global.talkTime on each resume, and again when a TYPE_CALLBACK_GET_TALKTIME_SUCCESS event
 * arrives while the fragment is started. The inflated view is kept and rebound when the view is
 * recreated, so initControls runs only for the first inflation.
 */
package com.ixlalor.tlkr_in.fragments

import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.hbb20.CountryCodePicker
import com.ixlalor.tlkr_in.R
import com.ixlalor.tlkr_in.activities.HomeActivity
import com.ixlalor.tlkr_in.activities.ScratchCodeActivity
import com.ixlalor.tlkr_in.customs.PhoneDialPad
import com.ixlalor.tlkr_in.eventbus.InternalEvent
import com.ixlalor.tlkr_in.globals.Global
import com.ixlalor.tlkr_in.models.PhoneDialPadEvent
import com.ixlalor.tlkr_in.models.TalkTime
import com.ixlalor.tlkr_in.models.User
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Dial page of FragMain: phone calls through HomeActivity, the user's talk time, and adding the
 * typed number to the device's contacts.
 */
class FragCall : EventBusFragment() {

    @BindView(R.id.ccPicker)
    lateinit var ccPicker: CountryCodePicker
    @BindView(R.id.ccPhonePicker)
    lateinit var ccPhonePicker: CountryCodePicker
    @BindView(R.id.tvCountry)
    lateinit var tvCountry: TextView
    @BindView(R.id.tvMins)
    lateinit var tvMins: TextView
    @BindView(R.id.btAddMins)
    lateinit var btAddMins: TextView
    @BindView(R.id.tvPhone)
    lateinit var tvPhone: TextView
    @BindView(R.id.btAddNumber)
    lateinit var btAddNumber: TextView
    @BindView(R.id.phoneDialPad)
    lateinit var phoneDialPad: PhoneDialPad

    private var rootView: View? = null
    /**
     * Digits typed on the dial pad, without the country code.
     */
    private var number = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A reused view already has its dial-pad and picker listeners, so it is only rebound and
        // initControls is skipped.
        if (rootView != null) {
            ButterKnife.bind(this, rootView!!)
            return rootView
        }
        rootView = inflater.inflate(R.layout.frag_call, container, false)
        ButterKnife.bind(this, rootView!!)
        initControls()
        return rootView
    }

    override fun onResume() {
        super.onResume()
        showTalkTime(Global.talkTime)
    }

    private fun initControls() {
        phoneDialPad.setListener { event, value ->
            number = value
            // Only a CALL event dials; any other event just redisplays the number.
            if (PhoneDialPadEvent.CALL == event) onCallNumber() else showNumber()
        }
        // Changing the dial country redraws tvPhone with the new prefix.
        ccPhonePicker.setOnCountryChangeListener { showNumber() }
    }

    /**
     * For example, code "+91" and digits "98765" give "+9198765".
     */
    private fun phoneNumber() = ccPhonePicker.selectedCountryCodeWithPlus + number

    private fun showNumber() {
        // With no digits the field is cleared instead of showing the bare prefix.
        tvPhone.text = if (number.isEmpty()) "" else phoneNumber()
    }

    private fun onCallNumber() {
        if (number.isEmpty()) {
            showErrorMessage("Please, input phone number")
            return
        }
        (activity as? HomeActivity)?.callPhoneNumber(User(null, null, null, phoneNumber()))
    }

    /**
     * The talk time's country may list several codes ("IN, BD, ID"); the picker shows the first.
     */
    private fun showTalkTime(talkTime: TalkTime?) {
        talkTime?.country?.let {
            ccPicker.setCountryForNameCode(it.split(",").first().trim())
            // The name is read back from the picker after the code is set, then upper-cased for
            // display.
            tvCountry.text = ccPicker.selectedCountryEnglishName.uppercase()
        }
        // Integer division drops partial minutes: 125 seconds shows "2 mins", and a missing talk
        // time shows "0 mins".
        tvMins.text = "${(talkTime?.seconds ?: 0) / 60} mins"
    }

    @OnClick(R.id.btAddMins)
    fun onAddMins() {
        startActivity(Intent(activity, ScratchCodeActivity::class.java))
    }

    @OnClick(R.id.btAddNumber)
    fun onAddNumber() {
        // Saving needs digits, just as dialing does; the insert screen is prefilled with the full
        // number, including the country code.
        if (number.isEmpty()) {
            showErrorMessage("Please, input phone number")
            return
        }
        // Insert.ACTION with the raw-contact type opens the system's new-contact editor, where the
        // user still confirms the save.
        startActivity(Intent(ContactsContract.Intents.Insert.ACTION).apply {
            type = ContactsContract.RawContacts.CONTENT_TYPE
            putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber())
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInternalEvent(event: InternalEvent) {
        // Other event types are ignored. A payload that is not a TalkTime becomes null, which
        // shows "0 mins" and leaves the country unchanged.
        if (InternalEvent.TYPE_CALLBACK_GET_TALKTIME_SUCCESS == event.type)
            showTalkTime(event.data as? TalkTime)
    }
}
