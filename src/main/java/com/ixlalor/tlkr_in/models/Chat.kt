/*
 * Data class of nullable fields for one message between a sender and a receiver.
 */
package com.ixlalor.tlkr_in.models

data class Chat(
    var id: Int?,
    var sender_id: Int?,
    var receiver_id: Int?,
    var text: String?,
    var date: String?,
    var readed: Boolean?,
    var type: Int?
)
