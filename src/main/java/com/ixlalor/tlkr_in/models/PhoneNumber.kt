package com.ixlalor.tlkr_in.models

import android.net.Uri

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
