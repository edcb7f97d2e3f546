/*
 * Drives HomeActivity's tabs against TestApp.server: recents and favorites with the call sheet,
 * the contacts sync, the contacts and chat contact lists, the dial pad, the profile with avatar
 * and logout, and the monthly subscription check. setUp empties the shared Global lists, adds the
 * owner Meg on the server and signs her in through Global only. home() then builds the activity,
 * idles and drops the intents started while opening, so later checks see only what a tap started.
 * tearDown runs pending ButterKnife work, stops Sinch, destroys the activity, and clears the
 * session, talk time, subscription and recorded purchases.
 */
package com.ixlalor.tlkr_in

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.android.billingclient.api.BillingClient
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.ixlalor.tlkr_in.activities.HomeActivity
import com.ixlalor.tlkr_in.activities.LoginActivity
import com.ixlalor.tlkr_in.activities.ScratchCodeActivity
import com.ixlalor.tlkr_in.activities.VoiceCallActivity
import com.ixlalor.tlkr_in.apis.TLKRApi
import com.ixlalor.tlkr_in.fragments.FragChat
import com.ixlalor.tlkr_in.fragments.FragContacts
import com.ixlalor.tlkr_in.fragments.FragMain
import com.ixlalor.tlkr_in.fragments.FragProfile
import com.ixlalor.tlkr_in.globals.Global
import com.ixlalor.tlkr_in.models.User
import com.ixlalor.tlkr_in.services.SinchService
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
import stubs.contacts.FakeContactsProvider
import java.io.File
import kotlin.random.Random

/** Jobs 5-8, 16 and 20 of issue 9: the home screen's tabs, contacts sync, profile, subscription. */
@RunWith(RobolectricTestRunner::class)
class HomeScreensTest {
    private val server = TestApp.server
    private var controller: ActivityController<HomeActivity>? = null
    /**
     * The owner's server id, used for her talk time and her avatar path.
     */
    private var me = 0

    @Before
    fun setUp() {
        TestApp.setUp()
        Global.talkTime = null
        // The Global lists outlive each test, so they are reset to empty lists before the screen
        // subscribes to them.
        Global.favorites.onNext(emptyList())
        Global.tlkrContacts.onNext(emptyList())
        Global.contacts.onNext(emptyList())
        me = server.addUser(phone(), "IN", "Meg", "Owner")
        Global.user = Gson().fromJson(server.userJson(me), User::class.java)
        Global.token = server.token(me)
    }

    @After
    fun tearDown() {
        TestApp.idle(0) // runs ButterKnife's re-enabling of clicks, posted by the last click
        controller?.get()?.getSinchServiceInterface()?.stopClient()
        controller?.pause()?.stop()?.destroy()
        Global.user = null
        Global.token = null
        Global.talkTime = null
        Global.subscribed = false
        BillingClient.clearPurchases()
    }

    /**
     * Gives +91 followed by a number from 7000000000 to 7999999998, since nextLong(999999999)
     * returns 0 up to 999999998.
     */
    private fun phone() = "+91" + (7000000000L + Random.nextLong(999999999L))

    private fun home(): HomeActivity {
        controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        TestApp.idle()
        // Clears intents such as the permission request made during start-up.
        return controller!!.get().also { shadowOf(it).clearNextStartedActivities() }
    }

    private fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!
    private fun <T : View> View.v(id: Int): T = findViewById<T>(id)!!

    private fun rows(rv: RecyclerView) = (0 until rv.childCount).map { rv.getChildAt(it) }

    /**
     * Null while the call sheet is hidden; otherwise the first text in it, taken as the contact's
     * name.
     */
    private fun sheetName(a: HomeActivity): String? =
        if (a.v<View>(R.id.lytContactCallRoot).visibility == View.VISIBLE)
            TestApp.texts(a.v<View>(R.id.lytContactCall)).first().trim() else null

    /**
     * Every such contact has the last name X, so lists show the first name followed by X.
     */
    private fun contact(id: Int?, first: String, phone: String, favorite: Boolean = false) =
        User(id, first, "X", phone).also { it.favorite = favorite }

    @Test
    fun homeTabShowsRecentsAndFavoritesAndOpensTheCallSheetAndTheDialTab() {
        val friend = server.addUser(phone(), "IN", "Zed", "Friend")
        // A call to Zed puts him in the recents once the server has answered.
        TLKRApi.startCall(friend, null, null, 0) { _, _ -> }
        TestApp.idle(800)
        // Only Fay is a favorite, so she alone appears in the favorites row.
        Global.contacts.onNext(listOf(contact(null, "Fay", phone(), true), contact(null, "Nof", phone())))
        val a = home()

        val favorites = a.v<RecyclerView>(R.id.lstFavorites)
        assertEquals(listOf("Fay X"), rows(favorites).flatMap { TestApp.texts(it) })
        val recents = rows(a.v(R.id.lstRecents))
        assertEquals("Zed Friend", TestApp.texts(recents[0])[0])

        rows(favorites)[0].performClick()
        assertEquals("Fay X", sheetName(a))
        recents[0].performClick()
        assertEquals("Zed Friend", sheetName(a))
        // After Zed's recent row is tapped, the sheet shows its call layout.
        assertEquals(View.VISIBLE, a.v<View>(R.id.lytCall).visibility)

        a.v<View>(R.id.ivSearch).performClick()
        TestApp.idle(100)
        // The search icon switches the pager to page 1, the dial pad page used in the dial test.
        assertEquals(1, a.v<ViewPager>(R.id.viewPager).currentItem)
    }

