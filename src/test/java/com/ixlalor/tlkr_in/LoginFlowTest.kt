/*
 * Walks the sign-in path against TestApp.server: SplashActivity's choice of screen,
 * LoginActivity's number entry with its SMS-code and register fragments, session expiry on
 * HomeActivity, push token upload, and SMSReceiver's code parsing. Every controller from launch
 * goes into launched, so tearDown can stop each Sinch client and close it. setUp clears the
 * session in Global and turns ButterKnife's click flag back on. Input goes through the on-screen
 * number pad, waits poll the main looper against wall-clock time, and the server's record of SMS
 * texts, tokens and push tokens shows what the app sent.
 */
package com.ixlalor.tlkr_in

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.hbb20.CountryCodePicker
import com.ixlalor.tlkr_in.activities.BaseActivity
import com.ixlalor.tlkr_in.activities.HomeActivity
import com.ixlalor.tlkr_in.activities.LoginActivity
import com.ixlalor.tlkr_in.activities.SplashActivity
import com.ixlalor.tlkr_in.eventbus.InternalEvent
import com.ixlalor.tlkr_in.fragments.FragRegister
import com.ixlalor.tlkr_in.fragments.FragSmsCode
import com.ixlalor.tlkr_in.globals.Global
import com.ixlalor.tlkr_in.models.User
import com.ixlalor.tlkr_in.services.SMSReceiver
import com.ixlalor.tlkr_in.utils.PrefHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File

/** Jobs 1-4, 19 and 21: start, sign in, SMS code, register, session expiry, push token. */
@RunWith(RobolectricTestRunner::class)
class LoginFlowTest {
    /**
     * Set up when the test object is built, so the field initialisers and setUp both see the
     * prepared app.
     */
    private val app = TestApp.setUp()
    private val server = TestApp.server
    private val launched = ArrayList<ActivityController<*>>()

    @Before
    fun setUp() {
        Global.user = null; Global.token = null; Global.talkTime = null
        // ButterKnife blocks clicks through a static flag after each click until a posted task
        // restores it; a test ending between the two would leave later taps ignored.
        Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled")
            .apply { isAccessible = true }.setBoolean(null, true)
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // Once the phone-state permission is granted, the app can read a device id.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setDeviceId("356938035643809")
    }

    @After
    fun tearDown() {
        launched.forEach {
            // runCatching keeps one failing close from skipping the others and from hiding the
            // test's own result.
            runCatching { (it.get() as? BaseActivity)?.sinchServiceInterface?.stopClient(); it.close() }
        }
        Global.user = null; Global.token = null; Global.talkTime = null
    }

    @Test // job 1
    fun splashOpensLoginWithoutSessionAndHomeWithOne() {
        // With no saved session the splash starts login; with a saved token and user it starts
        // home.
        assertEquals(LoginActivity::class.java.name, started(launch(SplashActivity::class.java)))
        val id = server.addUser("+447700900010", "gb", "Ann", "Lee")
        PrefHelper.saveToken(app, server.token(id))
        PrefHelper.saveUserInfo(app, Gson().fromJson(server.userJson(id), User::class.java))
        assertEquals(HomeActivity::class.java.name, started(launch(SplashActivity::class.java)))
    }

    @Test // job 2
    fun signInSendsNumberAndOpensSmsCode() {
        val login = launch(LoginActivity::class.java)
        tap(login.v<View>(R.id.tvSendCode))
        // An empty number only shows a toast and stays on the number screen.
        assertEquals("Please, input your phone number", ShadowToast.getTextOfLatestToast())
        assertFalse(screen(login) is FragSmsCode)

        login.v<CountryCodePicker>(R.id.ccPicker).setCountryForNameCode("GB")
        assertEquals("+44", login.v<TextView>(R.id.tvCountryCode).text.toString())
        type(login, "7700900020")
        tap(login.v<View>(R.id.tvSendCode))
        // The send goes through the server, so the screen change is awaited.
        assertTrue(waitFor { screen(login) is FragSmsCode })
        // The server has recorded an SMS to the full number in international form.
        assertNotNull(server.lastSms("+447700900020"))
        assertTrue(TestApp.texts(login.window.decorView).any { it.contains("+447700900020") })
        // After a recreate, the SMS code screen and the number it shows both survive.
        val again = recreate()
        assertTrue(screen(again) is FragSmsCode)
        assertTrue(TestApp.texts(again.window.decorView).any { it.contains("+447700900020") })
    }

