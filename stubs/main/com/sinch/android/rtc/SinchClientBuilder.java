// Stand-in for the Sinch SDK's client builder. Key, secret and host name no backend here: every
// client built in this process reaches the others through the in-process registry of
// com.sinch.android.rtc.calling.InProcessSinchClient.
package com.sinch.android.rtc;

import android.content.Context;

import com.sinch.android.rtc.calling.InProcessSinchClient;

public class SinchClientBuilder {
    private Context context;
    private String userId;

    public SinchClientBuilder context(Context context) {
        this.context = context;
        return this;
    }

    public SinchClientBuilder userId(String userId) {
        this.userId = userId;
        return this;
    }

    public SinchClientBuilder applicationKey(String key) {
        return this;
    }

    public SinchClientBuilder applicationSecret(String secret) {
        return this;
    }

    public SinchClientBuilder environmentHost(String host) {
        return this;
    }

    public SinchClient build() {
        return new InProcessSinchClient(context, userId);
    }
}
