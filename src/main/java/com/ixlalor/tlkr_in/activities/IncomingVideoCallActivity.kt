package com.ixlalor.tlkr_in.activities

/**
 * The incoming call screen for video calls (started by SinchService); accepting opens
 * VideoCallActivity. Views are bound by IncomingVoiceCallActivity_ViewBinding, which ButterKnife
 * finds by walking up to the superclass.
 */
class IncomingVideoCallActivity : IncomingVoiceCallActivity() {
	/**
	 * The screen opened on accept is the only difference from the voice version.
	 */
	override val callActivity: Class<*> = VideoCallActivity::class.java
}
