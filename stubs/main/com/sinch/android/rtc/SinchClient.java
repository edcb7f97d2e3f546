// Stand-in for the Sinch SDK's SinchClient: the members the app calls. Implemented by
// com.sinch.android.rtc.calling.InProcessSinchClient.
package com.sinch.android.rtc;

import com.sinch.android.rtc.calling.CallClient;
import com.sinch.android.rtc.video.VideoController;

import java.util.Map;

public interface SinchClient {
    void setSupportCalling(boolean support);

    void setSupportManagedPush(boolean support);

    void setSupportMessaging(boolean support);

    void addSinchClientListener(SinchClientListener listener);

    /** Starts asynchronously: onClientStarted (or onClientFailed) arrives on the main looper. */
    void start();

    boolean isStarted();

    /** Stops the client and hangs up its calls that have not ended. */
    void terminate();

    void unregisterManagedPush();

    String getLocalUserId();

    CallClient getCallClient();

    AudioController getAudioController();

    VideoController getVideoController();

    /** Reads a payload in the stand-in's format (see SinchHelpers). */
    NotificationResult relayRemotePushNotificationPayload(Map<String, String> payload);
}
