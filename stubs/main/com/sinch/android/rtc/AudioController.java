// Stand-in for the Sinch SDK's AudioController: mute and speaker are applied to the system
// AudioManager, which holds them (read back with isMuted/isSpeakerOn).
package com.sinch.android.rtc;

import android.content.Context;
import android.media.AudioManager;

public class AudioController {
    private final AudioManager audioManager;

    public AudioController(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void mute() {
        audioManager.setMicrophoneMute(true);
    }

    public void unmute() {
        audioManager.setMicrophoneMute(false);
    }

    public void enableSpeaker() {
        audioManager.setSpeakerphoneOn(true);
    }

    public void disableSpeaker() {
        audioManager.setSpeakerphoneOn(false);
    }

    public boolean isMuted() {
        return audioManager.isMicrophoneMute();
    }

    public boolean isSpeakerOn() {
        return audioManager.isSpeakerphoneOn();
    }
}
