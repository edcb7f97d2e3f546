package com.ixlalor.tlkr_in

import android.app.Activity
import android.view.View
import com.google.gson.Gson
import com.ixlalor.tlkr_in.activities.HomeActivity
import com.ixlalor.tlkr_in.activities.LoginActivity
import com.ixlalor.tlkr_in.activities.ScratchCodeActivity
import com.ixlalor.tlkr_in.activities.VideoCallActivity
import com.ixlalor.tlkr_in.activities.VoiceCallActivity
import com.ixlalor.tlkr_in.fragments.FragScratchCode
import com.ixlalor.tlkr_in.globals.Global
import com.ixlalor.tlkr_in.models.TLKRCall
import com.ixlalor.tlkr_in.models.User
import com.ixlalor.tlkr_in.services.SinchService
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import kotlin.random.Random

/** Jobs 9 (the call sheet) and 17 (talk-time top-up) of issue 9. */
@RunWith(RobolectricTestRunner::class)
class CallSheetTest {
    private val server = TestApp.server
    private val controllers = ArrayList<ActivityController<out Activity>>()
    private var me = 0

    @Before
    fun setUp() {
        TestApp.setUp()
        Global.talkTime = null
        me = server.addUser(phone(), "ID", "Meg", "Owner")
        Global.user = Gson().fromJson(server.userJson(me), User::class.java)
        Global.token = server.token(me)
    }

    @After
    fun tearDown() {
        TestApp.idle(0) // runs ButterKnife's re-enabling of clicks, posted by the last click
        (controllers.firstOrNull()?.get() as? HomeActivity)?.getSinchServiceInterface()?.stopClient()
        controllers.forEach { it.pause().stop().destroy() }
        Global.user = null
        Global.token = null
        Global.talkTime = null
    }

    private fun phone() = "+62812" + (10000000L + Random.nextLong(89999999L))

    private fun <T : Activity> launch(c: Class<T>): T =
        Robolectric.buildActivity(c).setup().also { controllers.add(it); TestApp.idle(); shadowOf(it.get()).clearNextStartedActivities() }.get()

    /** Opens the sheet for the user, taps the button and returns the screen started after it. */
    private fun tap(a: HomeActivity, user: User, button: Int): String? {
        a.showContactCall(user)
        a.findViewById<View>(button)!!.performClick()
        TestApp.idle()
        return shadowOf(a).nextStartedActivity?.let { it.component!!.className + " " + it.getStringExtra(SinchService.CALL_INFO) }
    }

    @Test
    fun callSheetPlacesVoiceVideoAndPhoneCallsWithinTheTalkTimesCountries() {
        server.setTalkTime(me, 600)
        val friendPhone = phone()
        val friend = User(server.addUser(friendPhone, "ID", "Zed", "Friend"), "Zed", "Friend", friendPhone)
        val a = launch(HomeActivity::class.java)
        assertEquals("ID", Global.talkTime!!.country)

        val voice = tap(a, friend, R.id.lytCallVoice)!!
        assertTrue(voice, voice.startsWith(VoiceCallActivity::class.java.name + " "))
        val call = Gson().fromJson(voice.substringAfter(" "), TLKRCall::class.java)
        assertEquals(friend.id, call.user!!.id)
        assertNotNull(call.callId)
        assertNotNull(call.historyId)
        assertTrue(tap(a, friend, R.id.lytCallVideo)!!.startsWith(VideoCallActivity::class.java.name + " "))

        assertNull(tap(a, User(null, "Gus", "Abroad", "+442079460018"), R.id.lytNumberCall))
        assertEquals(Global.MSG_CALL_LIMIT, ShadowToast.getTextOfLatestToast())
        assertTrue(tap(a, User(null, "Ola", "Land", "+12025550123"), R.id.lytNumberCall)!!.contains("+12025550123"))
        val phoneCall = tap(a, User(null, "Ida", "Home", "+62 812 9999 8888"), R.id.lytNumberCall)!!
        assertTrue(phoneCall.startsWith(VoiceCallActivity::class.java.name + " "))
        val dialled = Gson().fromJson(phoneCall.substringAfter(" "), TLKRCall::class.java).callId!!
        assertEquals("+6281299998888", a.getSinchServiceInterface()!!.getCall(dialled)!!.remoteUserId)
    }

    @Test
    fun phoneCallWithoutTalkTimeOpensTheScratchCodeScreen() {
        val a = launch(HomeActivity::class.java)
        assertNotNull(Global.talkTime)
        assertEquals(ScratchCodeActivity::class.java.name + " null", tap(a, User(null, "Ina", "Home", phone()), R.id.lytNumberCall))
        assertEquals("No talk time left", ShadowToast.getTextOfLatestToast())
        assertNull(Global.talkTime)
    }

    @Test
    fun scratchCodeAddsTalkTimeRefusesABadCodeAndLogsOut() {
        server.addScratchCode("4321", 1200)
        launch(ScratchCodeActivity::class.java)
        val a = controllers.last().recreate().get() as ScratchCodeActivity // as a rotation does: still one code screen
        assertEquals(1, a.supportFragmentManager.fragments.count { it is FragScratchCode })
        val keys = intArrayOf(R.id.number_0, R.id.number_1, R.id.number_2, R.id.number_3, R.id.number_4,
            R.id.number_5, R.id.number_6, R.id.number_7, R.id.number_8, R.id.number_9)
        fun enter(code: String) = code.forEach { a.findViewById<View>(keys[it - '0'])!!.performClick() }
        val submit = a.findViewById<View>(R.id.tvSubmit)!!

        enter("999")
        a.findViewById<View>(R.id.number_del)!!.performClick()
        assertEquals("99", TestApp.texts(a.findViewById(R.id.tvCode)!!).single())
        submit.performClick()
        TestApp.idle()
        assertEquals("Please, input valid scratch code", ShadowToast.getTextOfLatestToast())
        assertFalse(submit.isClickable)
        assertNull(shadowOf(a).nextStartedActivity)
        assertEquals(0, server.talkTime(me))

        repeat(2) { a.findViewById<View>(R.id.number_del)!!.performClick() }
        assertFalse(submit.isClickable)
        enter("4321")
        assertTrue(submit.isClickable)
        submit.performClick()
        TestApp.idle()
        assertEquals(1200, server.talkTime(me))
        assertEquals(1200, Global.talkTime!!.seconds)
        assertEquals(HomeActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue(a.isFinishing)

        val b = launch(ScratchCodeActivity::class.java)
        b.findViewById<View>(R.id.tvLogout)!!.performClick()
        assertNull(Global.user)
        assertNull(Global.token)
        assertEquals(LoginActivity::class.java.name, shadowOf(b).nextStartedActivity.component!!.className)
        assertTrue(b.isFinishing)
    }
}
