// Stand-in for the Sinch SDK's VideoFrame: a local camera frame as YUV planes, as
// SinchCaptureObserver builds it (colour format 35 is ImageFormat.YUV_420_888).
package com.sinch.android.rtc.video;

import java.nio.ByteBuffer;

public interface VideoFrame {
    ByteBuffer[] getYUVPlanes();

    int[] getYUVStrides();

    int getWidth();

    int getHeight();

    int getRotation();

    int getColorFormat();

    class DefaultVideoFrame implements VideoFrame {
        private final ByteBuffer[] planes;
        private final int[] strides;
        private final int width;
        private final int height;
        private final int rotation;
        private final int colorFormat;

        public DefaultVideoFrame(ByteBuffer[] planes, int[] strides, int width, int height, int rotation, int colorFormat) {
            this.planes = planes;
            this.strides = strides;
            this.width = width;
            this.height = height;
            this.rotation = rotation;
            this.colorFormat = colorFormat;
        }

        @Override
        public ByteBuffer[] getYUVPlanes() {
            return planes;
        }

        @Override
        public int[] getYUVStrides() {
            return strides;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public int getRotation() {
            return rotation;
        }

        @Override
        public int getColorFormat() {
            return colorFormat;
        }
    }
}
