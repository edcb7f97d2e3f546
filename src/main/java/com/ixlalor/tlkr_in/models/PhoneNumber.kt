package com.ixlalor.tlkr_in.models

import android.net.Uri
import android.os.Bundle

/**
 * All fields nullable; a number may lack a country code or avatar.
 */
data class PhoneNumber(
    var phone_number: String?,
    var country_code: String?,
    var avatar: Uri?
) {
    var mainNumber = false
}

/** The number and country code as fragment arguments, which the system keeps for a fragment it recreates. */
fun PhoneNumber.toArguments() = Bundle().apply {
    putString("phone_number", phone_number)
    putString("country_code", country_code)
}

/** The number that toArguments() stored. */
fun Bundle.readPhoneNumber() = PhoneNumber(getString("phone_number"), getString("country_code"), null)
