/*
 * Extension helpers for parsing dates, relative time text, avatar loading and blocking dialogs.
 * parseDate yields null instead of throwing for null or unparseable input. Avatar loading by user
 * prefers the remote path, then a local URI, then the default icon. The progress dialog is
 * returned for the caller to dismiss, or null if building it failed.
 */
package com.ixlalor.tlkr_in.models

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.ixlalor.tlkr_in.R
import com.ixlalor.tlkr_in.apis.ServiceConfigs
import com.squareup.picasso.Picasso

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

fun String?.parseDate(format: String): Date? = try {
    this?.let {
        val sdf = SimpleDateFormat(format)
        sdf.parse(this)
    }
} catch (e: Exception) {
    null
}

fun Long.getTimeAgo(): String {
    val cal = Calendar.getInstance()
    // The text is relative to the current time with one-second resolution, such as "5 minutes
    // ago".
    return DateUtils.getRelativeTimeSpanString(this, cal.timeInMillis, DateUtils.SECOND_IN_MILLIS).toString()
}

fun ImageView.loadAvatar(url: String?) {
    if (url != null) {
        // The relative path is appended to the media path; the placeholder shows until loading
        // finishes.
        Picasso.get().load("${ServiceConfigs.mediaPath}$url").placeholder(R.drawable.ic_user).into(this)
    } else this.setImageResource(R.drawable.ic_user)
}

fun ImageView.loadAvatar(user: User?) {
    if (user != null) {
        if (user.avatar != null) loadAvatar(user.avatar) else if (user.avatarUri != null) setImageURI(user.avatarUri) else setImageResource(
            R.drawable.ic_user
        )
    } else setImageResource(R.drawable.ic_user)
}

fun AppCompatActivity.showProgressDialogBox(): AlertDialog? {
    return try {
        val view = LayoutInflater.from(this).inflate(R.layout.dlg_progress, null)
        // The dialog cannot be cancelled, so only dismissing the returned dialog closes it. The
        // transparent window lets the inflated layout show without the default background.
        AlertDialog.Builder(this).setView(view).setCancelable(false).show().apply {
            window?.setBackgroundDrawable(
                ColorDrawable(Color.TRANSPARENT)
            )
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

fun AppCompatActivity.showRetryDialog(callback: () -> Unit) {
    // Retry is the only button, and since cancelling is off the dialog closes only through it.
    AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage("Something went wrong")
        .setNegativeButton("Retry") { _, _ ->
            callback()
        }.setCancelable(false).show()
}
