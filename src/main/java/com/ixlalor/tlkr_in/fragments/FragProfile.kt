/*
 * Shows the logged-in user's avatar, name, phone and country, and lets them change the avatar, log
 * out or go back. The view is inflated once and filled from Global.user. selectPhoto, from
 * ImagePickerFragment, leads to onImageSelected. That method uploads the image, copies the
 * returned avatar into Global.user, saves the user to preferences and reloads the image.
 */
package com.ixlalor.tlkr_in.fragments

import android.graphics.Bitmap
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.hbb20.CountryCodePicker
import com.ixlalor.tlkr_in.R
import com.ixlalor.tlkr_in.activities.HomeActivity
import com.ixlalor.tlkr_in.apis.TLKRApi
import com.ixlalor.tlkr_in.globals.Global
import com.ixlalor.tlkr_in.models.ScreenTypes
import com.ixlalor.tlkr_in.models.loadAvatar
import com.ixlalor.tlkr_in.utils.PrefHelper

class FragProfile : ImagePickerFragment() {

    @BindView(R.id.ivAvatar)
    lateinit var ivAvatar: ImageView
    @BindView(R.id.tvName)
    lateinit var tvName: TextView
    @BindView(R.id.tvPhone)
    lateinit var tvPhone: TextView
    @BindView(R.id.ccPicker)
    lateinit var ccPicker: CountryCodePicker

    private var rootView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView != null) {
            ButterKnife.bind(this, rootView!!);
            return rootView;
        }
        rootView = inflater.inflate(R.layout.frag_profile, container, false);
        ButterKnife.bind(this, rootView!!);
        initControls()
        return rootView;
    }

    private fun initControls() {
        setScreenType(ScreenTypes.PROFILE)
        // With no user in Global, the views keep whatever the layout gives them.
        Global.user?.let {
            ivAvatar.loadAvatar(it)
            tvName.text = it.fullName
            tvPhone.text = it.phone ?: ""
            ccPicker.setCountryForNameCode(it.country_code)
        }
        // The font and colour are applied 100 ms later, posted to the picker's view, instead of
        // straight away, and skipped if the fragment has left its activity by then.
        ccPicker.postDelayed({
            val activity = activity ?: return@postDelayed
            val typeface = Typeface.createFromAsset(activity.assets, "fonts/SFUIText-Regular.ttf")
            Global.overrideCPFonts(activity, ccPicker, typeface)
            // The text colour is copied from tvPhone so the picker matches the phone number next
            // to it.
            ccPicker.contentColor = tvPhone.currentTextColor
        }, 100)
    }

    override fun onImageSelected(uri: Uri, bitmap: Bitmap) {
        showProgressDialog()
        // The progress dialog is hidden before either outcome is handled, so it closes on both
        // success and failure.
        TLKRApi.updateUserAvatar(uri) { user, error ->
            hideProgressDialog()
            if (user != null) {
                // Only the avatar is taken from the response, and the rest of Global.user stays as
                // it was.
                Global.user?.avatar = user.avatar
                PrefHelper.saveUserInfo(this@FragProfile.activity!!, Global.user) //Save new avartar url
                ivAvatar.loadAvatar(Global.user)
            } else {
                showErrorMessage(error)
            }
        }
    }

    /**
     * Logout is passed on only when the host is a HomeActivity; under any other activity the tap
     * does nothing.
     */
    @OnClick(R.id.btLogout)
    fun onLogout() {
        (activity as? HomeActivity)?.logOut()
    }

    @OnClick(R.id.ivAvatar)
    fun onSelectAvatar() {
        selectPhoto()
    }

    @OnClick(R.id.ivBack)
    fun onBack() {
        popFragment()
    }
}
