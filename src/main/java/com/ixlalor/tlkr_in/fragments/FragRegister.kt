/*
 * Runs the sign-up screen for a phone number handed in through newInstance, collecting a first and
 * last name, an optional avatar and acceptance of the terms. Tapping sign-up first requires the
 * READ_PHONE_STATE permission, then reads the device id, checks the fields and calls
 * TLKRApi.register. On success the returned user and token go into Global and PrefHelper. An
 * avatar picked earlier is uploaded next, and then HomeActivity replaces the current activity. The
 * permission request code 1000 must match between showIMEIPermissionDialog and
 * onRequestPermissionsResult.
 */
package com.ixlalor.tlkr_in.fragments

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.ixlalor.tlkr_in.R
import com.ixlalor.tlkr_in.activities.HomeActivity
import com.ixlalor.tlkr_in.apis.TLKRApi
import com.ixlalor.tlkr_in.globals.Global
import com.ixlalor.tlkr_in.models.PhoneNumber
import com.ixlalor.tlkr_in.models.readPhoneNumber
import com.ixlalor.tlkr_in.models.toArguments
import com.ixlalor.tlkr_in.utils.PrefHelper

class FragRegister : ImagePickerFragment() {

    /**
     * Set either by newInstance or by onCreate from the arguments, and read by onSignUp, so it
     * must be set before a sign-up tap.
     */
    private lateinit var phoneNumber: PhoneNumber
    /**
     * Kept after the first inflate so that later onCreateView calls return the same view and keep
     * what the user typed, and initControls runs once.
     */
    private var rootView: View? = null

    @BindView(R.id.etFirstName) lateinit var etFirstName: EditText
    @BindView(R.id.etLastName) lateinit var etLastName: EditText
    @BindView(R.id.ivAvatar) lateinit var ivAvatar: ImageView
    @BindView(R.id.chkTerms) lateinit var chkTerms: CheckBox

    /**
     * Stays null until an image is picked, and null means onSignUp skips the avatar upload after
     * registering.
     */
    private var avatarUri: Uri? = null

    companion object {

        fun newInstance(phoneNumber: PhoneNumber): FragRegister {

            val frag = FragRegister()
            // The number also goes into the arguments, which the system keeps for a fragment it
            // re-creates without newInstance; onCreate reads it back from there.
            frag.phoneNumber = phoneNumber
            frag.arguments = phoneNumber.toArguments()
            return frag
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment built by newInstance already holds the number, so the arguments are read only
        // when the field is still unset, as after re-creation.
        if (!::phoneNumber.isInitialized) arguments?.let { phoneNumber = it.readPhoneNumber() }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        rootView?.let {
            // The views are bound again on reuse so the @BindView fields point at this fragment's
            // views.
            ButterKnife.bind(this, it)
            return rootView
        }

        val view = inflater.inflate(R.layout.frag_register, container, false)
        ButterKnife.bind(this, view)

        initControls()

        rootView = view
        return rootView
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        activity?.let { context ->

            if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED && requestCode == 1000) {

                AlertDialog.Builder(context)
                        .setTitle(R.string.app_name)
                        .setMessage("You device verified! Please input your information to proceed.")
                        .setCancelable(true)
                        .setPositiveButton("OK", null)
                        .show()
            }
        }
    }

    private fun initControls() {
    }

    override fun onImageSelected(uri: Uri, bitmap: Bitmap) {
        // The uri is kept for the upload after registering, and the bitmap is only shown.
        this.avatarUri = uri
        ivAvatar.setImageBitmap(bitmap)
    }

    internal fun startHomeActivity() {

        // Closes the progress dialog that onSignUp leaves open through a successful registration.
        hideProgressDialog()

        activity?.let { context ->
            context.startActivity(Intent(context, HomeActivity::class.java))
            // Finishing the activity keeps Back from returning to the sign-up screen.
            context.finish()
        }
    }

    private fun showIMEIPermissionDialog() {

        activity?.let {

            AlertDialog
                    .Builder(it)
                    .setTitle(R.string.app_name)
                    .setMessage("We need the permission to verify your device.")
                    .setPositiveButton("OK") { _, _ ->
                        requestPermissions(arrayOf(Manifest.permission.READ_PHONE_STATE), 1000)
                    }
                    .setNegativeButton("Cancel", null)
                    .show()
        }
    }

    @OnClick(R.id.ivAvatar)
    fun onSelectAvatar() {
        selectPhoto()
    }

    @OnClick(R.id.ivBack)
    fun onBack() {
        popFragment()
    }

    @OnClick(R.id.btSignUp)
    fun onSignUp() {

        activity?.let { context ->

            if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                showIMEIPermissionDialog()
                return
            }

            val telephoneService = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val deviceId = telephoneService.deviceId
            // A null or blank id stops sign-up before any field is checked.
            if (deviceId.isNullOrBlank()) {
                showErrorMessage("Deivce isn't available")
                return
            }

            // 1. check first name
            if (etFirstName.text.isEmpty()) {
                showErrorMessage("Please, input your first name")
                return
            }

            // 2. check last name
            if (etLastName.text.isEmpty()) {
                showErrorMessage("Please, input your last name")
                return
            }

            // 3. check the terms are accepted
            if (!chkTerms.isChecked) {
                showErrorMessage("Please, accept the terms")
                return
            }

            // 4. register now
            showProgressDialog()
            // The progress dialog stays open until a result arrives, and on success it is closed
            // only by startHomeActivity.
            TLKRApi.register(phoneNumber, etFirstName.text.toString(), etLastName.text.toString(), deviceId) { user, errorMessage ->

                if (user == null) {
                    hideProgressDialog()
                    showErrorMessage(errorMessage)
                    return@register
                }

                // Global is filled first so that the PrefHelper calls below save the same values.
                Global.token = user.token
                Global.user = user

                PrefHelper.saveToken(context, Global.token)
                PrefHelper.saveUserInfo(context, Global.user)

                if (avatarUri != null) {
                    // The upload runs only after registration succeeded, and its error message is
                    // dropped.
                    TLKRApi.updateUserAvatar(avatarUri!!) { updatedUser, _ ->

                        if (updatedUser != null) {
                            // Only the avatar field is copied from the returned user, and the user
                            // is then saved again. If the upload fails, Home still opens.
                            Global.user?.avatar = updatedUser.avatar
                            PrefHelper.saveUserInfo(context, Global.user)
                        }
                        startHomeActivity()
                    }
                } else {
                    startHomeActivity()
                }
            }
        }
    }

    @OnClick(R.id.tvContact)
    fun onContact() {
        // Exceptions are swallowed so a failure to start the chooser leaves the screen as it was.
        try {
            val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", Global.CONTACT_EMAIL, null))
            activity?.startActivity(Intent.createChooser(intent, "Contact Support"))
        } catch (e: Exception) {
        }
    }
}
