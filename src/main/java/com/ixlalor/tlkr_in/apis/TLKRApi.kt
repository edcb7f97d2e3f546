/*
 * Wraps the app's Retrofit service so screens can make server calls either with a plain callback
 * or by listening on the EventBus. Each public method builds a JSON or multipart body and runs the
 * request on the io scheduler. It then delivers callback(result, null) or callback(null, message)
 * on the main thread; the message comes from getErrorMessage for HTTP failures and is
 * MSG_NETWORK_ERROR otherwise. getUserContacts, getFavorites and getUserTalkTime take no callback
 * and post InternalEvent success or failure events instead. The lazily built service attaches the
 * token from Global to every request, and the sign-in style calls write the returned User back
 * into Global.
 */
package com.ixlalor.tlkr_in.apis

import android.net.Uri

import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixlalor.tlkr_in.customs.UriDeserializer
import com.ixlalor.tlkr_in.customs.UriSerializer
import com.ixlalor.tlkr_in.eventbus.InternalEvent
import com.ixlalor.tlkr_in.globals.Global
import com.ixlalor.tlkr_in.models.Chat
import com.ixlalor.tlkr_in.models.ChatRoom
import com.ixlalor.tlkr_in.models.History
import com.ixlalor.tlkr_in.models.PhoneNumber
import com.ixlalor.tlkr_in.models.TalkTime
import com.ixlalor.tlkr_in.models.User

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.Date

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.asRequestBody

import org.greenrobot.eventbus.EventBus

import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Holds no state apart from the lazy service and gson; every public method returns Unit and
 * reports only through its callback or the EventBus.
 */
object TLKRApi {

    /**
     * Built on first access, not when the object loads; Kotlin's default lazy is synchronized, so
     * concurrent first calls still create a single service.
     */
    private val service: TLKRService by lazy {createService()}

    /** The app's JSON, for the server and the saved session alike: Uri fields travel as strings. */
    val gson: Gson = GsonBuilder()
        .registerTypeAdapter(Uri::class.java, UriSerializer())
        .registerTypeAdapter(Uri::class.java, UriDeserializer())
        .create()

