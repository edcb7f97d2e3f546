package com.ixlalor.tlkr_in.utils

import android.os.Environment
import com.ixlalor.tlkr_in.models.Chat
import java.io.File

/**
 * A chat file's text is its path under the media path; it is downloaded into Downloads under its
 * own name.
 */
object FileHelper {
    fun getChatFileName(chat: Chat): String = (chat.text ?: "").substringAfterLast('/')

    fun getChatFile(chat: Chat): File =
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), getChatFileName(chat))

    fun fileExists(chat: Chat): Boolean = getChatFile(chat).exists()
}
