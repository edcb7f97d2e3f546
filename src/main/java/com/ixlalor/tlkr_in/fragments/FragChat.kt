/*
 * newInstance stores the peer user before the fragment is shown. History, sending and attachments
 * all need that user's id and do nothing without it. History is reloaded on each resume and on
 * incoming-message events; the reload replaces the contents of the shared chats list and then
 * marks the conversation read on the server. Text is shown locally before the send completes,
 * while images and files keep the progress dialog up until onSent adds the server's copy.
 * Downloads go to HomeActivity's DownloadTask and are opened through a FileProvider; both use the
 * path from FileHelper.getChatFile.
 */
package com.ixlalor.tlkr_in.fragments

import android.app.Activity.RESULT_OK
import android.content.ContentResolver
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.ixlalor.tlkr_in.R
import com.ixlalor.tlkr_in.activities.HomeActivity
import com.ixlalor.tlkr_in.adapters.ChatsAdapter
import com.ixlalor.tlkr_in.apis.TLKRApi
import com.ixlalor.tlkr_in.eventbus.InternalEvent
import com.ixlalor.tlkr_in.globals.Global
import com.ixlalor.tlkr_in.models.Chat
import com.ixlalor.tlkr_in.models.ChatEvent
import com.ixlalor.tlkr_in.models.ScreenTypes
import com.ixlalor.tlkr_in.models.User
import com.ixlalor.tlkr_in.utils.FileHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

/**
 * Chat with one user. It needs the image picker, so it registers with EventBus itself instead of
 * extending EventBusFragment.
 */
class FragChat : ImagePickerFragment() {

    @BindView(R.id.lstContent)
    lateinit var lstContent: RecyclerView
    @BindView(R.id.etMessage)
    lateinit var etMessage: EditText
    @BindView(R.id.tvName)
    lateinit var tvName: TextView

