package com.ixlalor.tlkr_in.models

import android.net.Uri

/**
 * A TLKR user as the server sends it; avatarUri is the device contact's photo, avatar the path of
 * the uploaded one under the media path. favorite and title are set by the contact list.
 */
data class User(
    var id: Int?,
    var phone: String?,
    var country_code: String?,
    var first_name: String?,
    var last_name: String?,
    var address: String?,
    var imei: String?,
    var token: String?,
    var active_number: PhoneNumber?,
    var createdAt: String?,
    var updatedAt: String?,
    var avatarUri: Uri?,
    var avatar: String?
) {
    var favorite = false
    var title = false

    val fullName: String
        get() = (first_name ?: "") + " " + (last_name ?: "")

    constructor(id: Int?) : this(id, null, null, null)

    constructor(id: Int?, first_name: String?, last_name: String?, phone: String?) :
            this(id, phone, null, first_name, last_name, null, null, null, null, null, null, null, null)
}
