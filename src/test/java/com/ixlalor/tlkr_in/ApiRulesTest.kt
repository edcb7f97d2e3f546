package com.ixlalor.tlkr_in

import android.net.Uri
import android.os.Looper
import com.ixlalor.tlkr_in.apis.TLKRApi
import com.ixlalor.tlkr_in.eventbus.InternalEvent
import com.ixlalor.tlkr_in.globals.Global
import com.ixlalor.tlkr_in.models.PhoneNumber
import com.ixlalor.tlkr_in.models.getTimeAgo
import com.ixlalor.tlkr_in.models.parseDate
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException
import retrofit2.Response
import java.io.File

/** The rules the jobs rest on: TLKRApi's error mapping, Extensions' date parsing. */
@RunWith(RobolectricTestRunner::class)
class ApiRulesTest {
    private val app = TestApp.setUp()
    private val server = TestApp.server
    private val events = ArrayList<Int>()
    private val recorder = object {
        @Subscribe fun on(e: InternalEvent) { events.add(e.type) }
    }

    @Before
    fun setUp() = EventBus.getDefault().register(recorder)

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(recorder)
        Global.token = null; Global.user = null
    }

    @Test
    fun errorMapping() {
        Global.token = "expired"
        assertEquals("Unauthorized", error { TLKRApi.getUserProfile(it) })
        assertEquals(listOf(InternalEvent.TYPE_AUTH_EXPIRED), events)

        events.clear() // talk time has no callback: its failure is its own event
        TLKRApi.getUserTalkTime()
        val end = System.currentTimeMillis() + 5000
        while (events.size < 2 && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(listOf(InternalEvent.TYPE_AUTH_EXPIRED, InternalEvent.TYPE_CALLBACK_GET_TALKTIME_FAILED), events)

        events.clear()
        Global.token = server.token(server.addUser("+447700900090", "gb", "Ann", "Lee"))
        assertEquals("No talk time left", error { TLKRApi.startCall(null, "Bob", "+447700900091", 2, it) })
        assertEquals(listOf(InternalEvent.TYPE_NO_TALKTIME), events)

        events.clear()
        assertEquals("Invalid phone number", error { TLKRApi.verifyPhoneNumber(PhoneNumber("12", "gb", null), it) })
        assertEquals(emptyList<Int>(), events)

        // The upload cannot be sent: no HTTP answer at all.
        val missing = Uri.fromFile(File(app.cacheDir, "missing.png"))
        assertEquals("Network Error", error { TLKRApi.updateUserAvatar(missing, it) })

        val message = TLKRApi::class.java.getDeclaredMethod("getErrorMessage", HttpException::class.java)
            .apply { isAccessible = true }
        fun mapped(code: Int, body: String) = message.invoke(TLKRApi,
            HttpException(Response.error<Any>(code, body.toResponseBody("text/html".toMediaType()))))
        assertEquals("Unknown Response From Server", mapped(500, "<html>Bad Gateway</html>"))
        assertEquals("Unknown Response From Server", mapped(500, "{}"))
        assertEquals("Busy", mapped(503, "{\"error\":\"Busy\"}"))
        assertEquals(emptyList<Int>(), events)
    }

    @Test
    fun dateParsing() {
        val format = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX" // the server's dates, as the adapters parse them
        assertEquals(1577934245006L, "2020-01-02T03:04:05.006Z".parseDate(format)!!.time)
        assertEquals(1577934245006L, "2020-01-02T05:04:05.006+02:00".parseDate(format)!!.time)
        assertNull((null as String?).parseDate(format))
        assertNull("yesterday".parseDate(format))
        assertNull("2020-01-02".parseDate("yyyy-qq"))

        fun ago(ms: Long) = (java.util.Calendar.getInstance().timeInMillis - ms).getTimeAgo()
        assertEquals("1 minute ago", ago(60_000))
        assertEquals("2 hours ago", ago(2 * 3600_000))
        assertEquals("30 seconds ago", ago(30_000))
    }

    /** Runs a TLKRApi call and returns the error its callback got once the answer is back. */
    private fun error(call: ((Any?, String?) -> Unit) -> Unit): String? {
        var result: String? = null
        var done = false
        call { _, e -> result = e; done = true }
        val end = System.currentTimeMillis() + 5000
        while (!done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(done)
        return result
    }
}