    private var rootView: View? = null
    /**
     * Assigned only in newInstance and read from initControls onwards; reading it before
     * assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var user: User
    /**
     * The adapter holds this list, so it is only changed in place.
     */
    private val chats = ArrayList<Chat>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A kept view is only rebound, because its name text and adapter were set when it was
        // first inflated.
        if (rootView != null) {
            ButterKnife.bind(this, rootView!!)
            return rootView
        }
        rootView = inflater.inflate(R.layout.frag_chat, container, false)
        ButterKnife.bind(this, rootView!!)
        initControls()
        return rootView
    }

    override fun onStart() {
        super.onStart()
        // Registered in onStart and unregistered in onStop, so events reach this chat only while
        // it is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Each resume reloads the whole history when the peer has an id, so the list is refreshed
        // after returning from a picker or a call.
        getChatHistory()
    }

    private fun initControls() {
        tvName.text = user.fullName
        lstContent.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        // The callback's position indexes chats, the same list object the adapter displays.
        lstContent.adapter = ChatsAdapter(activity!!, user, chats) { event, position ->
            when (event) {
                ChatEvent.DOWNLOAD -> downloadFile(chats[position])
                ChatEvent.OPEN -> openFile(chats[position])
                else -> Unit
            }
        }
    }

    private fun getChatHistory() {
        // Without a peer id no request is made, and the list stays as it is.
        val userId = user.id ?: return
        TLKRApi.getChatHistory(userId) { results, error ->
            if (results == null) {
                showErrorMessage(error)
                return@getChatHistory
            }
            chats.clear()
            chats.addAll(results)
            lstContent.adapter?.notifyDataSetChanged()
            lstContent.scrollToPosition(chats.size - 1)
            // The conversation is marked read only after a successful load, and the result of that
            // call is ignored.
            TLKRApi.markChatsAsRead(userId) { _, _ -> }
        }
    }

    private fun addChat(chat: Chat) {
        chats.add(chat)
        lstContent.adapter?.notifyDataSetChanged()
        lstContent.scrollToPosition(chats.size - 1)
    }

    /**
     * Shared result handler for image and file sends; the dialog is hidden whatever the outcome.
     */
    private fun onSent(chat: Chat?, error: String?) {
        hideProgressDialog()
        if (chat != null) addChat(chat) else showErrorMessage(error)
    }

    private fun downloadFile(chat: Chat) {
        val home = activity as? HomeActivity ?: return
        // The message text is passed to DownloadTask as the source and the local file path as the
        // target; a message without text is skipped.
        val path = chat.text ?: return
        val file = FileHelper.getChatFile(chat)
        // Creates the target's folders so they exist before DownloadTask is given file.path.
        file.parentFile?.mkdirs()
        home.DownloadTask().execute(path, file.path)
    }

    private fun openFile(chat: Chat) {
        val context = activity ?: return
        val file = FileHelper.getChatFile(chat)
        try {
            // The authority is the package name plus ".fileprovider" and must match the app's
            // declared provider; getUriForFile throws if the file lies outside the provider's
            // configured paths.
            val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
            val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
            startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, type)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
        } catch (e: Exception) {
            // Reached when the URI cannot be built and also when no installed app handles the
            // type.
            showErrorMessage("No app can open this file")
        }
    }

    /**
     * TLKRApi.sendChatFile reads the Uri's path as a file, so a picked content Uri is copied into
     * the cache under its display name first.
     */
    private fun copyToCache(uri: Uri): Uri {
        // A file Uri already points at a readable path and is returned unchanged.
        if (ContentResolver.SCHEME_FILE == uri.scheme) return uri
        val resolver = activity!!.contentResolver
        // Uses DISPLAY_NAME when the provider gives one, else the Uri's last segment, else "file";
        // a Uri ending in "42" with no name row becomes cacheDir/42.
        val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: uri.lastPathSegment ?: "file"
        // A later pick with the same display name overwrites this copy.
        val file = File(activity!!.cacheDir, name)
        // If openInputStream returns null, the !! throws here; that error and any I/O failure go
        // to the catch in onActivityResult.
        resolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        return Uri.fromFile(file)
    }

    override fun onImageSelected(uri: Uri, bitmap: Bitmap) {
        val userId = user.id ?: return
        showProgressDialog()
        // The dialog stays up until onSent runs for this upload.
        TLKRApi.sendChatImage(userId, uri, this::onSent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request code is left to ImagePickerFragment's handling.
        if (SELECT_FILE != requestCode) {
            super.onActivityResult(requestCode, resultCode, data)
            return
        }
        val uri = data?.data
        val userId = user.id
        // A cancelled pick, an empty result or a peer without an id ends here without a message.
        if (RESULT_OK != resultCode || uri == null || userId == null) return
        val file = try {
            copyToCache(uri)
        } catch (e: Exception) {
            showErrorMessage("Can't read the file")
            return
        }
        showProgressDialog()
        // file is a file Uri: either the one that was picked or the cache copy.
        TLKRApi.sendChatFile(userId, file, this::onSent)
    }

    // Events
    @OnClick(R.id.ivBack)
    fun onBack() {
        popFragment()
    }

    @OnClick(R.id.btCall)
    fun onVoiceCall() {
        (activity as? HomeActivity)?.startVoiceCall(user)
    }

    @OnClick(R.id.btVideo)
    fun onVideoCall() {
        (activity as? HomeActivity)?.startVideoCall(user)
    }

    @OnClick(R.id.ivAttach)
    fun onAttachment() {
        // Item 0 goes to the image picker; item 1 opens a system chooser for any openable file,
        // whose result comes back under SELECT_FILE.
        AlertDialog.Builder(activity!!)
                .setTitle("Send")
                .setItems(arrayOf("Image", "File")) { _, index ->
                    if (0 == index) {
                        selectPhoto()
                    } else {
                        val pickFile = Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                                .addCategory(Intent.CATEGORY_OPENABLE)
                        startActivityForResult(Intent.createChooser(pickFile, "Select File"), SELECT_FILE)
                    }
                }
                .setNegativeButton("Cancel", null)
                .show()
    }

    /**
     * Shows the text at once as "sending"; the server's copy replaces it, or it is removed on
     * failure. Blank text sends nothing.
     */
    @OnClick(R.id.tvSend)
    fun onSend() {
        val userId = user.id ?: return
        val text = etMessage.text.toString().trim()
        if (text.isEmpty()) return
        etMessage.setText("")
        // The placeholder is found again by identity, not by content, so two identical texts in
        // flight stay distinct.
        val pending = Chat(null, Global.user?.id, userId, text, null, null, 0)
        addChat(pending)
        TLKRApi.sendChatMessage(userId, text) { chat, error ->
            val index = chats.indexOfFirst { it === pending }
            if (index >= 0) {
                if (chat != null) chats[index] = chat else chats.removeAt(index)
            }
            if (chat == null) showErrorMessage(error)
            lstContent.adapter?.notifyDataSetChanged()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInternalEvent(event: InternalEvent) {
        // Exceptions from handling an event are printed instead of being thrown back into
        // EventBus's delivery.
        try {
            when (event.type) {
                InternalEvent.TYPE_INCOMING_MSG -> getChatHistory()
                // Compares the event's payload with the peer's id; read events about other users
                // are ignored.
                InternalEvent.TYPE_READ_MESSAGES -> if (event.data == user.id) {
                    // The other user has read what was sent to them.
                    chats.filter { it.receiver_id == user.id }.forEach { it.readed = true }
                    lstContent.adapter?.notifyDataSetChanged()
                }
                InternalEvent.TYPE_FILE_DOWNLOADED -> lstContent.adapter?.notifyDataSetChanged()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    companion object {
        /**
         * Request code that identifies the file chooser's result in onActivityResult.
         */
        private const val SELECT_FILE = 1006

        fun newInstance(user: User): FragChat {
            val f = FragChat()
            f.user = user
            // BaseFragment.onResume passes this type to HomeActivity's action bar.
            f.setScreenType(ScreenTypes.CHAT)
            return f
        }
    }
}
