/*
 * Data class combining a user's name, phone and avatar with message fields.
 */
package com.ixlalor.tlkr_in.models

data class ChatRoom(
    var user_id: Int?,
    var first_name: String?,
    var last_name: String?,
    var phone: String?,
    var text: String?,
    var date: String?,
    var readed: Boolean?,
    var type: Int?,
    var avatar: String?
) {
    /**
     * Null names become empty strings, so two null names yield a single space.
     */
    val fullName: String
        get() = (first_name ?: "") + " " + (last_name ?: "")
}