    @Test // job 3: four digits enable submit, a wrong code shows the server's error, a known user goes home
    fun smsCodeSignsInKnownUser() {
        val id = server.addUser("+447700900030", "gb", "Ann", "Lee")
        val login = signIn("7700900030")
        val code = code("+447700900030")
        // Takes the real code plus one, wrapped and padded to four digits, so it always differs
        // from it; for example, 0427 gives 0428 and 9999 gives 0000.
        val wrong = String.format("%04d", (code.toInt() + 1) % 10000)
        val submit = login.v<TextView>(R.id.tvSubmit)
        // Submit is clickable only with exactly four digits: three digits no, four yes and fully
        // opaque, a fifth no. The delete then brings it back to the wrong four.
        type(login, wrong.take(3))
        assertFalse(submit.isClickable)
        type(login, wrong.takeLast(1))
        assertTrue(submit.isClickable)
        assertEquals(1f, submit.alpha)
        type(login, "5")
        assertFalse(submit.isClickable)
        type(login, "<")

        tap(submit)
        val error = login.v<TextView>(R.id.tvError)
        assertTrue(waitFor { error.visibility == View.VISIBLE })
        assertEquals("Invalid verification code", error.text.toString())
        // After the server rejects the code, submit is no longer clickable.
        assertFalse(submit.isClickable)

        // Four deletes clear the wrong code before the real one is typed.
        type(login, "<<<<$code")
        tap(submit)
        assertTrue(waitFor { shadowOf(login).peekNextStartedActivity() != null })
        assertEquals(HomeActivity::class.java.name, started(login))
        // A known number signs in and saves both its token and its user.
        assertEquals(server.token(id), PrefHelper.readToken(app))
        assertEquals(id, PrefHelper.readUserInfo(app)!!.id)
    }

    @Test // job 3: resend after the countdown
    fun resendAfterCountdown() {
        val login = signIn("7700900040")
        val left = screen(login) as FragSmsCode
        tap(login.v<View>(R.id.ivBack)) // leaves this countdown's screen for good, then asks again
        tap(login.v<View>(R.id.tvSendCode))
        // Waits for a fresh SMS-code screen, not the one left behind.
        assertTrue(waitFor { screen(login).let { it is FragSmsCode && it !== left } })
        val resend = login.v<TextView>(R.id.tvResend)
        val msg = login.v<TextView>(R.id.tvResendMsg)
        assertEquals(View.GONE, resend.visibility)
        // The countdown starts from 0:59 with the resend link hidden.
        assertTrue(waitFor { msg.text.toString() == "No code? - Resend after 0:59" })
        // waitFor sleeps in real time, so this allows a little more than the minute of countdown.
        assertTrue(waitFor(65000) { resend.visibility == View.VISIBLE })
        assertEquals(View.GONE, msg.visibility)
        tap(resend)
        assertTrue(waitFor { resend.visibility == View.GONE && msg.visibility == View.VISIBLE })
        // The screen left behind has stopped its own timer.
        assertFalse(left.timerRunning)
    }

    @Test // job 3: a code arriving by SMS fills in and submits (SMSReceiver -> EventBus -> FragSmsCode)
    fun smsCodeArrivingBySmsSubmits() {
        val id = server.addUser("+447700900050", "gb", "Bob", "Ray")
        val login = signIn("7700900050")
        // SMSReceiver posts the code on EventBus, and the SMS-code screen fills it in and submits
        // without a tap.
        app.sendBroadcast(smsIntent(server.lastSms("+447700900050")))
        idle()
        assertEquals(code("+447700900050"), login.v<TextView>(R.id.tvCode).text.toString())
        assertTrue(waitFor { shadowOf(login).peekNextStartedActivity() != null })
        assertEquals(HomeActivity::class.java.name, started(login))
        assertEquals(server.token(id), PrefHelper.readToken(app))
    }

    @Test // jobs 3 and 4: a new number goes on to register; names required; avatar uploaded; home
    fun newNumberRegistersWithAvatar() {
        var login = signIn("7700900060")
        type(login, code("+447700900060"))
        tap(login.v<View>(R.id.tvSubmit))
        assertTrue(waitFor { screen(login) is FragRegister })
        login = recreate() // the number is still there for the sign-up

        tap(login.v<View>(R.id.btSignUp))
        assertEquals("Please, input your first name", ShadowToast.getTextOfLatestToast())
        login.v<TextView>(R.id.etFirstName).text = "Cat"
        tap(login.v<View>(R.id.btSignUp))
        assertEquals("Please, input your last name", ShadowToast.getTextOfLatestToast())
        // No user with a token exists before sign-up succeeds.
        assertNull(Global.user?.token)

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tap(login.v<View>(R.id.ivAvatar))
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1) // "Photo from Gallery"
        idle()
        val picked = File(app.cacheDir, "avatar.png").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val request = shadowOf(login).nextStartedActivityForResult
        shadowOf(login).nextStartedActivity // the gallery chooser
        // The result goes to the request recorded first; the chooser taken above is only removed
        // from the queue.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        idle()

