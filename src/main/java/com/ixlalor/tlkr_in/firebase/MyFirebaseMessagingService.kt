/*
 * Handles Firebase push messages for a signed-in user along two paths. Payloads recognised by
 * SinchHelpers are handed to SinchService through a one-off service binding, and a cancelled call
 * becomes a missed-call notification once the caller's details arrive from TLKRApi. Other payloads
 * are dispatched on their integer type field: read receipts are posted on EventBus, and incoming
 * messages are posted on EventBus and shown as a notification. Notifications open HomeActivity and
 * use the sender's id as both notification id and PendingIntent request code, so a newer
 * notification from one sender replaces the older one.
 */
package com.ixlalor.tlkr_in.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.ixlalor.tlkr_in.R
import com.ixlalor.tlkr_in.activities.HomeActivity
import com.ixlalor.tlkr_in.apis.TLKRApi
import com.ixlalor.tlkr_in.eventbus.InternalEvent
import com.ixlalor.tlkr_in.globals.Global
import com.ixlalor.tlkr_in.models.User
import com.ixlalor.tlkr_in.services.SinchService
import com.ixlalor.tlkr_in.utils.PrefHelper
import com.sinch.android.rtc.SinchHelpers
import org.greenrobot.eventbus.EventBus

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        // Messages are dropped entirely when no token is stored; Global.token is refilled from
        // preferences if the process started with it unset.
        if (PrefHelper.readToken(this) != null) {
            if (Global.token == null)
                Global.token = PrefHelper.readToken(this)
            val data = remoteMessage.data
            if (SinchHelpers.isSinchPushPayload(data)) {
                // The anonymous connection holds the payload until the bind completes:
                // relayMessageData stores it and starts the bind, and onServiceConnected consumes
                // it.
                object  : ServiceConnection {

                    override fun onServiceConnected(name: ComponentName, service: IBinder) {
                        if (payload != null) {
                            val notificationResult =  (service as SinchService.SinchServiceInterface).relayRemotePushNotificationPayload(payload!!)
                            // Only a valid call result whose call was cancelled produces a
                            // notification; remoteUserId is the caller's id as a string.
                            if (notificationResult != null && notificationResult.isValid) {
                                if (notificationResult.isCall) {
                                    val callResult = notificationResult.callResult
                                    if (callResult.isCallCanceled) {
                                        createNotificationForMissedCall(callResult.remoteUserId)
                                    }
                                } else if (notificationResult.isMessage) {

                                }
                            }
                        }
                        // Clearing the payload means a repeated onServiceConnected callback relays
                        // nothing.
                        payload = null
                    }

                    override fun onServiceDisconnected(name: ComponentName) {

                    }

                    private var payload: Map<String, String>? = null
                    fun relayMessageData(data: Map<String, String>) {
                        payload = data
                        // BIND_AUTO_CREATE starts SinchService if it is not already running.
                        applicationContext.bindService(
                            Intent(applicationContext, SinchService::class.java), this,
                            BIND_AUTO_CREATE)
                    }
                }.relayMessageData(data)
            } else {
                // A missing or non-numeric type makes toIntOrNull return null, which matches no
                // branch, so the message is ignored.
                when (data["type"]?.toIntOrNull()) {
                    0 /*Read messages*/ -> {
                        // user_id may be null here; the event is still posted with null data.
                        val userId = data["user_id"]?.toIntOrNull()
                        EventBus.getDefault().post(InternalEvent(InternalEvent.TYPE_READ_MESSAGES, userId))
                    }
                    1 /*Incoming messages*/ -> {
                        val chatType = data["chat_type"]?.toIntOrNull()
                        val userId = data["user_id"]?.toIntOrNull()
                        val text = data["text"] ?: ""
                        // Both chat_type and user_id must parse as integers; name, phone and text
                        // fall back to empty strings.
                        if (chatType != null && userId != null) {
                            val fname = data["first_name"] ?: ""
                            val lname = data["last_name"] ?: ""
                            val phone = data["phone"] ?: ""
                            val user = User(userId, fname, lname, phone)
                            createNotificationForIncomingMessage(user, chatType, text)
                        }
                    }
                }
            }
        }
    }

    private fun createNotificationForMissedCall(userId: String) {
        // The notification is built in the callback only after user details arrive; a null result
        // shows nothing.
        TLKRApi.getUserDetail(userId) { userInfo, _ ->
            if (userInfo != null) {
                createNotification("Missed call", "You have missed call from ${userInfo.fullName}", userId)
            }
        }
    }


    private fun createNotificationForIncomingMessage(user: User, chatType: Int, text: String) {
        var msg = text
        EventBus.getDefault().post(InternalEvent(InternalEvent.TYPE_INCOMING_MSG, null))
        // chat_type 1 and 2 replace the text with a fixed label; any other value, such as 0, keeps
        // the received text.
        when (chatType) {
            1 /*Image message*/ -> msg = "Sent an image"
            2 /*File message*/ -> msg = "Sent a file"
        }
        createNotification(user.fullName, msg, user)
    }

    /**
     * Posts the same event but fetches the sender's name before notifying, for when only an id
     * string is known.
     */
    private fun createNotificationForIncomingMessage(userId: String) {
        EventBus.getDefault().post(InternalEvent(InternalEvent.TYPE_INCOMING_MSG, null))
        TLKRApi.getUserDetail(userId) { userInfo, _ ->
            if (userInfo != null) {
                createNotification("Incoming message", "${userInfo.fullName} sent you a message", userId)
            }
        }
    }


    private fun createNotification(title: String, message: String, user: User) {

        val intent = Intent(this, HomeActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        // user.id!! throws if the id is null; the incoming-message path always builds User with a
        // parsed id.
        intent.putExtra(Global.NOTI_USER_ID, user.id)
        intent.putExtra(Global.NOTI_USER_FNAME, user.first_name)
        intent.putExtra(Global.NOTI_USER_LNAME, user.last_name)
        intent.putExtra(Global.NOTI_USER_PHONE, user.phone)
        // The user id is the request code, so each sender's notification keeps its own extras.
        val pendingIntent = PendingIntent.getActivity(this, user.id!!, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT)

        // Both builders share this channel id, and creating a channel that already exists does not
        // duplicate it, so calling it per notification is harmless.
        val channelId = "tlkr_in"
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(getNotificationIcon())
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
            .setColor(resources.getColor(R.color.colorAccent))
            .setContentIntent(pendingIntent)


        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId,
                "TLKR message",
                NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }

        // Same id as the request code, so a new notification from this sender replaces the one
        // already shown.
        notificationManager.notify(user.id!!, notificationBuilder.build())


    }

    /**
     * Unlike the User variant it puts no extras on the intent; the id string must parse as an Int,
     * otherwise toInt throws NumberFormatException.
     */
    private fun createNotification(title: String, message: String, userId: String) {
        val intent = Intent(this, HomeActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        val pendingIntent = PendingIntent.getActivity(this, userId.toInt(), intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT)

        val channelId = "tlkr_in"
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(getNotificationIcon())
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
            .setColor(resources.getColor(R.color.colorAccent))
            .setContentIntent(pendingIntent)


        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId,
                "TLKR message",
                NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }

        notificationManager.notify(userId.toInt(), notificationBuilder.build())


    }
    /**
     * Before Lollipop the launcher icon is used; from Lollipop on, the dedicated notification
     * drawable.
     */
    private fun getNotificationIcon(): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) R.drawable.app_logo_notification else R.mipmap.ic_launcher;
    }
}
