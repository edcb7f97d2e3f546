/*
 * Ties a call id and a history id to a User, each nullable.
 */
package com.ixlalor.tlkr_in.models

data class TLKRCall (
    var callId: String?,
    var historyId: Int?,
    var user: User?
){
   /**
    * Builds a TLKRCall whose three fields all start null.
    */
   constructor(): this(null, null, null)
}
