package com.ixlalor.tlkr_in

import android.app.Activity
import android.content.Intent
import com.ixlalor.tlkr_in.activities.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start (not a test): `mvn -B -q test -Dtest=StartApp` launches SplashActivity as the
 * launcher intent does and prints the screen it reaches.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val app = TestApp.setUp()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity::class.java)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        // Robolectric records the intent SplashActivity starts without launching it, so the next
        // screen is built here from that intent.
        val next = shadowOf(splash).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        // This lets the screen's server requests return before its texts are printed.
        TestApp.idle()
        println("Activity: " + screen.javaClass.simpleName)
        TestApp.texts(screen.window.decorView).forEach { println("  " + it) }
    }
}
