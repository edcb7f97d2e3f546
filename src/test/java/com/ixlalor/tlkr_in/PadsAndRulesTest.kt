/*
 * Robolectric checks on a bare AppCompatActivity: both keypads are driven through their key views
 * by press and their listener output is compared, FragContacts is fed through Global.contacts to
 * check its title rows, and Global.getAvatarForHistory is checked against a contact list. tearDown
 * destroys the activity and resets Global.user and Global.contacts, which outlive each test.
 */
package com.ixlalor.tlkr_in

import android.net.Uri
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.ixlalor.tlkr_in.customs.PhoneDialPad
import com.ixlalor.tlkr_in.customs.PhoneNumberPad
import com.ixlalor.tlkr_in.fragments.FragContacts
import com.ixlalor.tlkr_in.globals.Global
import com.ixlalor.tlkr_in.models.History
import com.ixlalor.tlkr_in.models.PhoneDialPadEvent
import com.ixlalor.tlkr_in.models.User
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Rules the home jobs rest on: the two keypads, FragContacts' section titles, history avatars. */
@RunWith(RobolectricTestRunner::class)
class PadsAndRulesTest {
    private val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
    private val activity = controller.get()
    private val keys = intArrayOf(R.id.number_0, R.id.number_1, R.id.number_2, R.id.number_3, R.id.number_4,
        R.id.number_5, R.id.number_6, R.id.number_7, R.id.number_8, R.id.number_9)

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
        Global.user = null
        Global.contacts.onNext(emptyList())
    }

    /**
     * '<' presses the delete key and a digit presses keys[digit], e.g. '3' - '0' = 3; any other
     * character falls outside keys and throws.
     */
    private fun View.press(keysPressed: String) =
        keysPressed.forEach { findViewById<View>(if (it == '<') R.id.number_del else keys[it - '0'])!!.performClick() }

    @Test
    fun dialPadAppendsDeletesAndCallsWithTheTypedDigits() {
        val pad = PhoneDialPad(activity)
        val events = ArrayList<String>()
        pad.setListener { e, v -> events.add("$e $v") }
        val call = pad.findViewById<View>(R.id.btCall)!!

        pad.press("<")
        assertEquals(emptyList<String>(), events)
        pad.press("120<3")
        // Each edit reports the whole value: 1, 12, 120, then '<' drops the 0, then 3 gives 123.
        assertEquals(listOf("VALUE_CHANGED 1", "VALUE_CHANGED 12", "VALUE_CHANGED 120", "VALUE_CHANGED 12", "VALUE_CHANGED 123"), events)
        assertTrue(call.isClickable)
        assertEquals(1f, call.alpha)
        // A long press on 0 is consumed but adds no event: 5 edits plus CALL make 6.
        assertTrue(pad.findViewById<View>(R.id.number_0)!!.performLongClick())
        call.performClick()
        assertEquals("${PhoneDialPadEvent.CALL} 123", events.last())
        assertEquals(6, events.size)

        pad.press("<<<")
        // Three deletes empty the value, which is still reported; the empty pad disables and
        // half-dims the call key.
        assertEquals("VALUE_CHANGED ", events.last())
        assertFalse(call.isClickable)
        assertEquals(0.5f, call.alpha)
    }

    @Test
    fun numberPadReportsTheWholeValueAfterEachEdit() {
        val pad = PhoneNumberPad(activity)
        val values = ArrayList<String>()
        pad.setListener { values.add(it) }
        pad.press("<90<05<<<")
        // Trace: the first '<' on an empty pad reports nothing, then 9, 90, '<' gives 9, then 90,
        // 905, and three deletes give 90, 9 and the empty value.
        assertEquals(listOf("9", "90", "9", "90", "905", "90", "9", ""), values)
    }

    @Test
    fun contactListGetsATitleRowWheneverTheFirstLetterChanges() {
        val frag = FragContacts.newInstance(FragContacts.TYPE_PHONE_CALL)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, frag).commitNow()
        Global.contacts.onNext(listOf("adam", "Alice", "", null, "Bob", "bea", "1st", "Carl", "alex")
            .map { User(null, it, "X", "+100") })
        val list = frag.view!!.findViewById<RecyclerView>(R.id.lstContent)!!
        val ad = list.adapter!!
        val rows = (0 until ad.itemCount).map {
            ad.createViewHolder(list, ad.getItemViewType(it)).also { h -> ad.bindViewHolder(h, it) }.itemView
        }
        // Titles keep the list order, not a sort: one appears whenever the upper-cased first
        // letter differs from the row before, so adam and Alice share A, 1st gets 1 and alex after
        // Carl gets a second A; the blank and null names give no row.
        assertEquals(listOf("A", "adam X", "Alice X", "B", "Bob X", "bea X", "1", "1st X", "C", "Carl X", "A", "alex X"),
            rows.map { TestApp.texts(it).single() })
    }

    @Test
    fun historyAvatarIsTheOtherPartysFoundByIdThenByPhone() {
        val mine = Uri.parse("content://a/me")
        val byId = Uri.parse("content://a/7")
        val byPhone = Uri.parse("content://a/phone")
        fun h(caller: Int?, callee: Int?, callerPhone: String?, calleePhone: String?) =
            History(1, caller, callee, null, calleePhone, 0, 0, null, null, callerPhone, null, null, null)
        Global.contacts.onNext(listOf(User(1, null, null, "+911").also { it.avatarUri = mine },
            User(7, null, null, "+917").also { it.avatarUri = byId },
            User(null, null, null, "+918").also { it.avatarUri = byPhone }))
        // With no Global.user there is no own side, so the result is null even though every
        // contact matches.
        assertNull(Global.getAvatarForHistory(h(1, 7, "+911", "+917")))

        Global.user = User(1)
        assertEquals(byId, Global.getAvatarForHistory(h(1, 7, "+911", "+918")))
        assertEquals(byId, Global.getAvatarForHistory(h(7, 1, "+918", "+911")))
        // Id 9 matches no contact, so the callee's phone +918 decides.
        assertEquals(byPhone, Global.getAvatarForHistory(h(1, 9, "+911", "+918")))
        assertEquals(byPhone, Global.getAvatarForHistory(h(null, 1, "+918", "+911")))
        assertNull(Global.getAvatarForHistory(h(1, null, "+911", "+000")))
    }
}
