/*
 * Runs the app's main screen for a signed-in user and sends anyone without a stored user and token
 * to the splash screen. Device contacts are read on a background task, and the server is asked for
 * favorites and for which numbers belong to app users. Those results are merged into one sorted
 * list, which is published through Global.contacts. A bottom sheet shows one contact and starts
 * voice, video or phone-number calls; each call is registered with TLKRApi, dialed through the
 * Sinch service, and handed to a call activity as JSON. EventBus events, delivered only between
 * onStart and onStop, push server results into Global subjects and handle expired auth or missing
 * talk time.
 */
package com.ixlalor.tlkr_in.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.google.gson.GsonBuilder
import com.hbb20.CountryCodePicker
import com.ixlalor.tlkr_in.R
import com.ixlalor.tlkr_in.apis.TLKRApi
import com.ixlalor.tlkr_in.apis.ServiceConfigs
import com.ixlalor.tlkr_in.customs.UriSerializer
import com.ixlalor.tlkr_in.eventbus.InternalEvent
import com.ixlalor.tlkr_in.fragments.FragChat
import com.ixlalor.tlkr_in.fragments.FragMain
import com.ixlalor.tlkr_in.fragments.FragMessages
import com.ixlalor.tlkr_in.fragments.FragProfile
import com.ixlalor.tlkr_in.globals.Global
import com.ixlalor.tlkr_in.models.History
import com.ixlalor.tlkr_in.models.PhoneNumber
import com.ixlalor.tlkr_in.models.ScreenTypes
import com.ixlalor.tlkr_in.models.TLKRCall
import com.ixlalor.tlkr_in.models.TalkTime
import com.ixlalor.tlkr_in.models.User
import com.ixlalor.tlkr_in.models.loadAvatar
import com.ixlalor.tlkr_in.services.SinchService
import com.ixlalor.tlkr_in.utils.PrefHelper
import com.sinch.android.rtc.SinchError

import io.reactivex.disposables.Disposable

import java.io.BufferedInputStream
import java.io.FileOutputStream

