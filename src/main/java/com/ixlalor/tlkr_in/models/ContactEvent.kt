/*
 * Enumerates two events a contact item can raise: a click and favorite.
 */
package com.ixlalor.tlkr_in.models

enum class ContactEvent {
    ITEM_CLICKED,
    FAVORITE
}
