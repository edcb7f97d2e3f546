/*
 * Declares the app's REST calls for Retrofit to implement: each method binds one ServiceConfigs
 * route and returns an RxJava Observable of the parsed reply. Requests carry a hand-built Gson
 * JsonObject, a model such as PhoneNumber, or multipart parts for uploads. Retrofit Observables
 * are cold, so no request is sent until a caller subscribes.
 */
package com.ixlalor.tlkr_in.apis

import com.google.gson.JsonObject
import com.ixlalor.tlkr_in.models.Chat
import com.ixlalor.tlkr_in.models.ChatRoom
import com.ixlalor.tlkr_in.models.FreeCall
import com.ixlalor.tlkr_in.models.History
import com.ixlalor.tlkr_in.models.PhoneNumber
import com.ixlalor.tlkr_in.models.TalkTime
import com.ixlalor.tlkr_in.models.User

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface TLKRService {
    /**
     * JsonObject bodies get no compile-time check, so callers must match the server's field names
     * themselves.
     */
    @POST(ServiceConfigs.API_REGISTER)
    fun register(@Body params: JsonObject): Observable<User>

    @POST(ServiceConfigs.API_FORMAT_NUMBER)
    fun formatPhoneNumber(@Body phoneNumber: PhoneNumber): Observable<PhoneNumber>

    @POST(ServiceConfigs.API_VERIFY)
    fun verifyPhoneNumber(@Body phoneNumber: PhoneNumber): Observable<PhoneNumber>

    @POST(ServiceConfigs.API_VERIFY_CODE)
    fun verifySmsCode(@Body params: JsonObject): Observable<User>

    @POST(ServiceConfigs.API_VERIFY_SCRATCHCODE)
    fun verifyScratchCode(@Body params: JsonObject): Observable<TalkTime>

    @POST(ServiceConfigs.API_REGISTER_PUSH_TOKEN)
    fun registerPushToken(@Body params: JsonObject): Observable<User>

    @GET(ServiceConfigs.API_CHATS)
    fun getChatRooms(): Observable<MutableList<ChatRoom>>

    /**
     * userId fills {id}; with 12 the request goes to v1/api/chats/12/history.
     */
    @GET(ServiceConfigs.API_CHAT_HISTORY)
    fun getChatHistory(@Path("id") userId: Int): Observable<MutableList<Chat>>

    @POST(ServiceConfigs.API_SEND_MESSAGE)
    fun sendChatMessage(@Body params: JsonObject): Observable<Chat>

    @POST(ServiceConfigs.API_MARK_CHATS_AS_READ)
    fun markChatsAsRead(@Body params: JsonObject): Observable<Chat>

    /**
     * receiver_id travels as its own form part beside the file part, whose name and filename the
     * caller sets when building MultipartBody.Part.
     */
    @Multipart
    @POST(ServiceConfigs.API_SEND_IMAGE)
    fun sendChatImage(
        @Part("receiver_id") receiverId: Int,
        @Part image: MultipartBody.Part
    ): Observable<Chat>

    @Multipart
    @POST(ServiceConfigs.API_SEND_FILE)
    fun sendChatFile(
            @Part("receiver_id") receiverId: Int,
            @Part file: MultipartBody.Part
    ): Observable<Chat>


    @GET(ServiceConfigs.API_USER_PROFILE)
    fun getUserProfile(): Observable<User>

    /**
     * Here the id is a String; Retrofit URL-encodes it by default, so a '/' stays within one path
     * segment.
     */
    @GET(ServiceConfigs.API_USER_DETAIL)
    fun getUserDetail(@Path("id") userId: String): Observable<User>

    /**
     * A POST that returns users: the lookup data travels in the JsonObject body.
     */
    @POST(ServiceConfigs.API_USER_CONTACTS)
    fun getUserContacts(@Body params: JsonObject): Observable<MutableList<User>>

    @Multipart
    @POST(ServiceConfigs.API_USER_AVATAR)
    fun updateUserAvatar(@Part image: MultipartBody.Part): Observable<User>

    @GET(ServiceConfigs.API_USER_TALKTIME)
    fun getUserTalkTime():Observable<TalkTime>

    @GET(ServiceConfigs.API_USER_FREECALL)
    fun getUserFreeCall():Observable<FreeCall?>

    @GET(ServiceConfigs.API_CALL_HISTORY)
    fun getCallHistory():Observable<MutableList<History>>

    @GET(ServiceConfigs.API_CALL_DURATION)
    fun getDurationOfCalls():Observable<History>

    @POST(ServiceConfigs.API_START_CALL)
    fun startCall(@Body params: JsonObject): Observable<History>

    /**
     * Combines a path id and a JSON body; with callId 5 it posts to v1/api/calls/5/duration.
     */
    @POST(ServiceConfigs.API_END_CALL)
    fun endCall(@Path("id") callId: Int, @Body params: JsonObject): Observable<History>

    @POST(ServiceConfigs.API_ADD_FAVORITE)
    fun addFavorite(@Body params: JsonObject): Observable<PhoneNumber>

    @POST(ServiceConfigs.API_REMOVE_FAVORITE)
    fun removeFavorite(@Body params: JsonObject): Observable<PhoneNumber>

    /**
     * Favorites arrive as plain strings, while add and remove reply with a PhoneNumber.
     */
    @GET(ServiceConfigs.API_FAVORITES)
    fun getFavorites(): Observable<MutableList<String>>

}
