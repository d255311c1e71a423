/*
 * Stand-in for the hidden-camera library's camera configuration builder (a device that can't be
 * had here): a(Context) context, b(facing), d(rotation), a(resolution), c(image format), a() build.
 */
package app.alert;

import android.content.Context;

public class pm {

    Context context;
    int facing;
    int rotation;
    int resolution;
    int imageFormat;

    public pm a(Context context) {
        this.context = context;
        return this;
    }

    public pm b(int facing) {
        this.facing = facing;
        return this;
    }

    public pm d(int rotation) {
        this.rotation = rotation;
        return this;
    }

    public pm a(int resolution) {
        this.resolution = resolution;
        return this;
    }

    public pm c(int imageFormat) {
        this.imageFormat = imageFormat;
        return this;
    }

    public pm a() {
        return this;
    }
}
