/*
 * Robolectric tests that hand FCM data messages to MyFirebaseMessagingService and check what it
 * posts: chat notifications keyed by sender id, a missed-call notification after a cancelled Sinch
 * call, the screens their content intents open, and read ticks in an open FragChat. Users are
 * registered on TestApp's shared server, and setUp saves Ann's user and token through PrefHelper
 * so pushes find a saved session. request briefly acts as another user, and push and until run the
 * main looper so the app's server round trips finish before assertions.
 */
package com.ixlalor.tlkr_in

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.GsonBuilder
import com.ixlalor.tlkr_in.activities.HomeActivity
import com.ixlalor.tlkr_in.apis.TLKRApi
import com.ixlalor.tlkr_in.customs.UriDeserializer
import com.ixlalor.tlkr_in.firebase.MyFirebaseMessagingService
import com.ixlalor.tlkr_in.fragments.FragChat
import com.ixlalor.tlkr_in.globals.Global
import com.ixlalor.tlkr_in.models.Chat
import com.ixlalor.tlkr_in.models.User
import com.ixlalor.tlkr_in.utils.PrefHelper
import com.sinch.android.rtc.Sinch
import com.sinch.android.rtc.SinchClient
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Job 18: pushes through MyFirebaseMessagingService; the app's process holds only the saved session. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    private lateinit var app: Application
    private lateinit var me: User
    private var home: ActivityController<HomeActivity>? = null
    private var caller: SinchClient? = null

    @Before
    fun setUp() {
        app = TestApp.setUp()
        me = serverUser("Ann", "A")
        PrefHelper.saveUserInfo(app, me)
        PrefHelper.saveToken(app, me.token)
    }

    @After
    fun tearDown() {
        home?.get()?.sinchServiceInterface?.stopClient()
        home?.pause()?.stop()?.destroy()
        caller?.terminate()
        Global.user = null
        Global.token = null
    }

    @Test
    fun messagePushNotifiesOpensChatAndReadPushTicks() {
        val bob = serverUser("Bob", "B")
        val zoe = serverUser("Zoe", "Z")
        // With no saved token, a message push posts nothing.
        PrefHelper.saveToken(app, null)
        push(*message(bob, 0, "Hi"))
        assertTrue(notifications().allNotifications.isEmpty())

        PrefHelper.saveToken(app, me.token)
        push(*message(bob, 1, "x.png"))
        // An image message (chat_type 1) shows "Sent an image" instead of its file name, with the
        // sender's id as notification id.
        assertEquals("Sent an image", text(notifications().getNotification(bob.id!!)))
        push(*message(bob, 0, "Hi Ann"))
        push(*message(zoe, 0, "Hi from Zoe"))
        // Bob's later push replaced the text of his notification, while Zoe's went under her own
        // id.
        val n = notifications().getNotification(bob.id!!)
        assertEquals("Bob B", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Hi Ann", text(n))
        assertEquals(me.token, Global.token)

        // Ann's message is on the server before the chat opens, so it shows with the sent tick.
        request<Chat>(me) { TLKRApi.sendChatMessage(bob.id!!, "Hello Bob", it) }
        home = Robolectric.buildActivity(HomeActivity::class.java, tap(n)).setup()
        assertEquals(zoe.id, tap(notifications().getNotification(zoe.id!!)).getIntExtra(Global.NOTI_USER_ID, -1))
        TestApp.idle()
        val chat = home!!.get().supportFragmentManager.findFragmentById(R.id.container) as FragChat
        assertEquals("Bob B", chat.tvName.text.toString())
        assertEquals(R.drawable.chat_sent, status(chat, "Hello Bob"))

        request<Chat>(bob) { TLKRApi.markChatsAsRead(me.id!!, it) }
        push("type" to 0, "user_id" to bob.id)
        // The type 0 push from Bob, after he marked the chats read, turns the tick to read in the
        // open chat.
        assertEquals(R.drawable.chat_read, status(chat, "Hello Bob"))
    }

    @Test
    fun cancelledCallPushGivesMissedCallNotification() {
        val bob = serverUser("Bob", "B")
        val raj = serverUser("Raj", "R")
        push(*message(raj, 0, "Hi"))
        caller = Sinch.getSinchClientBuilder().context(app).userId(bob.id.toString()).build().apply { setSupportCalling(true) }
        val call = caller!!.callClient.callUser(me.id.toString())
        TestApp.idle(200)
        push("sinch" to call.callId)
        // While the call still rings, its Sinch push posts no notification.
        assertNull(notifications().getNotification(bob.id!!))

        call.hangup()
        push("sinch" to call.callId)
        // The missed-call notification arrives asynchronously, so it is polled for; until gives up
        // silently, leaving the following lines to fail.
        until { notifications().getNotification(bob.id!!) != null }
        val n = notifications().getNotification(bob.id!!)
        assertEquals("Missed call", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("You have missed call from Bob B", text(n))
        val opened = tap(n)
        assertEquals(HomeActivity::class.java.name, opened.component!!.className)
        // Unlike a message notification, it opens HomeActivity with no user id extra.
        assertFalse(opened.hasExtra(Global.NOTI_USER_ID))
    }

    /** The data of an incoming-message push from the user. */
    private fun message(from: User, chatType: Int, text: String) =
        arrayOf("type" to 1, "chat_type" to chatType, "user_id" to from.id, "first_name" to from.first_name, "last_name" to from.last_name, "text" to text)

    private fun push(vararg data: Pair<String, Any?>) {
        val builder = RemoteMessage.Builder("tlkr@fcm.example")
        // Every value goes through toString, so an Int becomes its digits and a null becomes
        // "null".
        data.forEach { builder.addData(it.first, it.second.toString()) }
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onMessageReceived(builder.build())
        TestApp.idle()
    }

    /** Runs a request as the user (the stand-in server knows users by token) and waits for its answer. */
    private fun <T> request(from: User, call: ((T?, String?) -> Unit) -> Unit) {
        var done = false
        // TlkrServer picks the user by the Authorization token, so the call runs with the other
        // user's token; data and error are ignored.
        Global.token = from.token
        call { _, _ -> done = true }
        until { done }
        Global.token = me.token
    }

    private fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        // Advances the looper about 100 ms a round for up to 10 s of wall time, returning without
        // error on timeout.
        while (!condition() && System.currentTimeMillis() < end) TestApp.idle(100)
    }

    /** Taps the notification: its content intent starts the screen it names. */
    private fun tap(n: Notification): Intent {
        n.contentIntent.send()
        // Robolectric records the started activity; nextStartedActivity removes it from the queue,
        // so each tap returns its own intent.
        return shadowOf(app).nextStartedActivity
    }

    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java))

    private fun text(n: Notification) = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    private fun status(chat: FragChat, text: String): Int {
        val list = chat.lstContent
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { text in TestApp.texts(it) }
        return shadowOf(row.findViewById<ImageView>(R.id.ivStatus)!!.drawable).createdFromResId
    }

    private fun serverUser(first: String, last: String): User {
        // A random seven-digit suffix, e.g. +15551234567, makes it unlikely that users added to
        // the one shared server share a number.
        val id = TestApp.server.addUser("+1555" + (1000000..9999999).random(), "US", first, last)
        // The JSON is the user as the server shows it to itself, token included; Gson needs
        // UriDeserializer for User's Uri fields.
        return GsonBuilder().registerTypeAdapter(Uri::class.java, UriDeserializer()).create()
                .fromJson(TestApp.server.userJson(id), User::class.java)
    }
}
