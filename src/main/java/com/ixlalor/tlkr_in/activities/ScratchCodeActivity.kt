package com.ixlalor.tlkr_in.activities

import android.os.Bundle
import com.ixlalor.tlkr_in.R
import com.ixlalor.tlkr_in.fragments.FragScratchCode

class ScratchCodeActivity : BaseActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_scratch_code)

		// The container starts empty on a first creation, so the fragment is added rather than
		// replaced; a recreated activity gets its fragment back from the saved state.
		if (savedInstanceState == null)
			supportFragmentManager.beginTransaction()
					.add(R.id.container, FragScratchCode())
					.commit()
	}

}
