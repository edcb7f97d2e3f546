// Stand-in for Android-Image-Cropper's CropImage. There is no crop screen: with nothing cropped
// away, the whole picked image is the crop, so start() hands its Uri straight back as the crop
// result to the fragment's onActivityResult (CROP_IMAGE_ACTIVITY_REQUEST_CODE, RESULT_OK).
// The screen's display options are accepted and have nothing to act on.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    private CropImage() {}

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The crop result carried by the Intent start() delivered, or null for no Intent. */
    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : new ActivityResult(data.getData());
    }

    public static final class ActivityBuilder {
        private final Uri uri;

        private ActivityBuilder(Uri uri) {
            this.uri = uri;
        }

        public ActivityBuilder setActivityMenuIconColor(int color) {
            return this;
        }

        public ActivityBuilder setAllowRotation(boolean allow) {
            return this;
        }

        public ActivityBuilder setAutoZoomEnabled(boolean enabled) {
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fix) {
            return this;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        /**
         * Hands the picked Uri straight back as the result, unlike the library, which opens its
         * crop activity.
         */
        public void start(Context context, Fragment fragment) {
            Intent result = new Intent().setData(uri);
            new Handler(Looper.getMainLooper()).post(() ->
                    fragment.onActivityResult(CROP_IMAGE_ACTIVITY_REQUEST_CODE, Activity.RESULT_OK, result));
        }
    }

    public static final class ActivityResult {
        private final Uri uri;

        private ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
