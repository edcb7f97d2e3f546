/*
 * Process-wide singleton that holds session state: the auth token, the current user, a
 * subscription flag and talk time. It also holds RxJava BehaviorSubjects for contact lists, which
 * replay their latest list to each new subscriber, and fixed keys and values. The avatar helpers
 * read the contacts subject's current value. They look up the other party in a call history entry,
 * first by user id and then by phone number. overrideCPFonts walks a view tree and applies a
 * typeface.
 */
package com.ixlalor.tlkr_in.globals

import android.content.Context
import android.graphics.Typeface
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ixlalor.tlkr_in.models.History
import com.ixlalor.tlkr_in.models.TalkTime
import com.ixlalor.tlkr_in.models.User

import io.reactivex.subjects.BehaviorSubject

object Global {
    @JvmField var token: String? = null
    @JvmField var user: User? = null
    /**
     * Until something is emitted, value is null, so every avatar lookup returns null.
     */
    @JvmField val contacts = BehaviorSubject.create<List<User>>()
    @JvmField val favorites = BehaviorSubject.create<List<String>>()
    @JvmField val tlkrContacts = BehaviorSubject.create<List<User>>()
    @JvmField var subscribed = false
    @JvmField var talkTime: TalkTime? = null

    fun setToken(token: String?) {
        this.token = token
    }

    fun getToken(): String? {
        return token
    }

    fun setUser(user: User?) {
        this.user = user
    }

    fun getUser(): User? {
        return user
    }

    fun getContacts() = contacts

    fun getFavorites() = favorites

    fun getTlkrContacts() = tlkrContacts

    fun getSubscribed() = subscribed

    fun setSubscribed(subscribed: Boolean) {
        this.subscribed = subscribed
    }

    fun getTalkTime() = talkTime

    fun setTalkTime(talkTime: TalkTime?) {
        this.talkTime = talkTime
    }

    /**
     * These getters return the same const values, which can also be read directly as static
     * fields.
     */
    fun getNOTI_USER_ID() = NOTI_USER_ID

    fun getNOTI_USER_FNAME() = NOTI_USER_FNAME

    fun getNOTI_USER_LNAME() = NOTI_USER_LNAME

    fun getNOTI_USER_PHONE() = NOTI_USER_PHONE

    fun getCOUNTRY_CODE() = COUNTRY_CODE

    fun getMSG_CALL_LIMIT() = MSG_CALL_LIMIT

    fun getSMSCODE_LENGTH() = SMSCODE_LENGTH

    fun getCONTACT_EMAIL() = CONTACT_EMAIL

    const val NOTI_USER_ID = "noti_user_id"
    const val NOTI_USER_FNAME = "noti_user_first_name"
    const val NOTI_USER_LNAME = "noti_user_last_name"
    const val NOTI_USER_PHONE = "noti_user_phone"
    const val COUNTRY_CODE = "IN, BD, ID"
    const val MSG_CALL_LIMIT = "Your call is restricted to specific countries."
    const val SMSCODE_LENGTH = 4
    const val CONTACT_EMAIL = "contact@mail.example"

    private fun getAvatarByUserId(userId: Int?): Uri? {
        if (userId != null) {
            // The first contact whose id matches is used. Null results if no list has been
            // emitted, nothing matches, or the match has no avatarUri.
            return contacts.value?.firstOrNull { it.id == userId }?.avatarUri
        }
        return null
    }

    private fun getAvatarByPhone(phone: String?): Uri? {
        if (phone != null) {
            // Phones are compared by exact string equality, so the same number written in a
            // different format will not match.
            return contacts.value?.firstOrNull { it.phone.equals(phone) }?.avatarUri
        }
        return null
    }

    /**
     * Example: the current user id is 5, caller_id is 5 and callee_id is 9. Contact 9 is looked
     * up, and if it has no avatar, callee_phone is tried next. When the user is not the caller,
     * the caller side is used instead. With no current user id, the result is null.
     */
    fun getAvatarForHistory(history: History): Uri? {
        if (user?.id != null) {
            val avatar = if (user?.id == history.caller_id)
                getAvatarByUserId(history.callee_id)
            else
                getAvatarByUserId(history.caller_id)
            if (avatar != null) {
                return avatar
            }

            if (user?.id == history.caller_id)
                return getAvatarByPhone(history.callee_phone)

            return getAvatarByPhone(history.caller_phone)
        }
        return null
    }

    /**
     * This recurses through ViewGroups, and only TextView leaves, including their subclasses,
     * receive the typeface. Exceptions are swallowed, so a failure partway leaves the earlier
     * views already changed.
     */
    fun overrideCPFonts(context: Context, v: View, typeface: Typeface) {
        try {
            if (v is ViewGroup) {
                for (i in 0 until v.childCount) {
                    val child = v.getChildAt(i)
                    overrideCPFonts(context, child, typeface)
                }
            } else if (v is TextView) {
                v.typeface = typeface
            }
        } catch (e: Exception) {
        }
    }
}
