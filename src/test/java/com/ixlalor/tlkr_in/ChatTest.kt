/*
 * Runs HomeActivity under Robolectric through the chat inbox and a single chat, talking to
 * TestApp.server through TLKRApi. setUp makes Ann the signed-in user in both Global and
 * PrefHelper. Other users act through request, which swaps Global.token to theirs for one call and
 * waits for the answer before switching back. Screens are reached by tapping views and read by
 * finding RecyclerView rows by their text, so each step idles the looper first. tearDown stops the
 * Sinch client, destroys any launched activity, and clears the globals and device contacts so
 * later tests start empty.
 */
package com.ixlalor.tlkr_in

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.GsonBuilder
import com.ixlalor.tlkr_in.activities.HomeActivity
import com.ixlalor.tlkr_in.apis.TLKRApi
import com.ixlalor.tlkr_in.customs.UriDeserializer
import com.ixlalor.tlkr_in.firebase.MyFirebaseMessagingService
import com.ixlalor.tlkr_in.fragments.FragChat
import com.ixlalor.tlkr_in.fragments.FragContacts
import com.ixlalor.tlkr_in.fragments.FragMessages
import com.ixlalor.tlkr_in.globals.Global
import com.ixlalor.tlkr_in.models.Chat
import com.ixlalor.tlkr_in.models.ChatRoom
import com.ixlalor.tlkr_in.models.User
import com.ixlalor.tlkr_in.utils.PrefHelper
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
import org.robolectric.shadows.ShadowEnvironment
import stubs.contacts.FakeContactsProvider
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Jobs 14 and 15: the chat inbox and a chat, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    private lateinit var app: Application
    private lateinit var me: User
    /**
     * Null until launchHome runs, so tearDown skips tests that never opened the home screen.
     */
    private var home: ActivityController<HomeActivity>? = null

    @Before
    fun setUp() {
        app = TestApp.setUp()
        me = serverUser("Ann", "A")
        Global.user = me
        Global.token = me.token
        PrefHelper.saveUserInfo(app, me)
        PrefHelper.saveToken(app, me.token)
    }

    @After
    fun tearDown() {
        // Stops the client through the activity while it still exists, before the lifecycle is
        // torn down.
        home?.get()?.sinchServiceInterface?.stopClient()
        home?.pause()?.stop()?.destroy()
        FakeContactsProvider.clear()
        Global.user = null
        Global.token = null
    }

    @Test
    fun inboxRoomsSearchReadReceiptsAndNewChat() {
        val bob = serverUser("Bob", "B")
        val cid = serverUser("Cid", "C")
        val dee = serverUser("Dee", "D")
        // Bob writes last in his room and Ann writes last in Cid's, so only Cid's row shows Ann's
        // own sent mark.
        request<Chat>(bob) { TLKRApi.sendChatMessage(me.id!!, "Hello Ann", it) }
        request<Chat>(me) { TLKRApi.sendChatMessage(cid.id!!, "Lunch?", it) }
        FakeContactsProvider.register()
        FakeContactsProvider.addContact("Dee D", dee.phone, null)
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        val home = launchHome(null)
        // Delivers the permission result directly with request code 1001; the grant above is what
        // the app's own permission check sees, so the contacts sync runs.
        home.onRequestPermissionsResult(1001, arrayOf(Manifest.permission.READ_CONTACTS), intArrayOf(PackageManager.PERMISSION_GRANTED))

        tap(home, R.id.btnMessages)
        TestApp.idle()
        val inbox = shown(home) as FragMessages
        // Uses containsAll, since rows may hold more text besides names and last messages.
        assertTrue(texts(inbox.lstContent).containsAll(listOf("Bob B", "Hello Ann", "Cid C", "Lunch?")))
        assertEquals(R.drawable.chat_sent, status(row(inbox.lstContent, "Cid C")))

        // Search ignores case and looks at both the last message and the name. "LUNCH" finds Cid
        // through his message, "bob" finds Bob by name, and empty text brings both rooms back.
        inbox.etSearch.setText("LUNCH")
        assertEquals(listOf("Cid C"), names(inbox.lstContent))
        inbox.etSearch.setText("bob")
        assertEquals(listOf("Bob B"), names(inbox.lstContent))
        inbox.etSearch.setText("")
        assertEquals(2, names(inbox.lstContent).size)

        // Cid reads the message; the read push marks the room read
        request<Chat>(cid) { TLKRApi.markChatsAsRead(me.id!!, it) }
        // A data push naming Cid's id reaches the app, and after the looper runs, his room's mark
        // changes from sent to read.
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onMessageReceived(
                RemoteMessage.Builder("me").addData("type", "0").addData("user_id", cid.id.toString()).build())
        TestApp.idle(200)
        assertEquals(R.drawable.chat_read, status(row(inbox.lstContent, "Cid C")))

        tap(home, R.id.btAdd)
        TestApp.idle()
        val contacts = shown(home) as FragContacts
        // Dee is known only as a phone-book contact whose number matches a server user; tapping
        // her opens a chat bearing her name.
        row(contacts.lstContent, "Dee D").performClick()
        TestApp.idle()
        assertEquals("Dee D", (shown(home) as FragChat).tvName.text.toString())
    }

    @Test
    fun chatHistorySendDownloadOpenAndMarkRead() {
        val bob = serverUser("Bob", "B")
        request<Chat>(bob) { TLKRApi.sendChatMessage(me.id!!, "Hi Ann", it) }
        val notes = File(app.cacheDir, "notes.txt").apply { writeText("minutes") }
        // Bob's history now holds a text and then a file, ahead of the messages Ann sends below.
        request<Chat>(bob) { TLKRApi.sendChatFile(me.id!!, Uri.fromFile(notes), it) }
        // public directories under the external storage directory, as on a device
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        // The notification extras make the home screen open straight into the chat with Bob.
        val home = launchHome(Intent(app, HomeActivity::class.java).putExtra(Global.NOTI_USER_ID, bob.id)
                .putExtra(Global.NOTI_USER_FNAME, "Bob").putExtra(Global.NOTI_USER_LNAME, "B"))
        val chat = shown(home) as FragChat
        assertEquals("Bob B", chat.tvName.text.toString())
        assertTrue(texts(chat.lstContent).containsAll(listOf("Hi Ann", "notes.txt", "Download")))
        var rooms: List<ChatRoom>? = null
        request<List<ChatRoom>>(me) { done -> TLKRApi.getChatRooms { r, e -> rooms = r; done(r, e) } }
        // Opening the chat has marked Bob's messages read on the server, as the single room
        // reports.
        assertEquals(true, rooms!!.single().readed)

        chat.etMessage.setText("Hello Bob")
        tap(home, R.id.tvSend)
        assertTrue("Hello Bob" in texts(chat.lstContent))
        tap(home, R.id.ivAttach)
        // Item 0 and then item 1 of the dialogs lead to the picker answered with the photo;
        // further down, item 1 of the first dialog alone leads to the picker answered with a text
        // file.
        pick(0)
        pick(1)
        val photo = File(app.cacheDir, "photo.png").also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }
        reply(home, photo)
        tap(home, R.id.ivAttach)
        pick(1)
        reply(home, File(app.cacheDir, "report.txt").apply { writeText("report") })
        assertTrue("report.txt" in texts(chat.lstContent))
        var history: List<Chat>? = null
        request<List<Chat>>(me) { done -> TLKRApi.getChatHistory(bob.id!!) { h, e -> history = h; done(h, e) } }
        // The five entries in order are Hi Ann, notes.txt, Hello Bob, the photo and report.txt.
        // The two texts share a type, the two plain files share another, and the photo has its
        // own.
        assertEquals(listOf(0, 2, 0, 1, 2), history!!.map { it.type })
        assertEquals("Hello Bob", history!![2].text)
        // Only the photo row shows its image view.
        assertEquals(1, (0 until chat.lstContent.childCount).count {
            chat.lstContent.getChildAt(it).findViewById<View>(R.id.ivPhoto)!!.visibility == View.VISIBLE })

        // Rows are looked up among laid-out children only, so the notes.txt row must be scrolled
        // into view first.
        chat.lstContent.scrollToPosition(1)
        TestApp.idle(50)
        row(chat.lstContent, "notes.txt").findViewById<View>(R.id.tvDownload)!!.performClick()
        TestApp.idle()
        val open = row(chat.lstContent, "notes.txt").findViewById<TextView>(R.id.tvDownload)!!
        // After the download, the same button reads Open and opens the saved copy.
        assertEquals("Open", open.text.toString())
        open.performClick()
        // Skips activities started earlier until the view intent turns up.
        val view = generateSequence { shadowOf(app).nextStartedActivity }.first { it.action == Intent.ACTION_VIEW }
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("text/plain", view.type)
        // The copy saved in the public Downloads directory is shared through the app's
        // FileProvider.
        assertEquals("content://com.ixlalor.tlkr_in.fileprovider/downloads/notes.txt", view.data.toString())
        assertEquals("minutes", File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "notes.txt").readText())
    }

    private fun launchHome(intent: Intent?): HomeActivity {
        home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup()
        TestApp.idle()
        return home!!.get()
    }

    /** Runs a request as the user (the stand-in server knows users by token) and waits for its answer. */
    private fun <T> request(from: User, call: ((T?, String?) -> Unit) -> Unit) {
        var done = false
        Global.token = from.token
        // This callback only marks the answer; callers that need the result wrap it, as the room
        // and history checks do.
        call { _, _ -> done = true }
        // Polls in 100 ms idles for up to 10 s. On timeout it just returns, and the caller's own
        // assertions reveal the missing answer.
        val end = System.currentTimeMillis() + 10000
        while (!done && System.currentTimeMillis() < end) TestApp.idle(100)
        // Restores Ann's token whether or not an answer came, so the app keeps acting as her.
        Global.token = me.token
    }

    private fun shown(a: HomeActivity) = a.supportFragmentManager.findFragmentById(R.id.container)

    private fun tap(a: Activity, id: Int) {
        // performClick returns true only when a click listener ran, so a tap on a view without a
        // handler fails here.
        assertTrue(a.findViewById<View>(id)!!.performClick())
        TestApp.idle(50)
    }

    /** Picks an item of the dialog on screen. */
    private fun pick(index: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, index, index.toLong())
        // Idles so the dialog's choice can open its next dialog or picker before the next step.
        TestApp.idle(50)
    }

    /** The picker the fragment started answers with the file. */
    private fun reply(a: Activity, file: File) {
        val request = shadowOf(a).nextStartedActivityForResult
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        TestApp.idle()
    }

    private fun texts(list: RecyclerView) = TestApp.texts(list)

    /**
     * Idles first so the filtered list is bound before the names are read.
     */
    private fun names(list: RecyclerView) = TestApp.idle(50).let { (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvName)!!.text.toString() } }

    /**
     * Searches only attached children; first throws if no row on screen holds the text.
     */
    private fun row(list: RecyclerView, text: String): View =
            (0 until list.childCount).map { list.getChildAt(it) }.first { text in TestApp.texts(it) }

    /**
     * Returns the resource id the status drawable was made from, for comparison with chat_sent and
     * chat_read.
     */
    private fun status(row: View) = shadowOf(row.findViewById<ImageView>(R.id.ivStatus)!!.drawable).createdFromResId

    private fun serverUser(first: String, last: String): User {
        // A random seven-digit suffix after +1555 makes a clash with users added earlier on the
        // shared server unlikely.
        val id = TestApp.server.addUser("+1555" + (1000000..9999999).random(), "US", first, last)
        // Reads the server's JSON for the new user into the app's User model, with UriDeserializer
        // handling Uri values.
        return GsonBuilder().registerTypeAdapter(Uri::class.java, UriDeserializer()).create()
                .fromJson(TestApp.server.userJson(id), User::class.java)
    }
}
