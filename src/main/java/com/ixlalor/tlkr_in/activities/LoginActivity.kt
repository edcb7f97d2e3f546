/*
 * Hosts FragLogin in a BaseActivity's R.id.container. The fragment is added only on first
 * creation, because the fragment manager restores it after recreation.
 */
package com.ixlalor.tlkr_in.activities

import android.os.Bundle
import com.ixlalor.tlkr_in.R
import com.ixlalor.tlkr_in.fragments.FragLogin

class LoginActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.container, FragLogin()).commit()
        }
    }
}
