package com.ixlalor.tlkr_in.services

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.ToneGenerator
import android.provider.Settings
import android.util.Log

/**
 * The ringtone for an incoming call and the progress tone while an outgoing call rings.
 */
class AudioPlayer(private val context: Context) {
    private var mPlayer: MediaPlayer? = null
    private var mProgressTone: ToneGenerator? = null

    fun playRingtone() {
        stopRingtone()
        try {
            mPlayer = MediaPlayer().apply {
                setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build())
                setDataSource(context, Settings.System.DEFAULT_RINGTONE_URI)
                isLooping = true
                prepare()
                start()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Could not play ringtone", e)
        }
    }

    fun stopRingtone() {
        mPlayer?.let {
            if (it.isPlaying) it.stop()
            it.release()
        }
        mPlayer = null
    }

    fun playProgressTone() {
        stopProgressTone()
        mProgressTone = ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80).apply {
            startTone(ToneGenerator.TONE_SUP_RINGTONE)
        }
    }

    fun stopProgressTone() {
        mProgressTone?.let {
            it.stopTone()
            it.release()
        }
        mProgressTone = null
    }

    companion object {
        private const val TAG = "AudioPlayer"
    }
}
