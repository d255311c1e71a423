/*
 * Stand-in for the hidden-camera library's camera configuration (a device that can't be had
 * here), made by its builder. Only the rotation shapes the stand-in's picture; the other settings
 * are taken and not needed.
 */
package com.androidhiddencamera;

import android.content.Context;

public class CameraConfig {

    int rotation;

    public Builder getBuilder(Context context) {
        return new Builder();
    }

    public class Builder {

        public Builder setCameraFacing(int facing) {
            return this;
        }

        public Builder setImageRotation(int rotation) {
            CameraConfig.this.rotation = rotation;
            return this;
        }

        public Builder setCameraResolution(int resolution) {
            return this;
        }

        public Builder setImageFormat(int imageFormat) {
            return this;
        }

        public CameraConfig build() {
            return CameraConfig.this;
        }
    }
}