    @Test
    fun contactsSyncMergesDeviceContactsFavoritesAndTlkrUsers() {
        val friendPhone = phone()
        val friend = server.addUser(friendPhone, "GB", "Zed", "Friend")
        FakeContactsProvider.register()
        FakeContactsProvider.clear()
        FakeContactsProvider.addContact("Zed in phonebook", friendPhone, null)
        FakeContactsProvider.addContact("Amy", "+15550001111", null)
        TLKRApi.addFavorite("+15550001111") { _, _ -> }
        val a = home()
        // All grants are 0, which is PERMISSION_GRANTED, yet the first result below syncs nothing:
        // the app goes by the actual permission, not by this array.
        val grants = intArrayOf(0, 0, 0, 0, 0)
        val perms = arrayOf(Manifest.permission.READ_CONTACTS)

        a.onRequestPermissionsResult(1001, perms, grants)
        TestApp.idle(800)
        assertTrue("no sync without the permission", Global.contacts.value!!.isEmpty())

        shadowOf(a.application).grantPermissions(Manifest.permission.READ_CONTACTS)
        a.onRequestPermissionsResult(1001, perms, grants)
        TestApp.idle()
        val list = Global.contacts.value!!
        // Amy stays a phone-book entry with no server id but is a favorite through the server. Zed
        // matches a server user by phone and takes the server's first name rather than the
        // phone-book one.
        assertEquals(listOf("Amy", "Zed"), list.map { it.first_name })
        assertEquals(listOf(null, friend), list.map { it.id })
        assertEquals(listOf(true, false), list.map { it.favorite })
        assertEquals(listOf("+15550001111", friendPhone), list.map { it.phone })
    }

    @Test
    fun contactsTabSectionsSearchFavoriteToggleAndTaps() {
        val bob = server.addUser(phone(), "IN", "Bob", "X")
        val a = home()
        val nav = a.v<BottomNavigationView>(R.id.bottomNavigationView)
        // The navProfile item is titled Contacts and opens the contacts list.
        assertEquals("Contacts", nav.menu.findItem(R.id.navProfile).title)
        nav.selectedItemId = R.id.navProfile
        TestApp.idle(100)
        // A lower-case name, two names under A, and one empty name exercise the sections.
        Global.contacts.onNext(listOf(contact(null, "adam", phone()), contact(null, "Alice", phone()),
            contact(bob, "Bob", phone()), contact(null, "", phone())))
        TestApp.idle(100)
        // The contacts list is a child fragment of the first top-level fragment, not the fragment
        // in the container.
        val frag = a.supportFragmentManager.fragments[0].childFragmentManager.fragments.first { it is FragContacts }
        val list = frag.view!!.v<RecyclerView>(R.id.lstContent)
        // adam and Alice share the A header despite their case, and the contact with an empty name
        // gets no row.
        assertEquals(listOf("A", "adam X", "Alice X", "B", "Bob X"), TestApp.texts(list))

        frag.view!!.v<EditText>(R.id.etSearch).setText("BO")
        TestApp.idle(100)
        assertEquals(listOf("B", "Bob X"), TestApp.texts(list))
        // Row 0 is the B header, so row 1 is Bob's.
        val star = rows(list)[1].v<ImageView>(R.id.ivFavorite)
        star.performClick()
        TestApp.idle(800)
        // The first tap added Bob as a favorite, so the star shows the filled drawable.
        assertEquals(R.drawable.ic_favorite, shadowOf(star.drawable).createdFromResId)
        star.performClick() // the server removes it only if the first tap added it
        TestApp.idle(800)
        assertEquals(R.drawable.ic_unfavorite, shadowOf(star.drawable).createdFromResId)

        rows(list)[1].performClick()
        assertEquals("Bob X", sheetName(a))

        // A contacts list of the chat kind, opened in the container, lists only Bob, the one
        // contact with a server id.
        a.replaceFragment(FragContacts.newInstance(FragContacts.TYPE_CHAT))
        TestApp.idle(100)
        val chatList = a.supportFragmentManager.findFragmentById(R.id.container)!!.view!!.v<RecyclerView>(R.id.lstContent)
        assertEquals(listOf("B", "Bob X"), TestApp.texts(chatList))
        rows(chatList)[1].performClick()
        TestApp.idle(300)
        // Tapping Bob there opens a chat rather than the call sheet.
        assertTrue(a.supportFragmentManager.findFragmentById(R.id.container) is FragChat)
    }

