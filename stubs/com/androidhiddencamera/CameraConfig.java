/*
 * Stand-in for the hidden-camera library's camera configuration builder (a device that can't be
 * had here): a(Context) context, b(facing), d(rotation), a(resolution), c(image format), a() build.
 * Only the rotation shapes the stand-in's picture; the other settings are taken and not needed.
 */
package app.alert;

import android.content.Context;

public class pm {

    int rotation;

    public pm a(Context context) {
        return this;
    }

    public pm b(int facing) {
        return this;
    }

    public pm d(int rotation) {
        this.rotation = rotation;
        return this;
    }

    public pm a(int resolution) {
        return this;
    }

    public pm c(int imageFormat) {
        return this;
    }

    public pm a() {
        return this;
    }
}
