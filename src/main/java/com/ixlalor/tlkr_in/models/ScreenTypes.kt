/*
 * Lists the four screens: main, contacts, chat and profile.
 */
package com.ixlalor.tlkr_in.models

enum class ScreenTypes {
    MAIN,
    CONTACTS,
    CHAT,
    PROFILE
}
