/*
 * Stand-in for the hidden-camera library's overlay-permission helper (the library draws its
 * camera preview over other apps): canOverDrawOtherApps tells whether the app may draw overlays,
 * openDrawOverPermissionSetting opens the screen where the user grants it.
 */
package com.androidhiddencamera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class HiddenCameraUtils {

    public static boolean canOverDrawOtherApps(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static void openDrawOverPermissionSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
