/*
 * Listens for incoming-SMS broadcasts and parses each PDU into a message. When a body contains the
 * fixed prefix followed by enough characters, it cuts out the Global.SMSCODE_LENGTH characters
 * after the prefix. It posts them on the default EventBus as an InternalEvent of TYPE_SMS_CODE, so
 * the code reaches subscribers rather than the broadcaster.
 */
package com.ixlalor.tlkr_in.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.telephony.SmsMessage

import com.ixlalor.tlkr_in.eventbus.InternalEvent
import com.ixlalor.tlkr_in.globals.Global

import org.greenrobot.eventbus.EventBus

class SMSReceiver: BroadcastReceiver() {
    companion object {
        val SMS_ACTION: String = "android.provider.Telephony.SMS_RECEIVED"
        val SMS_PREFIX: String = "Your verification number is "
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent makes the safe call yield null, so the comparison fails and the broadcast
        // is ignored, as are all other actions.
        if(intent?.action == SMS_ACTION) {
            val bundle: Bundle? = intent.extras
            try {
                if (bundle != null) {
                    // If "pdus" is missing, casting null to a non-null array throws, and the catch
                    // below swallows it.
                    val pdus = bundle.get("pdus") as Array<Any>
                    for (index in pdus.indices) {
                        // Each PDU is parsed and searched on its own, so a prefix and code split
                        // across two parts of a multipart message are not matched.
                        val message = SmsMessage.createFromPdu(pdus[index] as ByteArray)
                        val messageBody = message?.messageBody
                        messageBody?.let {
                            // indexOf gives -1 when the prefix is absent, which is why contains is
                            // tested before start is used.
                            val start = it.indexOf(SMS_PREFIX)
                            // The code is the four characters right after the prefix
                            if (it.contains(SMS_PREFIX) && (start + SMS_PREFIX.length + Global.SMSCODE_LENGTH <= it.length)) {
                                // If SMSCODE_LENGTH is 4, the body "Your verification number is
                                // 1234" gives start 0 and a prefix length of 28, so this takes
                                // substring(28, 32), which is "1234".
                                val code = it.substring(start + SMS_PREFIX.length, start + SMS_PREFIX.length + Global.SMSCODE_LENGTH)
                                EventBus.getDefault().post(InternalEvent(InternalEvent.TYPE_SMS_CODE, code))
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Any parse failure ends the rest of this broadcast's loop silently, apart from
                // the stack trace.
                e.printStackTrace()
            }

        }
    }
}
