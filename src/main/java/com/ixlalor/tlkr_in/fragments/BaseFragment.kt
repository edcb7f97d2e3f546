package com.ixlalor.tlkr_in.fragments

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.ixlalor.tlkr_in.activities.BaseActivity
import com.ixlalor.tlkr_in.activities.HomeActivity
import com.ixlalor.tlkr_in.models.ScreenTypes
import io.reactivex.disposables.CompositeDisposable

/**
 * Reaches the hosting BaseActivity for messages and fragment changes; its screen type is applied
 * to HomeActivity's action bar whenever the fragment is shown.
 */
open class BaseFragment : Fragment() {
    protected val subscribers = CompositeDisposable()
    /**
     * The type stays MAIN unless it is set before the fragment resumes, as FragChat.newInstance
     * does.
     */
    private var screenType = ScreenTypes.MAIN

    fun setScreenType(type: ScreenTypes) {
        screenType = type
    }

    /**
     * Only HomeActivity gets the action bar update, with the enum's name as the first argument.
     * Other hosts are left alone.
     */
    override fun onResume() {
        super.onResume()
        (activity as? HomeActivity)?.setActionBar(screenType.name, screenType)
    }

    /**
     * The screens keep their inflated view and hand it back when they are shown again. The pages
     * of a screen that is being replaced stay on their pager, so each view leaves its parent
     * here, before it is handed back.
     */
    override fun onDestroyView() {
        (view?.parent as? ViewGroup)?.removeView(view)
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Subscriptions are cleared in onDestroy, not onDestroyView, because the view outlives
        // view destruction. clear() disposes them but keeps the container usable.
        subscribers.clear()
        super.onDestroy()
    }

    fun showProgressDialog() {
        (activity as? BaseActivity)?.showProgressDialog()
    }

    fun hideProgressDialog() {
        (activity as? BaseActivity)?.hideProgressDialog()
    }

    fun showErrorMessage(message: String?) {
        (activity as? BaseActivity)?.showErrorMessage(message)
    }

    fun showSuccessMessage(message: String?) {
        (activity as? BaseActivity)?.showSuccessMessage(message)
    }

    fun replaceFragment(fragment: Fragment) {
        (activity as? BaseActivity)?.replaceFragment(fragment)
    }

    fun popFragment() {
        // This pops the entry added by replaceFragment and does nothing on an empty back stack.
        activity?.supportFragmentManager?.popBackStack()
    }
}
