/*
 * Enumerates three events a chat item can raise: click, download and open.
 */
package com.ixlalor.tlkr_in.models

enum class ChatEvent {
    ITEM_CLICKED,
    DOWNLOAD,
    OPEN
}