    /**
     * Every request carries the stored token in the AUTH_HEADER.
     */
    private fun createService(): TLKRService {
        // The interceptor calls getAuthToken on each request rather than capturing it once, so a
        // token saved to Global after sign-in is sent on the next call without rebuilding the
        // client. With no stored token the header is still sent, with an empty value.
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().header(ServiceConfigs.AUTH_HEADER, getAuthToken()).build())
        }.build()
        // The converter uses the shared gson, so Uri fields in request and response models go
        // through UriSerializer and UriDeserializer; the RxJava2 adapter is what lets the service
        // methods return Observables.
        return Retrofit.Builder()
            .baseUrl(ServiceConfigs.serverAddress)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(TLKRService::class.java)
    }

    /**
     * Turns a Retrofit HTTP error into a user-facing message and posts a global event for 401 and
     * 402 as a side effect. Traces: a 401 with body {"error":"Expired"} posts TYPE_AUTH_EXPIRED
     * and returns "Expired"; a 500 whose body lacks error returns MSG_SERVER_ERROR; a response
     * with no error body, or no response at all, returns MSG_NETWORK_ERROR.
     */
    private fun getErrorMessage(e: HttpException) : String {
        val response = e.response()
        
        if(response != null){
            if(401 == response.code()){
                // Posted before the message is computed and returned, from whichever thread called
                // this; the retry handlers call it too, so an expired session is reported there as
                // well.
                EventBus.getDefault().post(InternalEvent(InternalEvent.TYPE_AUTH_EXPIRED, null))
            } else if(402 == response.code()){
                EventBus.getDefault().post(InternalEvent(InternalEvent.TYPE_NO_TALKTIME, null))
            }

            val errorBody = response.errorBody()
            if(errorBody != null){
                try {
                    // A fresh Gson is used here instead of the shared gson; errorBody.string()
                    // consumes the body, so it can only be read once.
                    val errorObject = Gson().fromJson(errorBody.string(), ErrorResponse::class.java)
                    // A parsed body without an error field still yields the generic server
                    // message.
                    return errorObject.error ?: ServiceConfigs.MSG_SERVER_ERROR
                } catch (e:Exception){
                    // Parse failures, such as a non-JSON error page, are only logged; control
                    // falls through to the generic server message below.
                    e.printStackTrace()
                }

                return ServiceConfigs.MSG_SERVER_ERROR
            }
        }

        // Reached when there is no response or the response has no error body.
        return ServiceConfigs.MSG_NETWORK_ERROR
    }

    /** TOKEN */
    fun getAuthToken() : String {
         // Never returns null: with no stored token it returns an empty string, which the
         // interceptor still sends.
         return Global.getToken() ?: ""
    }

    /**
     * Verify phone number
     **/
    fun verifyPhoneNumber(phone: PhoneNumber, callback: (result: PhoneNumber?, error: String?) -> Unit){
        // observeOn puts both consumers on the main thread; subscribeOn moves the request to the
        // io scheduler whatever its position in the chain. The Disposable is discarded, so nothing
        // here cancels the request and the callback fires whenever the response arrives.
        service.verifyPhoneNumber(phone).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(verifyPhoneNumberOnNext(callback),verifyPhoneNumberOnError(callback))
    }

    /**
     * Retrofit's Observable emits one item per response, so the callback receives the server's
     * PhoneNumber once, with a null error.
     */
    private fun verifyPhoneNumberOnNext(callback: (result: PhoneNumber?, error: String?) -> Unit): Consumer<PhoneNumber> {
        return Consumer {
            callback(it, null)
        }
    }

    /**
     * Only HttpException carries a status and body; timeouts, offline errors and JSON conversion
     * failures all map to MSG_NETWORK_ERROR.
     */
    private fun verifyPhoneNumberOnError(callback: (result: PhoneNumber?, error: String?) -> Unit): Consumer<Throwable> {
        return Consumer{
            when (it) {
                is HttpException -> callback(null, getErrorMessage(it))
                else -> callback(null, ServiceConfigs.MSG_NETWORK_ERROR)
            }
        }
    }


    /**
     * Verify SMS/OTP code
     **/
    fun verifySmsCode(phone: PhoneNumber, code:String, imei: String, callback: (result: User?, error: String?) -> Unit){
        // Sends the number and country code with the entered code and the device identifier; the
        // PhoneNumber object itself is not serialized.
        val json = JsonObject().apply {
            addProperty("phone_number", phone.phone_number)
            addProperty("country_code", phone.country_code)
            addProperty("code", code)
            addProperty("imei", imei)
        }
        service.verifySmsCode(json).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(verifySmsCodeOnNext(callback), verifySmsCodeOnError(callback))
    }

    /**
     * Order matters: the user is flagged and stored in Global before the callback, so code in the
     * callback that reads Global sees the new user.
     */
    private fun verifySmsCodeOnNext(callback: (result: User?, error: String?) -> Unit): Consumer<User> {
        return Consumer {
            // The number used to sign in is marked as the main one on the client; a user without
            // active_number is stored unchanged.
            it.active_number?.mainNumber = true
            Global.setUser(it)
            callback(it, null)
        }
    }

    /**
     * Same mapping as the other error consumers; a 401 here also posts TYPE_AUTH_EXPIRED through
     * getErrorMessage.
     */
    private fun verifySmsCodeOnError(callback: (result: User?, error: String?) -> Unit): Consumer<Throwable>? {
        return Consumer{
            when (it) {
                is HttpException -> callback(null, getErrorMessage(it))
                else -> callback(null, ServiceConfigs.MSG_NETWORK_ERROR)
            }
        }
    }


    /**
     * Register new user if not existing
     **/
    fun register(phone: PhoneNumber, fname: String, lname:String, imei: String, callback: (result: User?, error: String?) -> Unit){
        // Address is always sent as an empty string; the names are passed through unchanged, empty
        // values included.
        val json = JsonObject().apply {
            addProperty("phone_number", phone.phone_number)
            addProperty("country_code", phone.country_code)
            addProperty("first_name", fname)
            addProperty("last_name", lname)
            addProperty("address", "")
            addProperty("imei", imei)
        }
        service.register(json).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(registerOnNext(callback), registerOnError(callback))
    }

    private fun registerOnError(callback: (result: User?, error: String?) -> Unit): Consumer<Throwable>? {
        return Consumer{
            when (it) {
                is HttpException -> callback(null, getErrorMessage(it))
                else -> callback(null, ServiceConfigs.MSG_NETWORK_ERROR)
            }
        }
    }

    /**
     * Same steps as verifySmsCodeOnNext: a newly registered user is treated as signed in at once,
     * stored in Global before the callback runs.
     */
    private fun registerOnNext(callback: (result: User?, error: String?) -> Unit): Consumer<User> {
        return Consumer {
            it.active_number?.mainNumber = true
            Global.setUser(it)
            callback(it, null)
        }
    }


    /**
     * Get rest of user profile
     **/
    fun getUserProfile(callback: (result: User?, error: String?) -> Unit){
        // Takes no arguments; which profile comes back depends only on the auth header, so it
        // relies on a stored token.
        service.getUserProfile().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(getUserProfileOnNext(callback), getUserProfileOnError(callback))
    }

    private fun getUserProfileOnError(callback: (result: User?, error: String?) -> Unit): Consumer<Throwable>? {
        return Consumer{
            when (it) {
                is HttpException -> callback(null, getErrorMessage(it))
                else -> callback(null, ServiceConfigs.MSG_NETWORK_ERROR)
            }
        }
    }

    /**
     * A refreshed profile replaces the one in Global, again flagging active_number as the main
     * number.
     */
    private fun getUserProfileOnNext(callback: (result: User?, error: String?) -> Unit): Consumer<User> {
        return Consumer {
            it.active_number?.mainNumber = true
            Global.setUser(it)
            callback(it, null)
        }
    }


    /**
     * Get list of contacts who has TLKRusers id
     **/
    fun getUserContacts(numbers: List<PhoneNumber>) {
        // Only phone_number strings are sent, not country codes; two PhoneNumbers give
        // {"contacts":[first number, second number]}, and an empty list still sends a request with
        // an empty array.
        val jsonArray = JsonArray()
        for(phone in numbers ){
            jsonArray.add(phone.phone_number)
        }

        val json = JsonObject()
        json.add("contacts", jsonArray)

        // Results go out on the EventBus, not to a callback: success posts
        // TYPE_CALLBACK_SYNC_CONTACT_SUCCESS with the List<User>, and failure posts
        // TYPE_CALLBACK_SYNC_CONTACT_FAILED with the message.
        service.getUserContacts(json)
                .retryWhen(getUserContactsRetry())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(getUserContactsOnNext(), getUserContactsOnError())
    }

    /**
     * retryWhen sits before observeOn, so this handler runs on the io thread where the error
     * surfaced, and the failure event is posted from there, not from the main thread.
     */
    private fun getUserContactsRetry(): Function<Observable<Throwable>, Observable<Throwable>>? {
        return Function {  errors -> errors.flatMap {throwable ->
            val errorMessage = when(throwable) {
                is HttpException -> getErrorMessage(throwable)
                else -> ServiceConfigs.MSG_NETWORK_ERROR
            }
            EventBus.getDefault().post(InternalEvent(InternalEvent.TYPE_CALLBACK_SYNC_CONTACT_FAILED, errorMessage))
            // Because this returns an error Observable, the stream terminates and the failure
            // reaches getUserContactsOnError.
            return@flatMap Observable.error<Throwable>(throwable)
        }
    }}

    /**
     * Empty because the retry handler has already posted the failure; an error consumer must still
     * be passed so the error does not go to RxJava's global error handler.
     */
    private fun getUserContactsOnError(): Consumer<Throwable>? {
        return Consumer{}
    }

    /**
     * Runs on the main thread; subscribers receive the list of matched users as the event payload.
     */
    private fun getUserContactsOnNext(): Consumer<List<User>> {
        return Consumer {
            EventBus.getDefault().post(InternalEvent(InternalEvent.TYPE_CALLBACK_SYNC_CONTACT_SUCCESS, it))
        }
    }


    /**
     * Get single user
     **/
    fun getUserDetail(userId: String, callback: (result: User?, error: String?) -> Unit){
        service.getUserDetail(userId).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(getUserDetailOnNext(callback), getUserDetailOnError(callback))
    }

    private fun getUserDetailOnError(callback: (result: User?, error: String?) -> Unit): Consumer<Throwable>? {
        return Consumer{
            when (it) {
                is HttpException -> callback(null, getErrorMessage(it))
                else -> callback(null, ServiceConfigs.MSG_NETWORK_ERROR)
            }
        }
    }

    /**
     * Unlike the sign-in calls, the fetched User goes to the callback only and Global is left
     * untouched.
     */
    private fun getUserDetailOnNext(callback: (result: User?, error: String?) -> Unit): Consumer<User> {
        return Consumer {
            callback(it, null)
        }
    }


    /**
     * Format phone number
     **/
    fun formatPhoneNumber(phoneNumber: PhoneNumber, callback: (result: PhoneNumber?, error: String?) -> Unit){
        // The inline lambdas do the same job as the named Consumer factories elsewhere: the result
        // with a null error, or null with a mapped message.
        service.formatPhoneNumber(phoneNumber).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(
            {
                callback(it, null)
            },{
                when (it) {
                    is HttpException -> callback(null, getErrorMessage(it))
                    else -> callback(null, ServiceConfigs.MSG_NETWORK_ERROR)
                }
            })
    }

    /**
     * Start call
     **/
    fun startCall(calleeId: Int?, calleeName: String?, calleePhone: String?, type: Int, callback: (result: History?, error: String?) -> Unit){

        // calleeId, calleeName and calleePhone may each be null, so a call can be started for a
        // number without a user id; type is forwarded as given.
        val json = JsonObject().apply {
            addProperty("callee_id", calleeId)
            addProperty("callee_name", calleeName)
            addProperty("callee_phone", calleePhone)
            addProperty("type", type)
        }

        service.startCall(json).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(startCallOnNext(callback), startCallOnError(callback))
    }

    private fun startCallOnError(callback: (result: History?, error: String?) -> Unit): Consumer<Throwable>? {
        return Consumer{
            when (it) {
                is HttpException -> callback(null, getErrorMessage(it))
                else -> callback(null, ServiceConfigs.MSG_NETWORK_ERROR)
            }
        }
    }

    private fun startCallOnNext(callback: (result: History?, error: String?) -> Unit): Consumer<History> {
        return Consumer {
            callback(it, null)
        }
    }


    /**
     * End call
     **/
    fun endCall(callId: Int, duration: Int, callback: (result: History?, error: String?) -> Unit){
        // Only the duration goes in the body; callId is given to the service separately, and
        // duration is sent in whatever unit the caller measured.
        val json = JsonObject().apply {
            addProperty("duration", duration)
        }

        service.endCall(callId, json).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(
            {
                callback(it, null)
            },{
                when (it) {
                    is HttpException -> callback(null, getErrorMessage(it))
                    else -> callback(null, ServiceConfigs.MSG_NETWORK_ERROR)
                }
            })
    }


    /**
     * Retrieve a record of a call history
     **/
    fun getCallHistory(callback: (result: List<History>?, error: String?) -> Unit){
        // An empty history arrives as an empty list with a null error, not as an error.
        service.getCallHistory().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(
            {
                callback(it, null)
            },{
                when (it) {
                    is HttpException -> callback(null, getErrorMessage(it))
                    else -> callback(null, ServiceConfigs.MSG_NETWORK_ERROR)
                }
            })
    }


    /**
     * Get duration of calls
     **/
    fun getDurationOfCalls(callback: (result: History?, error: String?) -> Unit){
        service.getDurationOfCalls().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(getDurationOfCallsOnNext(callback), getDurationOfCallsOnError(callback))
    }

    private fun getDurationOfCallsOnError(callback: (result: History?, error: String?) -> Unit): Consumer<Throwable>? {
        return Consumer{
            when (it) {
                is HttpException -> callback(null, getErrorMessage(it))
                else -> callback(null, ServiceConfigs.MSG_NETWORK_ERROR)
            }
        }
    }

    private fun getDurationOfCallsOnNext(callback: (result: History?, error: String?) -> Unit): Consumer<History> {
        return Consumer {
            callback(it, null)
        }
    }


    /**
     * Send message in chat room
     **/
    fun sendChatMessage(receiverId: Int, text: String, callback: (result: Chat?, error: String?) -> Unit){
        // receiverId names the other user; the text is sent as given, empty strings included.
        val json = JsonObject().apply {
            addProperty("receiver_id", receiverId)
            addProperty("text", text)
        }
        service.sendChatMessage(json).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(sendChatMessageOnNext(callback), sendChatMessageOnError(callback))
    }

    private fun sendChatMessageOnError(callback: (result: Chat?, error: String?) -> Unit): Consumer<Throwable>? {
        return Consumer {
            when (it) {
                is HttpException -> callback(null, getErrorMessage(it))
                else -> callback(null, ServiceConfigs.MSG_NETWORK_ERROR)
            }
        }
    }

    private fun sendChatMessageOnNext(callback: (result: Chat?, error: String?) -> Unit): Consumer<Chat> {
        return Consumer {
            callback(it, null)
        }
    }

    /**
     * Get chat log of a user from user_id
     **/
    fun getChatHistory(userId: Int, callback: (result: List<Chat>?, error: String?) -> Unit) {
        // Success is handled inline while failure uses the named consumer; both run on the main
        // thread.
        service.getChatHistory(userId).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(
            {
                callback(it, null)
            },
            getChatHistoryOnError(callback))
    }

    private fun getChatHistoryOnError(callback: (result: List<Chat>?, error: String?) -> Unit): Consumer<Throwable>? {
        return Consumer {
            when (it) {
                is HttpException -> callback(null, getErrorMessage(it))
                else -> callback(null, ServiceConfigs.MSG_NETWORK_ERROR)
            }
        }
    }


    /**
     * Retrieve a list of inbox
     **/
    fun getChatRooms(callback: (result: List<ChatRoom>?, error: String?) -> Unit) {
        service.getChatRooms().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(getChatRoomsOnNext(callback), getChatRoomsOnError(callback))
    }

    private fun getChatRoomsOnError(callback: (result: List<ChatRoom>?, error: String?) -> Unit): Consumer<Throwable>? {
        return Consumer{
            when (it) {
                is HttpException -> callback(null, getErrorMessage(it))
                else -> callback(null, ServiceConfigs.MSG_NETWORK_ERROR)
            }
        }
    }

    private fun getChatRoomsOnNext(callback: (result: List<ChatRoom>?, error: String?) -> Unit): Consumer<List<ChatRoom>> {
        return Consumer {
            callback(it, null)
        }
    }


    /**
     * Mark chats were read from another user
     **/
    fun markChatsAsRead(senderId: Int, callback: (result: Chat?, error: String?) -> Unit) {
        // Only the sender's id is sent; the callback receives whatever Chat the server returns for
        // the update.
        val json = JsonObject().apply {
            addProperty("sender_id", senderId)
        }
        service.markChatsAsRead(json).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(markChatsAsReadOnNext(callback), markChatsAsReadOnError(callback))
    }

    private fun markChatsAsReadOnError(callback: (result: Chat?, error: String?) -> Unit): Consumer<Throwable>? {
        return Consumer{
            when (it) {
                is HttpException -> callback(null, getErrorMessage(it))
                else -> callback(null, ServiceConfigs.MSG_NETWORK_ERROR)
            }
        }
    }

    private fun markChatsAsReadOnNext(callback: (result: Chat?, error: String?) -> Unit): Consumer<Chat> {
        return Consumer {
            callback(it, null)
        }
    }


    /**
     * Register user's FirebaseInstanceId Token
     **/
    fun registerPushToken(callback: (result: User?, error: String?) -> Unit){
        // No instance or no token yet: nothing is registered and no callback is made
        val token = FirebaseInstanceId.getInstance()?.token ?: return
        // Set once the request has been subscribed.
        var successful = false
        // let only scopes the token as it; the null case has already returned above.
        token.let {
            val json = JsonObject().apply {
                addProperty("token", it)
                addProperty("platform", "android")
            }
            // The consumers below deliver the server's answer later; the flag is set as soon as
            // subscribe returns, before any response arrives.
            service
                .registerPushToken(json)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    registerPushTokenOnNext(callback),
                    registerPushTokenOnError(callback)
                )
                .let {
                    successful = true
                }
        }
        if(!successful) {
            callback(null, "Error occurred during registering device")
        }
    }

    private fun registerPushTokenOnError(callback: (result: User?, error: String?) -> Unit): Consumer<Throwable>? {
        return Consumer{
            when (it) {
                is HttpException -> callback(null, getErrorMessage(it))
                else -> callback(null, ServiceConfigs.MSG_NETWORK_ERROR)
            }
        }
    }

    /**
     * The returned User is passed on but not written to Global.
     */
    private fun registerPushTokenOnNext(callback: (result: User?, error: String?) -> Unit): Consumer<User> {
        return Consumer {
            callback(it, null)
        }
    }


    /**
     * Upload chat Image
     **/
    fun sendChatImage(receiverId: Int, image: Uri, callback: (result: Chat?, error: String?) -> Unit) {

        // The Uri's path is opened as a local file and always labelled image/png, whatever the
        // image's actual format.
        val requestFile = File(image.path).asRequestBody("image/png".toMediaTypeOrNull())
        // The part name is "image" and the uploaded filename is the current time in milliseconds
        // followed by .png.
        val body = MultipartBody.Part.createFormData("image", "${Date().time}.png", requestFile)

        // The file is read when the request body is written on the io thread, not here, so a
        // missing file surfaces as a non-HTTP error and maps to MSG_NETWORK_ERROR.
        service.sendChatImage(receiverId, body).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(sendChatImageOnNext(callback), sendChatImageOnError(callback))
    }

    private fun sendChatImageOnError(callback: (result: Chat?, error: String?) -> Unit): Consumer<Throwable>? {
        return Consumer {
            when (it) {
                is HttpException -> callback(null, getErrorMessage(it))
                else -> callback(null, ServiceConfigs.MSG_NETWORK_ERROR)
            }
        }
    }

    private fun sendChatImageOnNext(callback: (result: Chat?, error: String?) -> Unit): Consumer<Chat> {
        return Consumer {
            callback(it, null)
        }
    }


    /**
     * Upload chat file
     **/
    fun sendChatFile(receiverId: Int, uri: Uri, callback: (result: Chat?, error: String?) -> Unit) {
        // Unlike sendChatImage, the file keeps its own name and is sent with the wildcard media
        // type under the part name "file".
        val file = File(uri.path)
        val requestFile = file.asRequestBody("*/*".toMediaTypeOrNull())
        val body = MultipartBody.Part.createFormData("file", file.name, requestFile)

        service.sendChatFile(receiverId, body).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(sendChatFileOnNext(callback), sendChatFileOnError(callback))
    }

    private fun sendChatFileOnError(callback: (result: Chat?, error: String?) -> Unit): Consumer<Throwable>? {
        return Consumer {
            when (it) {
                is HttpException -> callback(null, getErrorMessage(it))
                else -> callback(null, ServiceConfigs.MSG_NETWORK_ERROR)
            }
        }
    }

    private fun sendChatFileOnNext(callback: (result: Chat?, error: String?) -> Unit): Consumer<Chat> {
        return Consumer {
            callback(it, null)
        }
    }


    /**
     * Update Avatar
     **/
    fun updateUserAvatar(image: Uri, callback: (result: User?, error: String?) -> Unit) {
        // Built the same way as in sendChatImage: PNG media type, part name "image" and a
        // timestamp filename.
        val requestFile = File(image.path).asRequestBody("image/png".toMediaTypeOrNull())
        val body = MultipartBody.Part.createFormData("image", "${Date().time}.png", requestFile)

        service.updateUserAvatar(body).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(updateUserAvatarOnNext(callback), updateUserAvatarOnError(callback))
    }

    private fun updateUserAvatarOnError(callback: (result: User?, error: String?) -> Unit): Consumer<Throwable>? {
        return Consumer{
            when (it) {
                is HttpException -> callback(null, getErrorMessage(it))
                else -> callback(null, ServiceConfigs.MSG_NETWORK_ERROR)
            }
        }
    }

    /**
     * The updated User goes to the callback only; Global is not updated here.
     */
    private fun updateUserAvatarOnNext(callback: (result: User?, error: String?) -> Unit): Consumer<User> {
        return Consumer {
            callback(it, null)
        }
    }


    /**
     * Get user's list of Favorite Numbers
     **/
    fun getFavorites() {
        // Event-based like getUserContacts: TYPE_CALLBACK_GET_FAVORITES_SUCCESS carries the
        // List<String> of numbers, and TYPE_CALLBACK_GET_FAVORITES_FAILED carries the message.
        service.getFavorites()
            .retryWhen(getFavoritesRetry())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(getFavoritesOnNext(), getFavoritesOnError())
    }

    /**
     * Re-emitting the error from flatMap ends retryWhen at once, so there is exactly one attempt;
     * the handler exists only to post the failure event.
     */
    private fun getFavoritesRetry(): Function<Observable<Throwable>, Observable<Throwable>>? {
        return Function {
            errors -> errors.flatMap {throwable ->
            val errorMessage = when(throwable) {
                is HttpException -> getErrorMessage(throwable)
                else -> ServiceConfigs.MSG_NETWORK_ERROR
            }
            EventBus.getDefault().post(InternalEvent(InternalEvent.TYPE_CALLBACK_GET_FAVORITES_FAILED, errorMessage))
            return@flatMap Observable.error<Throwable>(throwable)
            }
        }
    }

    /**
     * Empty because the retry handler has already posted the failure event.
     */
    private fun getFavoritesOnError(): Consumer<Throwable>? {
        return Consumer{}
    }

    private fun getFavoritesOnNext(): Consumer<List<String>> {
        return Consumer {
            EventBus.getDefault().post(InternalEvent(InternalEvent.TYPE_CALLBACK_GET_FAVORITES_SUCCESS, it))
        }
    }


    /**
     * Add new number as Favorite
     **/
    fun addFavorite(phone: String, callback: (result: String?, error: String?) -> Unit) {
        val json = JsonObject().apply { addProperty("phone_number", phone) }
        service.addFavorite(json).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(
            {
                // The server's PhoneNumber is reduced to its phone_number; a missing number still
                // counts as success with an empty string, so callers must check error, not result,
                // to detect failure.
                callback(it.phone_number ?: "", null)
            }, {
                when (it) {
                    is HttpException -> callback(null, getErrorMessage(it))
                    else -> callback(null, ServiceConfigs.MSG_NETWORK_ERROR)
                }
            })
    }


    /**
     * Remove number from Favorites
     **/
    fun removeFavorite(phone: String, callback: (result: String?, error: String?) -> Unit) {
        val json = JsonObject().apply { addProperty("phone_number", phone) }
        service.removeFavorite(json).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(removeFavoriteOnNext(callback), removeFavoriteOnError(callback))
    }

    private fun removeFavoriteOnError(callback: (result: String?, error: String?) -> Unit): Consumer<Throwable>? {
        return Consumer{
            when (it) {
                is HttpException -> callback(null, getErrorMessage(it))
                else -> callback(null, ServiceConfigs.MSG_NETWORK_ERROR)
            }
        }
    }

    private fun removeFavoriteOnNext(callback: (result: String?, error: String?) -> Unit): Consumer<PhoneNumber> {
        return Consumer {
            // The PhoneNumber body is ignored; success is always signalled with an empty string.
            callback("", null)
        }
    }

    /**
     * Verify scratch card and redeem talktime
     **/
    fun verifyScratchCode(code: String, callback: (result: TalkTime?, error: String?) -> Unit) {
        // The code is sent as typed; the server decides whether it is valid, and a rejection
        // reaches the callback as its error message.
        val json = JsonObject().apply {
            addProperty("code", code)
        }
        service.verifyScratchCode(json).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(verifyScratchCodeOnNext(callback), verifyScratchCodeOnError(callback))
    }

    private fun verifyScratchCodeOnError(callback: (result: TalkTime?, error: String?) -> Unit): Consumer<Throwable>? {
        return Consumer{
            when (it) {
                is HttpException -> callback(null, getErrorMessage(it))
                else -> callback(null, ServiceConfigs.MSG_NETWORK_ERROR)
            }
        }
    }

    /**
     * The TalkTime passed on is the server's response to the redemption; nothing is cached here.
     */
    private fun verifyScratchCodeOnNext(callback: (result: TalkTime?, error: String?) -> Unit): Consumer<TalkTime> {
        return Consumer {
            callback(it, null)
        }
    }


    /**
     * Get user talktime
     **/
    fun getUserTalkTime() {
        // Unlike verifyScratchCode, the balance is broadcast as TYPE_CALLBACK_GET_TALKTIME_SUCCESS
        // with the TalkTime payload, so any number of listeners receive it.
        service
            .getUserTalkTime()
            .retryWhen(getUserTalkTimeRetry())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                getUserTalkTimeOnNext(),
                getUserTalkTimeOnError()
            )
    }

    private fun getUserTalkTimeRetry(): Function<Observable<Throwable>, Observable<Throwable>>? {
        // Each error is posted and re-emitted, so the request is not repeated. Failures arrive as
        // TYPE_CALLBACK_GET_TALKTIME_FAILED.
        return Function {
                errors -> errors.flatMap {throwable ->
            val errorMessage = when(throwable) {
                is HttpException -> getErrorMessage(throwable)
                else -> ServiceConfigs.MSG_NETWORK_ERROR
            }
            EventBus.getDefault().post(InternalEvent(InternalEvent.TYPE_CALLBACK_GET_TALKTIME_FAILED, errorMessage))
            return@flatMap Observable.error<Throwable>(throwable)
        }
        }
    }

    /**
     * Empty because getUserTalkTimeRetry has already posted the failure event.
     */
    private fun getUserTalkTimeOnError(): Consumer<Throwable>? {
        return Consumer{}
    }

    private fun getUserTalkTimeOnNext(): Consumer<TalkTime> {
        return Consumer {
            EventBus.getDefault().post(InternalEvent(InternalEvent.TYPE_CALLBACK_GET_TALKTIME_SUCCESS, it))
        }
    }
}
