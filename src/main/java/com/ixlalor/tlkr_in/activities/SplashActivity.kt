/*
 * Decides where to go on launch without showing a layout. HomeActivity needs both a saved token
 * and saved user info, otherwise LoginActivity opens, and finish takes the splash off the back
 * stack.
 */
package com.ixlalor.tlkr_in.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ixlalor.tlkr_in.utils.PrefHelper

/**
 * The start: a saved session goes home, anyone else to login.
 */
class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val loggedIn = PrefHelper.readToken(this) != null && PrefHelper.readUserInfo(this) != null
        startActivity(Intent(this, if (loggedIn) HomeActivity::class.java else LoginActivity::class.java))
        finish()
    }
}
