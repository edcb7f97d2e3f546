/*
 * Shows the home screen's favorite contacts and recent calls in RecyclerViews, and has a layout
 * and setup for an offers list. onCreateView inflates and sets up the lists once. onResume reloads
 * the call history from TLKRApi and refilters favorites from the current Global.contacts value.
 * Both lists are refilled in place and their adapters notified. Tapping an entry passes a User to
 * HomeActivity.showContactCall, and the search icon posts an event.
 */
package com.ixlalor.tlkr_in.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.ixlalor.tlkr_in.R
import com.ixlalor.tlkr_in.activities.HomeActivity
import com.ixlalor.tlkr_in.adapters.FavoritesAdapter
import com.ixlalor.tlkr_in.adapters.OffersAdapter
import com.ixlalor.tlkr_in.adapters.RecentsAdapter
import com.ixlalor.tlkr_in.apis.TLKRApi
import com.ixlalor.tlkr_in.eventbus.InternalEvent
import com.ixlalor.tlkr_in.globals.Global
import com.ixlalor.tlkr_in.models.History
import com.ixlalor.tlkr_in.models.User
import org.greenrobot.eventbus.EventBus

@Suppress("DEPRECATION")
class FragHome : BaseFragment() {
    @BindView(R.id.lstFavorites)
    lateinit var lstFavorites: RecyclerView

    @BindView(R.id.lstOffers)
    lateinit var lstOffers: RecyclerView

    @BindView(R.id.lstRecents)
    lateinit var lstRecents: RecyclerView

    private var rootView: View? = null
    /**
     * Refilled in place rather than reassigned, so the click handler's favorites[it] indexes the
     * same list the adapter was built with.
     */
    private var favorites = ArrayList<User>()
    private var histories = ArrayList<History>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // An already inflated view is rebound and reused
        if (rootView == null ||
            ButterKnife.bind(this, rootView!!) == null ) {

            // Runs only on first creation, so initControls, and with it the contacts subscription,
            // runs once per inflated view.
            rootView = inflater.inflate(R.layout.frag_home, container, false)
            ButterKnife.bind(this, rootView!!)

            initControls()
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        getCallHistory()
        // The value is null until contacts have been loaded; favorites are then filled by the
        // subscription instead.
        Global.contacts.value?.let { refreshFavorites(it) }
    }

    private fun initControls() {
        initFavorites()
        initRecents()
    }

    private fun initFavorites() {
        lstFavorites.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        lstFavorites.adapter = FavoritesAdapter(activity!!, favorites) {
            (activity as? HomeActivity)?.showContactCall(favorites[it])
        }

        // Every later emission of Global.contacts refilters the favorites.
        subscribers.add(Global.contacts.subscribe {
            refreshFavorites(it)
        })
    }

    private fun refreshFavorites(users: List<User>) {
        favorites.clear()
        // Contacts [A favorite, B not, C favorite] give favorites [A, C], so tapping position 1
        // opens C.
        favorites.addAll(users.filter { it.favorite })
        lstFavorites.adapter?.notifyDataSetChanged()
    }

    private fun initOffers() {
        lstOffers.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        lstOffers.adapter = OffersAdapter(activity!!, null) {}
    }

    private fun initRecents() {
        lstRecents.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        lstRecents.adapter = RecentsAdapter(activity!!, histories) {
            val history = histories[it]

            val user = User(null)
            // When the signed-in user placed the call, the other party is the callee. The nested
            // user's details are used first, falling back to the flat name and phone fields when
            // that object is null.
            if (Global.user?.id == history.caller_id) {
                user.id = history.callee?.id
                user.first_name = history.callee?.fullName ?: history.callee_name
                user.phone = history.callee?.phone ?: history.callee_phone
                user.avatar = history.callee?.avatar
                user.country_code = history.callee?.country_code
            } else {
                user.id = history.caller?.id
                user.first_name = history.caller?.fullName ?: history.caller_name
                user.phone = history.caller?.phone ?: history.caller_phone
                user.avatar = history.caller?.avatar
                user.country_code = history.caller?.country_code
            }

            (activity as? HomeActivity)?.showContactCall(user)
        }
    }

    private fun getCallHistory() {
        // The error argument is ignored, and a null list leaves the previously shown history
        // unchanged.
        TLKRApi.getCallHistory { list, _ ->
            list?.let {
                histories.clear()
                histories.addAll(it)
                lstRecents.adapter?.notifyDataSetChanged()
            }
        }
    }

    @OnClick(R.id.ivSearch)
    fun onSearch() {
        EventBus.getDefault().post(InternalEvent(InternalEvent.TYPE_SHOW_DIAL, null))
    }
}