    @Test
    fun dialTabShowsMinutesAddsMinutesAndPlacesAPhoneCall() {
        // 600 seconds of talk time shows as 10 mins.
        server.setTalkTime(me, 600)
        val a = home()
        a.v<ViewPager>(R.id.viewPager).currentItem = 1
        TestApp.idle(100)
        val page = a.v<View>(R.id.phoneDialPad).parent as View
        assertEquals("10 mins", page.v<TextView>(R.id.tvMins).text.toString())
        // The country shown comes from the owner's IN country code.
        assertEquals("INDIA", page.v<TextView>(R.id.tvCountry).text.toString())

        page.v<View>(R.id.btAddMins).performClick()
        assertEquals(ScratchCodeActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)

        val keys = intArrayOf(R.id.number_0, R.id.number_1, R.id.number_2, R.id.number_3, R.id.number_4,
            R.id.number_5, R.id.number_6, R.id.number_7, R.id.number_8, R.id.number_9)
        "98765432100".forEach { page.v<View>(keys[it - '0']).performClick() }
        page.v<View>(R.id.number_del).performClick()
        assertEquals("+919876543210", page.v<TextView>(R.id.tvPhone).text.toString())
        page.v<View>(R.id.btCall).performClick()
        TestApp.idle()
        val call = shadowOf(a).nextStartedActivity
        assertEquals(VoiceCallActivity::class.java.name, call.component!!.className)
        // The call screen receives the dialled number inside its call info extra.
        assertTrue(call.getStringExtra(SinchService.CALL_INFO)!!.contains("+919876543210"))
    }

    @Test
    fun profileShowsTheUserChangesTheAvatarAndLogsOut() {
        val a = home()
        // Left before its delayed font override runs, the profile skips the override; back shows
        // the tabs again.
        a.v<View>(R.id.ivTopAvatar).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (a.supportFragmentManager.findFragmentById(R.id.container) as FragProfile).view!!.v<View>(R.id.ivBack).performClick()
        TestApp.idle(300)
        assertTrue(a.supportFragmentManager.findFragmentById(R.id.container) is FragMain)
        a.v<View>(R.id.ivTopAvatar).performClick()
        TestApp.idle(100)
        val profile = a.supportFragmentManager.findFragmentById(R.id.container) as FragProfile
        val texts = TestApp.texts(profile.view!!)
        assertTrue(texts.toString(), texts.contains("Meg Owner") && texts.contains(Global.user!!.phone!!))

        shadowOf(a.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Item 1 of the avatar dialog starts the picker, which is answered below with a 4x4 PNG.
        profile.view!!.v<View>(R.id.ivAvatar).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, 1, 1)
        val picked = File(a.cacheDir, "me.png")
        picked.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val pick = shadowOf(a).nextStartedActivityForResult
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        TestApp.idle()
        // The upload stores the avatar under avatars/ and the owner's id, and the saved user holds
        // the same path.
        assertTrue(Global.user!!.avatar!!.startsWith("avatars/$me/"))
        assertEquals(Global.user!!.avatar, PrefHelper.readUserInfo(a)!!.avatar)
        PrefHelper.saveToken(a, Global.token)
        Global.user = null // a new start reads the saved session, as through SplashActivity
        val restart = Robolectric.buildActivity(HomeActivity::class.java).setup()
        TestApp.idle()
        // The new activity shows a 4-pixel-wide bitmap, the uploaded image loaded back for the
        // saved user.
        assertEquals(4, (restart.get().ivTopAvatar.drawable as BitmapDrawable).bitmap.width)
        restart.pause().stop().destroy()

        profile.view!!.v<View>(R.id.btLogout).performClick()
        // Logout clears the in-memory user and the saved token, starts login and finishes the home
        // screen.
        assertNull(Global.user)
        assertNull(PrefHelper.readToken(a))
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue(a.isFinishing)
    }

    @Test
    fun monthlySubscriptionIsUnpaidUntilAPurchaseIsRecorded() {
        val a = home()
        var purchased = 0
        // The callback runs only when BillingClient reports the subscription, which also sets
        // Global.subscribed.
        a.checkMonthlySubscription { purchased++ }
        TestApp.idle(200)
        assertEquals(0, purchased)
        assertFalse(Global.subscribed)

        // Records a purchase of the monthly SKU, so the second check succeeds.
        BillingClient.recordPurchase(BillingClient.SkuType.SUBS, "call_month_subscription")
        a.checkMonthlySubscription { purchased++ }
        TestApp.idle(200)
        assertEquals(1, purchased)
        assertTrue(Global.subscribed)
    }
}
