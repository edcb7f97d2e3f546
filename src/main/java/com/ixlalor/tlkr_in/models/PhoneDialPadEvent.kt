/*
 * Two dial pad events: the entered value changed, or a call was requested.
 */
package com.ixlalor.tlkr_in.models

enum class PhoneDialPadEvent {
    VALUE_CHANGED,
    CALL
}
