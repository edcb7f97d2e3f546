// Stand-in for the Sinch SDK's VideoController. Its views hold the video state: the remote view is
// VISIBLE while the other side's video is live, the local view while this side's is; otherwise
// INVISIBLE (before a video call is established, while paused, after it ends).
package com.sinch.android.rtc.video;

import android.content.Context;
import android.view.View;

public class VideoController {
    private final Context context;
    private View localView;
    private View remoteView;

    public VideoController(Context context) {
        this.context = context;
    }

    public View getLocalView() {
        if (localView == null) localView = newView();
        return localView;
    }

    public View getRemoteView() {
        if (remoteView == null) remoteView = newView();
        return remoteView;
    }

    /**
     * A blank View here; the SDK's views render video.
     */
    private View newView() {
        View view = new View(context);
        view.setVisibility(View.INVISIBLE);
        return view;
    }
}
