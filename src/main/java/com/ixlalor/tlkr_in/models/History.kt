/*
 * Holds one call record: caller and callee ids, names and phones, type, duration, date, an avatar
 * and both User objects, all nullable.
 */
package com.ixlalor.tlkr_in.models

import android.net.Uri

data class History (
    var id: Int?,
    var caller_id: Int?,
    var callee_id: Int?,
    var callee_name: String?,
    var callee_phone: String?,
    var type: Int?,
    var duration: Int?,
    var date: String?,
    var caller_name: String?,
    var caller_phone: String?,
    var avatar: Uri?,
    var caller: User?,
    var callee: User?
)
