/*
 * Collects network settings in one singleton: the server and media roots, two fixed error texts,
 * the authorization header name, and endpoint routes built by joining the shared prefix to each
 * path. The routes are const because TLKRService uses them inside Retrofit annotations, which
 * accept only compile-time constants.
 */
package com.ixlalor.tlkr_in.apis

object ServiceConfigs {
    const val SERVER_ADDRESS = "https://203.0.113.10:3001"

    /**
     * No leading slash, so Retrofit resolves routes relative to the base URL and keeps any path
     * the base URL already has.
     */
    const val API_ENDPOINT = "v1/api/"

    const val SERVER_MEDIA_PATH = "https://203.0.113.10/tlkr_in/"

    /** The server the app talks to, and where its media live; a run against another server sets both first. */
    @JvmField var serverAddress = SERVER_ADDRESS
    @JvmField var mediaPath = SERVER_MEDIA_PATH
    const val MSG_NETWORK_ERROR = "Network Error"
    const val MSG_SERVER_ERROR = "Unknown Response From Server"

    /**
     * Only the header name is kept here; no value is stored.
     */
    const val AUTH_HEADER = "Authorization"

    const val API_REGISTER  = API_ENDPOINT + "register"

    const val API_VERIFY = API_ENDPOINT + "verify"
    const val API_VERIFY_CODE = API_ENDPOINT + "verify/code"
    const val API_VERIFY_SCRATCHCODE  = API_ENDPOINT + "verify/scratchcode"
    const val API_REGISTER_PUSH_TOKEN = API_ENDPOINT + "register/token"
    const val API_FORMAT_NUMBER = API_ENDPOINT + "formatnumber"

    const val API_CHATS = API_ENDPOINT + "chats"
    const val API_SEND_MESSAGE = API_ENDPOINT + "chats/send"
    const val API_SEND_IMAGE = API_ENDPOINT + "chats/send/image"
    const val API_SEND_FILE = API_ENDPOINT + "chats/send/file"

    const val API_CHAT_HISTORY  = API_ENDPOINT + "chats/{id}/history"
    const val API_MARK_CHATS_AS_READ = API_ENDPOINT + "chats/read"

    const val API_USERS = API_ENDPOINT + "users"
    const val API_USER_PROFILE = API_ENDPOINT + "users/profile"
    const val API_USER_DETAIL = API_ENDPOINT + "users/{id}"

    const val API_USER_CONTACTS = API_ENDPOINT + "users/contacts"
    const val API_USER_TALKTIME = API_ENDPOINT + "users/talktime"
    const val API_USER_FREECALL = API_ENDPOINT + "users/freecall"

    const val API_USER_AVATAR = API_ENDPOINT + "users/avatar"

    const val API_START_CALL = API_ENDPOINT + "calls/start"
    const val API_END_CALL = API_ENDPOINT + "calls/{id}/duration"
    const val API_CALLS = API_ENDPOINT + "calls"
    const val API_CALL_HISTORY = API_ENDPOINT + "calls/history"
    const val API_CALL_DURATION = API_ENDPOINT + "calls/duration"

    const val API_ADD_FAVORITE = API_ENDPOINT + "favorites/add"
    const val API_REMOVE_FAVORITE = API_ENDPOINT + "favorites/remove"
    const val API_FAVORITES = API_ENDPOINT + "favorites"
}
