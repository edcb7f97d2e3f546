/*
 * Names the two call choices a menu offers, voice and video.
 */
package com.ixlalor.tlkr_in.models

enum  class MenuItems {
    VOICE_CALL,
    VIDEO_CALL
}
