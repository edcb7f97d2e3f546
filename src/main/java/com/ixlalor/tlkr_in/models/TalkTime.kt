/*
 * Holds one user's talk time: seconds, country, active flag, and timestamps kept as strings.
 */
package com.ixlalor.tlkr_in.models

data class TalkTime (
    var active: Boolean?,
    var country: String?,
    var createdAt: String?,
    var expired: String?,
    var id: Int?,
    var seconds: Int?,
    var updatedAt: String?,
    var user_id: Int?
)
