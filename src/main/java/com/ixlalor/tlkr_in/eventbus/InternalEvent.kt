/*
 * Event posted on the EventBus: type holds one of the integer codes below, and data carries an
 * optional payload whose meaning depends on that code.
 */
package com.ixlalor.tlkr_in.eventbus

data class InternalEvent(var type: Int, var data: Any?) {

    companion object {

        /**
         * The messaging service posts TYPE_READ_MESSAGES with the user id as data and
         * TYPE_INCOMING_MSG with null data.
         */
        val TYPE_AUTH_EXPIRED = 0
        val TYPE_VOICE_CALL = 1
        val TYPE_VIDEO_CALL = 2
        val TYPE_INCOMING_MSG = 3
        val TYPE_READ_MESSAGES = 4
        val TYPE_FILE_DOWNLOADED = 5
        val TYPE_SMS_CODE = 6
        val TYPE_SHOW_DIAL = 7
        val TYPE_NO_TALKTIME = 8
        val TYPE_CALLBACK_SYNC_CONTACT_SUCCESS = 9
        val TYPE_CALLBACK_SYNC_CONTACT_FAILED = 10
        val TYPE_CALLBACK_GET_FAVORITES_SUCCESS = 11
        val TYPE_CALLBACK_GET_FAVORITES_FAILED = 12
        val TYPE_CALLBACK_GET_TALKTIME_SUCCESS = 13
        val TYPE_CALLBACK_GET_TALKTIME_FAILED = 14
    }
}
