/*
 * Carries one error message, which may be null or reassigned.
 */
package com.ixlalor.tlkr_in.apis

data class ErrorResponse(var error: String?)
