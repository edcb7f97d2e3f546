/*
 * Shows the user's chat rooms as a list narrowed by a search box, and opens a chat or the contact
 * picker from it. onResume fetches the rooms from TLKRApi into chatRooms, and filterChatRooms
 * copies the matching ones into filtered, which is the same list object the adapter draws from.
 * Every change therefore clears and refills filtered in place and then notifies the adapter.
 * Typing in the search box refilters the list. Event bus messages either fetch the rooms again or
 * mark one room as read.
 */
package com.ixlalor.tlkr_in.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.ixlalor.tlkr_in.R
import com.ixlalor.tlkr_in.adapters.MessagesAdapter
import com.ixlalor.tlkr_in.apis.TLKRApi
import com.ixlalor.tlkr_in.eventbus.InternalEvent
import com.ixlalor.tlkr_in.models.ChatRoom
import com.ixlalor.tlkr_in.models.User
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FragMessages : EventBusFragment() {

    @BindView(R.id.etSearch)
    lateinit var etSearch: EditText
    @BindView(R.id.lstContent)
    lateinit var lstContent: RecyclerView

    private var rootView: View? = null
    private var chatRooms = ArrayList<ChatRoom>()
    private var filtered = ArrayList<ChatRoom>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated view is cached, so a fragment shown again rebinds its fields to the old
        // view and skips initControls, which keeps a second TextWatcher from being added.
        if (rootView != null) {
            ButterKnife.bind(this, rootView!!);
            return rootView;
        }
        rootView = inflater.inflate(R.layout.frag_messages, container, false);
        ButterKnife.bind(this, rootView!!);
        initControls()
        return rootView;
    }

    override fun onResume() {
        super.onResume()
        getChatRooms()
    }

    private fun initControls() {
        lstContent.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        // The click position is an index into filtered, not chatRooms, so the room opened is the
        // one shown in that row.
        lstContent.adapter = MessagesAdapter(activity!!, filtered) {
            val room = filtered[it]
            replaceFragment(FragChat.newInstance(User(room.user_id, room.phone, null,
                    room.first_name,
                    room.last_name,
                    null, null, null, null, null, null, null,
                    room.avatar)))
        }
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                filterChatRooms()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    private fun getChatRooms() {
        // When results are null the current list is left as it is, and the error argument is
        // ignored.
        TLKRApi.getChatRooms { results: List<ChatRoom>?, _ ->
            results?.let {
                chatRooms.clear()
                chatRooms.addAll(it)
                filterChatRooms()
            }
        }
    }

    private fun filterChatRooms() {
        filtered.clear()
        // Matching is a case-insensitive substring test on the full name or the last message text,
        // so "an" matches a room named "Ann Lee". An empty query shows all rooms, and a null text
        // counts as empty.
        etSearch.text.toString().toLowerCase().also {
            if (it.isEmpty())
                filtered.addAll(chatRooms)
            else
                filtered.addAll(chatRooms.filter { room ->
                    room.fullName.toLowerCase().contains(it) ||
                            (room.text ?: "").toLowerCase().contains(it)
                })
        }
        lstContent.adapter?.notifyDataSetChanged()
    }

    // Events
    @OnClick(R.id.btAdd)
    fun onAddChat() {
        replaceFragment(FragContacts.newInstance(FragContacts.TYPE_CHAT))
    }

    //Push notification events
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPushNotification(event: InternalEvent) {
        try {
            if (event.type == InternalEvent.TYPE_INCOMING_MSG) {
                getChatRooms()
            } else if (event.type == InternalEvent.TYPE_READ_MESSAGES) {
                // Filtering keeps the same room objects, so setting readed on the entry in
                // chatRooms also changes the row shown from filtered.
                val index = chatRooms.indexOfFirst { it.user_id == event.data as? Int }
                if (index >= 0) {
                    val room = chatRooms[index]
                    room.readed = true
                    lstContent.adapter?.notifyDataSetChanged()
                }
            }
        } catch (ex: Exception) {
            // Any exception is only logged, and the list is left in whatever state it reached.
            ex.printStackTrace()
        }
    }
}
