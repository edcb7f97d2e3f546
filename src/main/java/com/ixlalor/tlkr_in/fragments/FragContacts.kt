/*
 * Shows a searchable list of contacts from the shared Global.contacts stream, grouped under
 * first-letter title rows, for either placing a phone call or opening a chat. Each emission of the
 * stream refills contacts, then filterContacts narrows it by the search text and makeContactList
 * rebuilds filtered and refreshes the adapter. Typing in etSearch runs the same filter path again.
 * type must be set, through newInstance, before the view is created, because initControls reads it
 * once.
 */
package com.ixlalor.tlkr_in.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.ixlalor.tlkr_in.R
import com.ixlalor.tlkr_in.activities.HomeActivity
import com.ixlalor.tlkr_in.adapters.ContactsAdapter
import com.ixlalor.tlkr_in.apis.TLKRApi
import com.ixlalor.tlkr_in.globals.Global
import com.ixlalor.tlkr_in.models.ContactEvent
import com.ixlalor.tlkr_in.models.ScreenTypes
import com.ixlalor.tlkr_in.models.User

import java.util.Locale

class FragContacts : BaseFragment() {


    @BindView(R.id.lstContent)
    lateinit var lstContent: RecyclerView

    @BindView(R.id.ivBack)
    lateinit var ivBack: ImageView

    @BindView(R.id.etSearch)
    lateinit var etSearch: EditText

    private var rootView: View? = null

    var type = TYPE_PHONE_CALL
    var contacts = arrayListOf<User>()
    private var filtered = arrayListOf<User>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated view is kept across view recreation; only the bindings are redone, so
        // initControls does not add a second subscription and text watcher.
        if (null != rootView) {
            ButterKnife.bind(this, rootView!!)
            return rootView
        }
        rootView = inflater.inflate(R.layout.frag_contacts, container, false)

        ButterKnife.bind(this, rootView!!)
        initControls()

        return rootView
    }

    private fun initControls() {
        if (TYPE_CHAT == type)
            ivBack.visibility = View.VISIBLE

        lstContent.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        // filtered is only ever cleared and refilled in place, never reassigned, and every change
        // ends with notifyDataSetChanged.
        lstContent.adapter = ContactsAdapter(activity!!, filtered) { event, user ->
            when (event) {
                ContactEvent.ITEM_CLICKED -> {
                    if (type == TYPE_PHONE_CALL && activity is HomeActivity) {
                        (activity as  HomeActivity).showContactCall(user)
                    }
                    if (type== TYPE_CHAT) {
                        this.replaceFragment(FragChat.newInstance(user))
                    }
                }
                ContactEvent.FAVORITE -> markFavoriteOrNot(user)
                else -> Unit
            }
        }

        this.subscribers.add(Global.contacts.subscribe {
            contacts.clear()
            // Users with a null or empty first_name are always dropped, and in chat mode users
            // without an id are dropped too; makeContactList relies on first_name being non-empty
            // for its !! and first().
            contacts.addAll(it.asSequence()
                    .filter {
                        (TYPE_CHAT != type || it.id != null) && !it.first_name.isNullOrEmpty()
                    }
            )
            filterContacts()
        })

        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                filterContacts()
            }

        })
    }

    private fun markFavoriteOrNot(user: User) {
        this.showProgressDialog()
        // The call is chosen by the current favorite flag, and the flag flips only when the result
        // is non-null; otherwise the error is shown. A null phone is sent as an empty string.
        if (user.favorite) {
            TLKRApi.removeFavorite(user.phone ?: "") { result, error ->
                this.hideProgressDialog()

                result?.let {
                    user.favorite = false
                    lstContent.adapter?.notifyDataSetChanged()
                } ?: showErrorMessage(error)
            }
        } else {
            TLKRApi.addFavorite(user.phone ?: "") { result, error ->
                this.hideProgressDialog()

                result?.let {
                    user.favorite = true
                    lstContent.adapter?.notifyDataSetChanged()
                } ?: showErrorMessage(error)
            }
        }
    }

    @OnClick(R.id.ivBack)
    fun onBack() {
        popFragment()
    }

    private fun filterContacts() {
        // Matching is a case-insensitive substring test on fullName; a null fullName never matches
        // a non-empty search.
        val search = etSearch.text.toString().lowercase(Locale.getDefault())

        if (search.isEmpty()) {
            makeContactList(contacts)
        } else {
            makeContactList(contacts.asSequence().filter {
                (it.fullName?: "").lowercase(Locale.getDefault()).contains(search)
            }.toList())
        }
    }

    /**
     * Rows are grouped only where neighbours share a first letter: Anna, Alex, Bob gives A, Anna,
     * Alex, B, Bob, while Anna, Bob, Amy gives a second A title row.
     */
    fun makeContactList(users: List<User>) {
        filtered.clear()
        var prefix = ""
        for (u in users.asSequence()) {
            // Insert a title row whenever the first letter changes
            if ( ! (prefix.isNotEmpty() && u.first_name!!.uppercase(Locale.getDefault()).startsWith(prefix))) {
                prefix = u.first_name!!.first().toString().uppercase(Locale.getDefault())
                // A title row is a User built from the letter alone, with title set to true.
                filtered.add(User(null, prefix, null, null).also {
                    it.title = true
                })
            }
            filtered.add(u)
        }

        lstContent.adapter?.notifyDataSetChanged()
    }

    companion object {
        val TYPE_PHONE_CALL = 0
        val TYPE_CHAT = 1

        /**
         * Chat mode also sets the screen type to CONTACTS; phone-call mode leaves it unchanged.
         */
        fun newInstance(type: Int): FragContacts {
            val f = FragContacts()
            f.type = type
            if (TYPE_CHAT == type)
                f.setScreenType(ScreenTypes.CONTACTS)
            return f
        }
    }

}
