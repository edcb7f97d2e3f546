package com.ixlalor.tlkr_in

import android.app.Application
import android.content.ComponentName
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixlalor.tlkr_in.apis.ServiceConfigs
import com.ixlalor.tlkr_in.services.SinchService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.TlkrServer
import java.util.concurrent.TimeUnit

/**
 * Joins the app to its host as a device would: one stand-in server for the whole run, the
 * server setting pointed at it, the manifest's content providers created (Firebase's initialises it)
 * and bindService reaching SinchService.
 */
object TestApp {
    /**
     * The server is lazy so it starts once per run. Its addresses are set only after start,
     * because baseUrl needs the bound port.
     */
    val server: TlkrServer by lazy {
        TlkrServer().also {
            it.start()
            ServiceConfigs.serverAddress = it.baseUrl()
            ServiceConfigs.mediaPath = it.mediaUrl()
        }
    }

    fun setUp(): Application {
        server
        val app = RuntimeEnvironment.getApplication()
        @Suppress("UNCHECKED_CAST")
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA)
            .providers!!.sortedByDescending { it.initOrder }
            .forEach { Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it) }
        val binder = Robolectric.setupService(SinchService::class.java).onBind(Intent())
        // Every bindService to SinchService receives this one binder.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, SinchService::class.java), binder)
        return app
    }

    /** Runs the main looper, its clock going with real time, until the app's requests to the server have come back. */
    fun idle(millis: Long = 1500) {
        val end = System.currentTimeMillis() + millis
        do {
            // The looper clock and real time both advance 20 ms per round. This gives the server's
            // threads time to answer. The loop runs at least once.
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
    }

    /** The texts of the visible TextViews under v, in layout order. */
    fun texts(v: View): List<String> = when {
        // A hidden or gone view hides its whole subtree, and blank texts are dropped.
        v.visibility != View.VISIBLE -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        v is TextView && v.text.isNotBlank() -> listOf(v.text.toString())
        else -> emptyList()
    }
}
