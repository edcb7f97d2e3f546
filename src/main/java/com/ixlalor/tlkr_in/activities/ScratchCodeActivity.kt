package com.ixlalor.tlkr_in.activities

import android.os.Bundle
import com.ixlalor.tlkr_in.R
import com.ixlalor.tlkr_in.fragments.FragScratchCode

class ScratchCodeActivity : BaseActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_scratch_code)

		// The container starts empty, so on every creation the fragment is added rather than
		// replaced.
		supportFragmentManager.beginTransaction()
				.add(R.id.container, FragScratchCode())
				.commit()
	}

}