        login.v<TextView>(R.id.etLastName).text = "Day"
        tap(login.v<View>(R.id.btSignUp))
        // Both names and an avatar are not enough; the terms box must also be ticked.
        assertEquals("Please, accept the terms", ShadowToast.getTextOfLatestToast())
        login.v<CheckBox>(R.id.chkTerms).isChecked = true
        tap(login.v<View>(R.id.btSignUp))
        assertTrue(waitFor { shadowOf(login).peekNextStartedActivity() != null })
        assertEquals(HomeActivity::class.java.name, started(login))
        val id = Global.user!!.id!!
        assertEquals("Cat Day", Global.user!!.fullName)
        // The server holds the uploaded avatar, and the saved user has it too.
        assertNotNull(Gson().fromJson(server.userJson(id), User::class.java).avatar)
        assertEquals(server.token(id), PrefHelper.readToken(app))
        assertNotNull(PrefHelper.readUserInfo(app)!!.avatar)
    }

    @Test // job 19
    fun expiredSessionLogsOutToLogin() {
        val id = server.addUser("+447700900070", "gb", "Dan", "Fox")
        // The server does not know this saved token, so the home screen's calls are refused and
        // the app logs out.
        PrefHelper.saveToken(app, "expired")
        PrefHelper.saveUserInfo(app, Gson().fromJson(server.userJson(id), User::class.java))
        val home = launch(HomeActivity::class.java)
        // onCreate's permission request is logged as a started intent too; wait for the logout's
        assertTrue(waitFor { shadowOf(home).peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name })
        assertEquals(LoginActivity::class.java.name, started(home))
        assertTrue(home.isFinishing)
        assertNull(PrefHelper.readToken(app))
        assertNull(Global.user)
    }

    @Test // job 21
    fun pushTokenReachesServerOnlyWhenFirebaseHoldsOne() {
        val id = server.addUser("+447700900080", "gb", "Eve", "Gil")
        Global.user = Gson().fromJson(server.userJson(id), User::class.java)
        Global.token = server.token(id)
        launched.add(Robolectric.buildActivity(HomeActivity::class.java).setup())
        // Talk time arriving shows that the home screen's start-up calls have been answered;
        // without a Firebase token, no push token is sent.
        assertTrue(waitFor { Global.talkTime != null })
        TestApp.idle(300)
        assertNull(server.pushToken(id))

        pushToken("fcm-token-1")
        try {
            launched.add(Robolectric.buildActivity(HomeActivity::class.java).setup())
            // With a token in Firebase's store, a new home screen sends it to the server.
            assertTrue(waitFor { server.pushToken(id) != null })
            assertEquals("fcm-token-1", server.pushToken(id))
        } finally {
            // Removing the token in finally keeps later tests from finding it.
            pushToken(null)
        }
    }

    @Test // SMSReceiver: the four characters after the prefix, wherever it stands; nothing otherwise
    fun smsReceiverExtractsCode() {
        val codes = ArrayList<Any?>()
        val sub = object {
            @Subscribe fun on(e: InternalEvent) { if (e.type == InternalEvent.TYPE_SMS_CODE) codes.add(e.data) }
        }
        EventBus.getDefault().register(sub)
        try {
            fun receive(i: Intent) = SMSReceiver().onReceive(app, i)
            // Only texts with the prefix followed by four characters count, wherever the prefix
            // stands. Another prefix, a two-digit code, another action, or an intent without PDUs
            // posts nothing.
            receive(smsIntent("Your verification number is 0427"))
            receive(smsIntent("TLKR: Your verification number is 1234. Thanks"))
            receive(smsIntent("Your code is 5678"))
            receive(smsIntent("Your verification number is 12"))
            receive(smsIntent("Your verification number is 9999").setAction("other"))
            receive(Intent(SMSReceiver.SMS_ACTION))
            assertEquals(listOf("0427", "1234"), codes)
        } finally {
            EventBus.getDefault().unregister(sub)
        }
    }

    // ---- helpers ----

    private fun <T : Activity> launch(c: Class<T>): T =
        Robolectric.buildActivity(c).also { launched.add(it) }.setup().get()

    private fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!

    private fun started(a: Activity): String? = shadowOf(a).nextStartedActivity?.component?.className

    /** Recreates the last screen, as a rotation does. */
    private fun recreate() = (launched.last().recreate().get() as LoginActivity).also { idle() }

    private fun screen(a: LoginActivity) = a.supportFragmentManager.findFragmentById(R.id.container)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun tap(v: View) { v.performClick(); idle() }

    /** Taps the visible number pad: digits, '<' for delete. */
    private fun type(a: Activity, keys: String) {
        // The pad is looked up inside the current fragment, since each login screen has its own.
        val pad = screen(a as LoginActivity)!!.requireView().findViewById<View>(R.id.phoneNumberPad)!!
        val digits = intArrayOf(R.id.number_0, R.id.number_1, R.id.number_2, R.id.number_3, R.id.number_4,
            R.id.number_5, R.id.number_6, R.id.number_7, R.id.number_8, R.id.number_9)
        // A '<' taps delete; digits map through k - '0' onto the key array, and any other
        // character would fall outside it.
        for (k in keys) tap(pad.findViewById<View>(if (k == '<') R.id.number_del else digits[k - '0'])!!)
    }

    private fun signIn(digits: String): LoginActivity {
        val login = launch(LoginActivity::class.java)
        login.v<CountryCodePicker>(R.id.ccPicker).setCountryForNameCode("GB")
        type(login, digits)
        tap(login.v<View>(R.id.tvSendCode))
        assertTrue(waitFor { screen(login) is FragSmsCode })
        return login
    }

    /**
     * The code is the last four characters of the server's latest SMS to that number.
     */
    private fun code(phone: String) = server.lastSms(phone)!!.takeLast(4)

    /**
     * Checks the condition at least once. The 20 ms sleeps let background work finish between
     * looper runs, and it returns false after ms of wall-clock time.
     */
    private fun waitFor(ms: Long = 5000, cond: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (true) {
            idle()
            if (cond()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(20)
        }
    }

    /** Puts a token into firebase-iid's own Store (as a completed FCM registration would), or removes it. */
    private fun pushToken(token: String?) {
        // Called first so the instance and its static store exist before they are read.
        FirebaseInstanceId.getInstance()
        val store = FirebaseInstanceId::class.java.getDeclaredField("store").apply { isAccessible = true }.get(null)
        val sender = FirebaseApp.getInstance().options.gcmSenderId
        val s = String::class.java
        // Deletes the token, or saves it, under the app's sender id; a save also stores the app's
        // version code.
        if (token == null) store.javaClass.getDeclaredMethod("deleteToken", s, s, s)
            .apply { isAccessible = true }.invoke(store, "", sender, "*")
        else store.javaClass.getDeclaredMethod("saveToken", s, s, s, s, s).apply { isAccessible = true }
            .invoke(store, "", sender, "*", token, app.packageManager.getPackageInfo(app.packageName, 0).versionCode.toString())
    }

    /** An SMS_RECEIVED broadcast carrying one GSM SMS-DELIVER PDU with the text (GSM 7-bit). */
    private fun smsIntent(text: String?): Intent {
        val pdu = ByteArrayOutputStream()
        // The header's final byte is the text length; in GSM 7-bit, each character counts as one
        // septet.
        pdu.write(byteArrayOf(0, 4, 10, 0x91.toByte(), 0x44, 0x77, 0, 0x09, 0, 0, 0, 0x02, 0x10, 0x10, 0, 0, 0, 0, text!!.length.toByte()))
        var acc = 0
        var bits = 0
        // Packs each character's seven bits after the previous ones, lowest first, and writes a
        // byte whenever eight are ready. For "Hi", 0x48 comes first, then 0x69 shifted by 7 makes
        // 0x34C8, so 0xC8 is written and 0x34 remains with 6 bits.
        for (c in text) {
            acc = acc or (c.code shl bits); bits += 7
            while (bits >= 8) { pdu.write(acc and 0xFF); acc = acc ushr 8; bits -= 8 }
        }
        // The leftover bits, 0x34 in the "Hi" example, form the last byte.
        if (bits > 0) pdu.write(acc)
        // The PDU travels in the pdus extra as an array holding one byte array.
        return Intent(SMSReceiver.SMS_ACTION).putExtra("pdus", arrayOf<Any>(pdu.toByteArray()))
    }
}