import okhttp3.OkHttpClient
import okhttp3.Request

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeActivity: BaseActivity(), SinchService.StartFailedListener {
    /**
     * Contact last shown in the bottom sheet; the click handlers read it after the sheet starts
     * hiding, and it stays set after the sheet closes.
     */
    private var curUser: User? = null

    @BindView(R.id.lytCall)
    lateinit var lytCall: View
    @BindView(R.id.lytActioinBar)
    lateinit var lytActioinBar: View
    @BindView(R.id.lytContactCall)
    lateinit var lytContactCall: View
    @BindView(R.id.lytContactCallRoot)
    lateinit var lytContactCallRoot: View
    @BindView(R.id.lytContactCallTop)
    lateinit var lytContactCallTop: View

    @BindView(R.id.ivTopAvatar)
    lateinit var ivTopAvatar: ImageView
    @BindView(R.id.ivAvatar)
    lateinit var ivAvatar: ImageView

    @BindView(R.id.tvName)
    lateinit var tvName: TextView
    @BindView(R.id.tvPhone)
    lateinit var tvPhone: TextView
    @BindView(R.id.tvCountry)
    lateinit var tvCountry: TextView
    @BindView(R.id.ccPicker)
    lateinit var ccPicker: CountryCodePicker

    /**
     * Filled by ContactsWork on a background thread and read in its onPostExecute; it is cleared
     * at the start of each run so repeated runs do not duplicate numbers.
     */
    private val phoneNumbers = ArrayList<PhoneNumber>()
    /**
     * Holds every subscription that getFavorites and getContacts add to Global subjects, so
     * onDestroy can dispose them.
     */
    private val subscribers = ArrayList<Disposable>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        ButterKnife.bind(this)
        // Global values can be empty after the process restarts, so they are reloaded from
        // preferences; if either is still missing, the early return stops the avatar, fragment and
        // permission steps below from running without a user.
        if (Global.user == null || Global.token == null) {
            Global.user = PrefHelper.readUserInfo(this)
            Global.token = PrefHelper.readToken(this)
            if (Global.user == null || Global.token == null) {
                startActivity(Intent(this, SplashActivity::class.java))
                finish()
                return
            }
        }
        ivTopAvatar.loadAvatar(Global.user)
        registerPushToken()
        supportFragmentManager.beginTransaction().add(R.id.container, FragMain()).commit()

        // From API 23 the permissions are asked at runtime, and contacts are read only when the
        // answer reaches onRequestPermissionsResult; below 23 they are read at once.
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.CAMERA,
                    Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS), PERMISSIONS)
        } else {
            ContactsWork().execute(0)
        }
        // Handles the launching intent the same way onNewIntent handles later ones, so a
        // notification can open a chat whether or not the activity already exists.
        processIntent(intent)
        // Talk time is fetched only when not cached; the value arrives later as
        // TYPE_CALLBACK_GET_TALKTIME_SUCCESS in onInternalEvent.
        if (Global.talkTime == null)
            TLKRApi.getUserTalkTime()
    }

    override fun onStart() {
        super.onStart()
        // Because registration happens here and ends in onStop, events posted while the activity
        // is stopped are not delivered to onInternalEvent.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing ends the subscriptions on Global subjects, which would otherwise keep calling
        // into this activity after it is destroyed.
        for (subscriber in subscribers) {
            subscriber.dispose()
        }
        subscribers.clear()
    }

    fun setActionBar(title: String, screenType: ScreenTypes) {
        // Only screenType decides the result: the action bar shows for ScreenTypes.MAIN and is
        // removed from layout for any other type.
        lytActioinBar.visibility = if (ScreenTypes.MAIN == screenType) View.VISIBLE else View.GONE
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Checks READ_CONTACTS itself rather than grantResults, so contacts load whenever that one
        // permission is granted, even if the others were denied.
        if (PERMISSIONS == requestCode && PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)) {
            ContactsWork().execute(0)
        }
    }

    override fun onBackPressed() {
        // While the contact sheet is open, back closes it instead of leaving the activity.
        if (View.VISIBLE == lytContactCallRoot.visibility)
            hideContactCall()
        else super.onBackPressed()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        processIntent(intent)
    }

    private fun processIntent(intent: Intent?) {
        intent?.let {
            // -1 means the intent carries no notification user id, so nothing happens; otherwise a
            // chat with that user opens.
            val userId = it.getIntExtra(Global.NOTI_USER_ID, -1)
            if (-1 == userId) {
                return
            }

            val user = User(userId,
                    intent.getStringExtra(Global.NOTI_USER_FNAME),
                    intent.getStringExtra(Global.NOTI_USER_LNAME),
                    intent.getStringExtra(Global.NOTI_USER_PHONE))
            // The avatar is copied from the matching loaded contact by id; if contacts have not
            // loaded yet, it stays null.
            user.avatarUri = Global.contacts.value?.firstOrNull { contact -> contact.id == userId }?.avatarUri
            replaceFragment(FragChat.newInstance(user))
        }
    }

    fun logOut() {
        // Memory and preferences are both cleared so that a later onCreate cannot restore the
        // session, then the Sinch client is stopped before switching to login.
        Global.token = null
        Global.user = null
        PrefHelper.saveUserInfo(this, null)
        PrefHelper.saveToken(this, null)
        getSinchServiceInterface()?.stopClient()
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    // -------------
    // Contact calls
    // -------------
    private fun registerPushToken() {
        // The result of the push token registration is ignored.
        TLKRApi.registerPushToken { _, _ -> }
    }

    private fun getFavorites(numbers: List<PhoneNumber>, users: List<User>) {
        // The favorites arrive through Global.favorites once onInternalEvent pushes them, and
        // every emission runs getContacts with that list.
        TLKRApi.getFavorites()
        subscribers.add(Global.favorites.subscribe { favorites ->
            getContacts(numbers, users, favorites)
        })
    }

    private fun getContacts(numbers: List<PhoneNumber>, list: List<User>, favorites: List<String>) {
        // The server answer arrives through Global.tlkrContacts, and each emission rebuilds the
        // whole merged list. Example: device numbers A and B, server returns one user with phone
        // A; that user takes A's device phone and avatar, while B becomes a new User with a null
        // id.
        TLKRApi.getUserContacts(numbers)
        subscribers.add(Global.tlkrContacts.subscribe { users ->
            val contacts = ArrayList<User>(users)
            numbers.asSequence()
                    .filter {
                        // Matching is exact string equality between the device number and the
                        // server user's phone; if two device rows hold the same number, the same
                        // user is updated twice and the last row wins.
                        val matches = contacts
                                .filter { user: User -> it.phone_number == user.phone }
                        matches.forEach { match ->
                            match.phone = it.phone_number
                            match.avatarUri = it.avatar
                        }
                        // The filter keeps only device numbers with no app user, which are then
                        // turned into plain contacts below; the sequence is lazy, so the forEach
                        // drives both the updates and the filtering.
                        matches.isEmpty()
                    }
                    .map {
                        // Device-only entries get a null id, which showContactCall reads as "not
                        // an app user" and uses to hide the app call buttons.
                        User(null, it.phone_number, null, it.country_code,
                                null, null, null, null,
                                null, null, null, it.avatar, null)
                    }
                    .forEach { user -> contacts.add(user) }
            if (contacts.size > 1) {
                // Sorting is by upper-cased first name, with a null name sorting as an empty
                // string, so unnamed entries come first.
                contacts.sortBy { (it.first_name ?: "").toUpperCase() }
            }

            contacts.asSequence()
                    .filter { user -> favorites.any { f: String -> f == user.phone } }
                    .forEach { user -> user.favorite = true }

            // Publishes the merged list, which processIntent also reads to find avatars.
            Global.contacts.onNext(contacts)
        })
    }

    fun showContactCall(user: User) {
        curUser = user
        tvName.text = user.fullName
        tvPhone.text = user.phone ?: ""
        ivAvatar.loadAvatar(user)

        tvCountry.visibility = View.GONE
        ccPicker.visibility = View.GONE

        // Only app users (non-null id) get the voice and video row, and the country is shown only
        // when their country_code is known.
        if (user.id != null) {
            lytCall.visibility = View.VISIBLE
            user.country_code?.let {
                ccPicker.setCountryForNameCode(it)
                // The country name is read back from the picker after setting its code, so it
                // follows the picker's own naming.
                tvCountry.text = ccPicker.selectedCountryEnglishName.toUpperCase()
                ccPicker.visibility = View.VISIBLE
                tvCountry.visibility = View.VISIBLE
            }
        } else {
            lytCall.visibility = View.GONE
        }

        // The dim layer fades up to 0.8 alpha over 300 ms while the sheet slides up;
        // hideContactCall reverses both with the same timing.
        val animTop = AlphaAnimation(0f, 0.8f)
        animTop.interpolator = DecelerateInterpolator()
        animTop.duration = 300
        lytContactCallTop.startAnimation(animTop)

        val anim = AnimationUtils.loadAnimation(this, R.anim.bottom_up)
        lytContactCall.startAnimation(anim)
        lytContactCallRoot.visibility = View.VISIBLE
    }

    internal fun showCallScreen(intent: Intent, callId: String, historyId: Int?, user: User) {
        val tlkrCall = TLKRCall()
        tlkrCall.callId = callId
        tlkrCall.historyId = historyId
        tlkrCall.user = user
        // A Uri type adapter is registered because User carries an avatarUri, which the call
        // activity needs to read back from the SinchService.CALL_INFO extra.
        val gson = GsonBuilder().registerTypeAdapter(android.net.Uri::class.java, UriSerializer()).create()
        intent.putExtra(SinchService.CALL_INFO, gson.toJson(tlkrCall))
        startActivity(intent)
    }

    private fun makeVoiceCall(user: User) {
        // Returns silently when the Sinch service is not bound. The server call of type 0 must
        // return a history before Sinch dials, and history.id travels to the call screen.
        if (getSinchServiceInterface() == null) return
        showProgressDialog()

        TLKRApi.startCall(user.id, null, null, 0) { history: History?, message: String? ->
            hideProgressDialog()
            if (history != null) {
                val call = getSinchServiceInterface()!!.callUser(user.id.toString())
                showCallScreen(Intent(this, VoiceCallActivity::class.java), call.callId, history.id, user)
            } else {
                showErrorMessage(message)
            }
        }
    }

    fun startVoiceCall(user: User) {
        makeVoiceCall(user)
    }

    private fun makeVideoCall(user: User) {
        if (getSinchServiceInterface() == null) return
        showProgressDialog()

        // Type 1 marks a video call; otherwise the flow matches makeVoiceCall, but it dials with
        // callUserVideo and opens VideoCallActivity.
        TLKRApi.startCall(user.id, null, null, 1) { history: History?, message: String? ->
            hideProgressDialog()
            if (history != null) {
                val call = getSinchServiceInterface()!!.callUserVideo(user.id.toString())
                showCallScreen(Intent(this, VideoCallActivity::class.java), call.callId, history.id, user)
            } else {
                showErrorMessage(message ?: "")
            }
        }
    }

    fun startVideoCall(user: User) {
        makeVideoCall(user)
    }

    private fun makeCallToPhoneNumber(user: User) {
        if (getSinchServiceInterface() == null) return
        showProgressDialog()

        // The number is first formatted by the server, and the formatted phone_number is what
        // Sinch dials later, while startCall gets the raw user.phone.
        TLKRApi.formatPhoneNumber(PhoneNumber(user.phone ?: "", null, null)) { number, message ->
            if (number != null) {
                val userCountry = Global.talkTime?.country
                val code = number.country_code
                // US numbers always pass; others pass only when the talk-time country string
                // contains their code, ignoring case. Example: code "MX" with country "US" shows
                // MSG_CALL_LIMIT. A null code becomes "" and passes, because contains("") is true;
                // with no cached talk time there is no check.
                if (!"US".equals(code ?: "", ignoreCase = true) && userCountry != null) {
                    if (!userCountry.contains(number.country_code ?: "", ignoreCase = true)) {
                        hideProgressDialog()
                        showErrorMessage(Global.MSG_CALL_LIMIT)
                        return@formatPhoneNumber
                    }
                }

                // Type 2 marks a call to a phone number; there is no app user id, so the name and
                // phone are sent instead.
                TLKRApi.startCall(null, user.fullName, user.phone, 2) { history: History?, msg: String? ->
                    hideProgressDialog()
                    if (history != null) {
                        val call = getSinchServiceInterface()!!.callPhoneNumber(number.phone_number ?: "")
                        showCallScreen(Intent(this, VoiceCallActivity::class.java), call.callId, history.id, user)
                    } else {
                        showErrorMessage(msg ?: "")
                    }
                }
            } else {
                hideProgressDialog()
                showErrorMessage(message ?: "")
            }
        }
    }

    fun callPhoneNumber(user: User) {
        makeCallToPhoneNumber(user)
    }

    fun checkMonthlySubscription(purchasedCallback: () -> Unit) {
        showProgressDialog()
        // A new BillingClient is built on every call; this listener handles the result of the
        // billing flow launched below.
        val billingClient = BillingClient.newBuilder(this@HomeActivity)
                .setListener(PurchasesUpdatedListener { i, list ->
                    hideProgressDialog()
                    // Any OK result with a non-empty purchase list counts as subscribed, whatever
                    // the SKU, and runs the callback.
                    if (i == BillingClient.BillingResponse.OK && list != null) {
                        if (list.size > 0) {
                            Global.subscribed = true
                            purchasedCallback.invoke()
                        }
                    }
                })
                .build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(responseCode: Int) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    // The billing client is ready. You can query purchases here.
                    val purchaseResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
                    // An existing "call_month_subscription" purchase skips the purchase flow
                    // entirely and runs the callback at once.
                    for (purchase in purchaseResult.purchasesList) {
                        if ("call_month_subscription" == purchase.sku) {
                            Global.subscribed = true
                            purchasedCallback.invoke()
                            return
                        }
                    }

                    val skuList = ArrayList<String>()
                    skuList.add("call_month_subscription")
                    val params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.SUBS).build()
                    // Looks up the subscription SKU, then launches the billing flow for the
                    // matching entry; the outcome comes back through the listener set on the
                    // client.
                    billingClient.querySkuDetailsAsync(params) { i, skuDetailsList ->
                        if (i == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                            for (skuDetails in skuDetailsList) {
                                val sku = skuDetails.sku
                                val price = skuDetails.price
                                if ("call_month_subscription" == sku) {
                                    val flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
                                    billingClient.launchBillingFlow(this@HomeActivity, flowParams)
                                }
                            }
                        } else {
                            hideProgressDialog()
                        }
                    }
                } else {
                    hideProgressDialog()
                    showErrorMessage("Can't connect to Google Play")
                }
            }

            override fun onBillingServiceDisconnected() {
                hideProgressDialog()
            }
        })
    }

    // -----------
    // Click Event
    // -----------
    @OnClick(R.id.lytContactCallDim)
    fun hideContactCall() {
        // Visibility is switched to GONE after 300 ms, the length of the exit animations, so they
        // stay visible while they play.
        lytContactCallRoot.postDelayed({ lytContactCallRoot.visibility = View.GONE }, 300)
        AlphaAnimation(0.8f, 0f).apply {
            interpolator = AccelerateInterpolator()
            duration = 300
            lytContactCallTop.startAnimation(this)
        }

        AnimationUtils.loadAnimation(this, R.anim.bottom_down).apply{
            lytContactCall.startAnimation(this)
        }
    }

    @OnClick(R.id.lytNumberCall)
    fun onPhoneCall() {
        hideContactCall()
        // The sheet starts hiding first; the call then runs for curUser, which is still set
        // because hiding does not clear it.
        curUser?.let { callPhoneNumber(it) }
    }

    @OnClick(R.id.lytCallVoice)
    fun onCall() {
        hideContactCall()
        curUser?.let { startVoiceCall(it) }
    }

    @OnClick(R.id.lytCallVideo)
    fun onVideoCall() {
        hideContactCall()
        curUser?.let { startVideoCall(it) }
    }

    @OnClick(R.id.ivTopAvatar)
    fun onTapAvatar() {
        replaceFragment(FragProfile())
    }

    @OnClick(R.id.btnMessages)
    fun onTapMessages() {
        replaceFragment(FragMessages())
    }

    // ---------------
    // SinchInterface
    // ---------------
    override fun onServiceConnected() {
        // Does nothing while the service is unbound. The listener is set before starting, so a
        // failure reaches onStartFailed, and the client is started only once, under the signed-in
        // user's id.
        val sinchService = getSinchServiceInterface() ?: return
        sinchService.setStartListener(this)
        if (!sinchService.isStarted()) {
            sinchService.startClient(Global.user!!.id.toString())
        }
    }

    override fun onStarted() {

    }

    override fun onStartFailed(error: SinchError) {
        showErrorMessage(error.toString())
    }

    /**
     * Reads every phone row from the Contacts provider, ordered by display name, on a background
     * thread; onPostExecute then runs on the main thread and starts the favorites and contacts
     * chain.
     */
    inner class ContactsWork : AsyncTask<Int, Int, String>() {
        override fun doInBackground(vararg params: Int?): String {
            phoneNumbers.clear()

            val projection = arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI)
            val cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
            val numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
            val nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
            val photoIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI)

            // moveToFirst returns false for an empty result, so no contacts leave phoneNumbers
            // empty but still continue to getFavorites.
            if (cursor.moveToFirst()) {
                do {
                    val number = cursor.getString(numberIndex)
                    val fName = cursor.getString(nameIndex)
                    val img = cursor.getString(photoIndex)
                    // A missing photo thumbnail stays null instead of being parsed into a Uri.
                    phoneNumbers.add(PhoneNumber(number, fName, if (img == null) null else Uri.parse(img)))
                } while (cursor.moveToNext())
            }

            cursor.close()

            return ""
        }

        override fun onPostExecute(result: String) {
            val users = phoneNumbers.asSequence().map {
                User(null, it.phone_number, it.country_code, null, null, null, null, null, null, null, null, it.avatar, null)
            }.toList()

            getFavorites(phoneNumbers, users)
        }
    }

    inner class DownloadTask : AsyncTask<String, Int, String>() {
        override fun doInBackground(vararg params: String): String {
            try {
                val client = OkHttpClient()
                // params[0] is a path appended to ServiceConfigs.mediaPath and params[1] is the
                // local file to write.
                val request = Request.Builder().url("${ServiceConfigs.mediaPath}${params[0]}").build()
                val response = client.newCall(request).execute()
                val body = response.body
                if (body != null) {
                    val inputStream = body.byteStream()
                    if (inputStream != null) {
                        val input = BufferedInputStream(inputStream)
                        val output = FileOutputStream(params[1])

                        // Copies the response in 1024-byte chunks until read returns -1, writing
                        // only the count actually read each time.
                        val data = ByteArray(1024)
                        var count: Int
                        while (true) {
                            count = input.read(data)
                            if (-1 == count) {
                                break
                            }
                            output.write(data, 0, count)
                        }

                        output.flush()
                        output.close()
                        inputStream.close()
                        return "success"
                    }
                }
            } catch (e: Exception) {
            }
            // Any exception or a missing body ends here, and onPostExecute then reports
            // "Downloading failed".
            return "failed"
        }

        override fun onPreExecute() {
            showSuccessMessage("Downloading started")
        }

        override fun onPostExecute(result: String) {
            if ("success" == result) {
                showSuccessMessage("File downloaded")
                // After a successful download, TYPE_FILE_DOWNLOADED is posted so other subscribers
                // can react to the new file.
                EventBus.getDefault().post(InternalEvent(InternalEvent.TYPE_FILE_DOWNLOADED, null))
            } else {
                showErrorMessage("Downloading failed")
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInternalEvent(event: InternalEvent) {
        // Runs on the main thread; any exception, such as a payload of the wrong type for its
        // event, is caught and printed, so that event is dropped.
        try {
            if (event.type == InternalEvent.TYPE_AUTH_EXPIRED) {
                logOut()
            } else if (event.type == InternalEvent.TYPE_NO_TALKTIME) {
                // Clearing talk time makes the next onCreate fetch it again, and until then
                // makeCallToPhoneNumber skips its country check.
                Global.talkTime = null
                startActivity(Intent(this, ScratchCodeActivity::class.java))
            } else if (event.type == InternalEvent.TYPE_CALLBACK_GET_FAVORITES_SUCCESS) {
                Global.favorites.onNext(event.data as List<String>)
            } else if (event.type == InternalEvent.TYPE_CALLBACK_SYNC_CONTACT_SUCCESS) {
                Global.tlkrContacts.onNext(event.data as List<User>)
            } else if (event.type == InternalEvent.TYPE_CALLBACK_GET_TALKTIME_SUCCESS) {
                Global.talkTime = event.data as TalkTime
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Request code that onRequestPermissionsResult compares against to tell this permission
     * request apart from others.
     */
    companion object { private const val PERMISSIONS = 1001 }
}
