/*
 * Data class of nullable fields: a user id, a seconds count and timestamps.
 */
package com.ixlalor.tlkr_in.models

data class FreeCall(
    var createdAt: String?,
    var id: Int?,
    var seconds: Int?,
    var updatedAt: String?,
    var user_id: Int?
)
