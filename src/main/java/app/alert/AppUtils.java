/*
 * Static helpers shared across the app: a rating dialog that always ends with the calling activity
 * finishing, animated activity launches, and accessors over MyApp's shared preferences for ad,
 * reward, attempt and file-list state. The ad path starts with loadAdConfig, which writes a remote
 * AdSlotFlags config into MyApp. showFacebookInterstitial then reads that config and either uses a
 * slot-cached ad or hands the request to showAdMobInterstitial. Reward state gates both ad paths:
 * getShowAds and isDemand each defer to isVideoComplete, and resetTrialIfExpired clears that state
 * on a five-day window.
 */
package app.alert;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtelix.intruderselfiealert.ApplicationClass.MyApp;
import com.valtelix.intruderselfiealert.R;
import com.valtelix.intruderselfiealert.receivers.ValtelixDeviceAdminReceivers;
import com.facebook.ads.InterstitialAd;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class AppUtils {

    public static String channelId = "my_channel_02";
    /**
     * These package names are store targets for the dialog's three logos and for low ratings.
     */
    public static String photoBlenderPackage = "com.valtelix.photoblender";
    public static String calculatorVaultPackage = "calculatorvault.hidephotos.hidevideos";
    public static String appLockPackage = "com.valtelix.applockfingerprintpassword";
    static String appLockPackageBackup = "com.valtelix.applockfingerprintpassword";

    public static String shareMessage = "\nNow you can identify who has tried to unlock your phone, with Intruder Selfie\n\nhttps://play.google.com/store/apps/details?id=com.valtelix.intruderselfiealert \n";
    public static String removeAdsKey = "remove_ads_flag";

    /**
     * Counts launches in a separate preferences file, not MyApp.prefs. It shows the rating dialog
     * only from the second call on and only while the user has not opted out; otherwise it
     * finishes the activity at once. Inside the dialog, the checkbox, the continue button and any
     * rating change each dismiss the dialog and finish the activity. Cancelling the dialog with
     * back does neither.
     */
    public static void showRatingDialog(final Activity activity) {

        final SharedPreferences settings = activity.getSharedPreferences("com.valtelix.intruderselfiealert", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();

        // commit writes synchronously, so the new count is stored before the early return. The
        // first call stores 1 and returns below; the second stores 2 and shows the dialog.
        long launch_count = settings.getLong("launch_count", 0) + 1L;
        editor.putLong("launch_count", launch_count);
        editor.commit();
        boolean doNotShowAgain = settings.getBoolean("donotshow", false);
        boolean rate = settings.getBoolean("rate", false);

        if (doNotShowAgain || launch_count <= 1) {
            activity.finish();
            return;
        }

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.user_rating);
        dialog.setCancelable(true);
        TextView textView = dialog.findViewById(R.id.textRate);
        textView.setText(activity.getResources().getString(R.string.rate_text_apprater));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final Button bt_continue = dialog.findViewById(R.id.rateButton);
        final RatingBar ratingBar = dialog.findViewById(R.id.ratingBar);
        final RelativeLayout logoBlender = dialog.findViewById(R.id.logo_blender);
        final RelativeLayout logoCalc = dialog.findViewById(R.id.logo_calc);
        final RelativeLayout logoRestore = dialog.findViewById(R.id.logo_restore);
        final CheckBox doNotShow_checkbox = dialog.findViewById(R.id.doNotShow);

        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.zoomout);

        logoBlender.startAnimation(animation);
        logoRestore.startAnimation(animation);
        logoCalc.startAnimation(animation);

        // The opt-out checkbox only appears once an earlier rating above three has set the rate
        // flag.
        if (rate) {
            doNotShow_checkbox.setVisibility(View.VISIBLE);
        } else {
            doNotShow_checkbox.setVisibility(View.GONE);
        }

        // Checking or unchecking both store the box's current state, then close the dialog and the
        // activity.
        doNotShow_checkbox.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                editor.putBoolean("donotshow", doNotShow_checkbox.isChecked());
                editor.commit();
                dialog.dismiss();
                activity.finish();
            }
        });
        // On API 21 and up each view gets the theme's selectableItemBackground resource.
        // getResourceId yields 0 if the attribute is unset, and the TypedArray is recycled after
        // the single read. Older versions use the drawable selector instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int[] attrs = new int[]{R.attr.selectableItemBackground};
            TypedArray typedArray = activity.obtainStyledAttributes(attrs);
            int backgroundResource = typedArray.getResourceId(0, 0);

            bt_continue.setBackgroundResource(backgroundResource);
            ratingBar.setBackgroundResource(backgroundResource);
            logoBlender.setBackgroundResource(backgroundResource);
            logoRestore.setBackgroundResource(backgroundResource);
            logoCalc.setBackgroundResource(backgroundResource);
            doNotShow_checkbox.setBackgroundResource(backgroundResource);
            typedArray.recycle();
        } else {
            bt_continue.setBackgroundResource(R.drawable.image_selector);
            ratingBar.setBackgroundResource(R.drawable.image_selector);
            logoBlender.setBackgroundResource(R.drawable.image_selector);
            logoRestore.setBackgroundResource(R.drawable.image_selector);
            logoCalc.setBackgroundResource(R.drawable.image_selector);
            doNotShow_checkbox.setBackgroundResource(R.drawable.image_selector);
        }

        bt_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.finish();
            }
        });

        // Fires on each rating change. A rating above three (for example 4 or 5) sets the rate
        // flag and opens this app's store page. A rating of three or less opens the page for
        // appLockPackageBackup. Both branches then close the dialog and the activity.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (rating > 3) {

                    final String appPackageName = "com.valtelix.intruderselfiealert";
                    Uri uri = Uri.parse("market://details?id=" + appPackageName);
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // NO_HISTORY keeps the store screen out of the back stack. NEW_DOCUMENT
                    // together with MULTIPLE_TASK opens it as its own task.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                    editor.putBoolean("rate", true);
                    editor.commit();
                    try {
                        activity.startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                    dialog.dismiss();
                    activity.finish();

                } else {

                    final String appPackageName = appLockPackageBackup;
                    Uri uri = Uri.parse("market://details?id=" + appPackageName);
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        activity.startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appLockPackageBackup)));
                    }
                    dialog.dismiss();
                    activity.finish();
                }
            }
        });

        // Logo clicks open a store page but leave the dialog and the activity open.
        logoBlender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appPackageName = photoBlenderPackage;
                Uri uri = Uri.parse("market://details?id=" + appPackageName);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    activity.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + photoBlenderPackage)));
                }
            }
        });

        logoRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appPackageName = appLockPackage;
                Uri uri = Uri.parse("market://details?id=" + appPackageName);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    activity.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appLockPackage)));
                }
            }
        });

        logoCalc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appPackageName = calculatorVaultPackage;
                Uri uri = Uri.parse("market://details?id=" + appPackageName);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    activity.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + calculatorVaultPackage)));
                }
            }
        });

        dialog.show();
    }

    /**
     * On API 16 and up, passes the slide-in-right and slide-out-left animations through an options
     * bundle. Below that, it starts the activity without them. The intent is built from the class
     * and the application context on the newer path.
     */
    public static void startActivityAnimated(Activity activity, Class<?> className) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            intent = new Intent(activity.getApplicationContext(), className);
            ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(activity.getApplicationContext(), R.anim.slide_in_right, R.anim.slide_out_left);
            activity.startActivity(intent, options.toBundle());
        } else {
            intent = new Intent(activity, className);
            activity.startActivity(intent);
        }
    }

    /**
     * Same animated launch as startActivityAnimated, but for an intent the caller has already
     * built, so it can carry extras or flags.
     */
    public static void startIntentAnimated(Activity activity, Intent mStartIntent) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(activity.getApplicationContext(), R.anim.slide_in_right, R.anim.slide_out_left);
            activity.startActivity(mStartIntent, options.toBundle());
        } else {
            activity.startActivity(mStartIntent);
        }
    }

    /**
     * Attaches a value listener to the FireClass child of the database root. On each data change,
     * every child is mapped to AdSlotFlags and written to MyApp in turn, so with several children
     * the last one wins. With no children, the existing config is left as it was. A cancelled read
     * turns all four slots on.
     */
    public static void loadAdConfig(final Activity activity) {
        CloudApp.initialize(activity.getApplicationContext());
        CloudDatabase.getInstance().getReference().child("FireClass").addValueListener(new ValueListener() {
            @Override
            public void onDataChange(DataNode clsNotificationPush) {

                for (DataNode doc : clsNotificationPush.getChildren()) {
                    AdSlotFlags adconfig = doc.getValue(AdSlotFlags.class);
                    MyApp.getInstance(activity).adConfig = adconfig;
                }
            }

            @Override
            public void onCancelled(DataError databaseError) {

                MyApp.getInstance(activity).adConfig = new AdSlotFlags(true, true, true, true);
            }
        });

    }

    public static boolean isDeviceAdminActive(Activity context) {
        DevicePolicyManager mDPM = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName mAdminName = new ComponentName(context, ValtelixDeviceAdminReceivers.class);
        // Returns true only when the device policy service exists and this app's admin receiver is
        // active.
        if (mDPM != null && mDPM.isAdminActive(mAdminName)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Scans every running service the system reports (MAX_VALUE means no limit) and matches by
     * fully qualified class name. The overload further down does the same check with the arguments
     * swapped.
     */
    public static boolean isServiceRunning(Class<?> serviceClass, Context mContext) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ads are allowed only while getShowAds() is zero or below. So -1 or 0 enables interstitials,
     * and any positive value suppresses them.
     */
    public static void setShowAds(int value) {
        MyApp.prefsEditor.putInt("show_ads", value);
        MyApp.prefsEditor.commit();
    }

    /**
     * @return 1 while a reward video counts as completed, otherwise the stored show_ads value
     */
    public static int getShowAds() {
        // A stored value of 0 is the default when the key is absent, which leaves ads allowed
        // until something writes a positive value.
        int showads = MyApp.prefs.getInt("show_ads", 0);
        if (isVideoComplete())
            return 1;
        else
            return showads;
    }


    public static void setVideoComplete(boolean flag) {
        MyApp.prefsEditor.putBoolean("is_video_complete", flag);
        MyApp.prefsEditor.commit();
    }

    /**
     * @return whether the user has completed a reward video
     */
    public static boolean isVideoComplete() {
        return MyApp.prefs.getBoolean("is_video_complete", false);
    }

    /**
     * Only resetTrialIfExpired calls this in the code shown, and only to set the count back to 0.
     */
    public static void setRewardLaunchCount(long rewardLaunchCount) {
        MyApp.prefsEditor.putLong("reward_launch_count", rewardLaunchCount);
        MyApp.prefsEditor.commit();
    }

    public static void setDemand(boolean isDemand) {
        MyApp.prefsEditor.putBoolean("is_demand", isDemand);
        MyApp.prefsEditor.commit();
    }

    public static AdLoadRequest createAdRequest() {
        return new AdLoadRequest.Builder().build();
    }

    /**
     * A completed reward video overrides the stored flag and forces false.
     */
    public static boolean isDemand() {
        boolean isDemand = MyApp.prefs.getBoolean("is_demand", false);
        if (isVideoComplete())
            return false;
        else
            return isDemand;
    }

    public static void setDoNotShowVideo(boolean doNotShow) {
        MyApp.prefsEditor.putBoolean("setDoNotShowVideo", doNotShow);
        MyApp.prefsEditor.commit();
    }

    public static boolean isDoNotShowVideo() {
        return MyApp.prefs.getBoolean("setDoNotShowVideo", false);
    }

    // Resets the reward state once five days have passed since the stored first launch date.
    public static void resetTrialIfExpired() {
        long createdTime = getFirstLaunchDate();
        long now = System.currentTimeMillis();
        // Five days is 5*24*60*60*1000 = 432,000,000 ms, which fits in an int, and the sum is
        // widened to long by createdTime. On the very first call, getFirstLaunchDate stores the
        // current time, so nothing resets.
        if (now >= createdTime + 5 * 24 * 60 * 60 * 1000) {
            // The reset sets show_ads to -1, which allows ads again, and clears the video flag.
            // Clearing the date makes the next getFirstLaunchDate start a fresh five-day window
            // from that moment.
            setRewardLaunchCount(0);
            setShowAds(-1);
            setVideoComplete(false);
            clearFirstLaunchDate();
        }
    }

    public static void clearFirstLaunchDate() {
        // 0 is the value getFirstLaunchDate treats as unset. apply writes asynchronously, while
        // the other reset steps use commit.
        MyApp.prefsEditor.putLong("date_firstlaunch", 0);
        MyApp.prefsEditor.apply();
    }

    /**
     * Records the current time the first time it runs with nothing stored, so it never returns 0.
     */
    public static long getFirstLaunchDate() {
        long firstLaunchDate = MyApp.prefs.getLong("date_firstlaunch", 0);
        if (firstLaunchDate == 0) {
            firstLaunchDate = System.currentTimeMillis();
            MyApp.prefsEditor.putLong("date_firstlaunch", firstLaunchDate);
            MyApp.prefsEditor.apply();
        }

        return firstLaunchDate;
    }

    public static boolean isServiceRunning(final Context ctx, final Class<?> clazz) {
        final ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        for (final ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (clazz.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    public static boolean isAndroidOreo() {

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Both attempt counters are plain stored ints, default 0, written with asynchronous apply.
     */
    public static void setWrongAttempts(int attempts) {

        MyApp.prefsEditor.putInt("wrong_attempts", attempts);
        MyApp.prefsEditor.apply();

    }

    public static int getWrongAttempts() {

        return MyApp.prefs.getInt("wrong_attempts", 0);
    }

    public static void setIntrusionAttempts(int attempts) {

        MyApp.prefsEditor.putInt("intrusion_attempts", attempts);
        MyApp.prefsEditor.apply();

    }

    public static int getIntrusionAttempts() {

        return MyApp.prefs.getInt("intrusion_attempts", 0);
    }

    public static void setComingFromFailure(boolean isComingFromFailure) {

        MyApp.prefsEditor.putBoolean("isComingFromFailure", isComingFromFailure);
        MyApp.prefsEditor.commit();

    }

    public static boolean isComingFromFailure() {

        return MyApp.prefs.getBoolean("isComingFromFailure", false);
    }

    /**
     * Returns null when nothing has been stored yet, so callers must handle that case.
     */
    public static Set<String> getGoogleFileList() {

        return MyApp.prefs.getStringSet("GOOGLE_FILE_LIST_", null);
    }

    /**
     * Adds or removes one name in the stored set. Adding a name already present or removing one
     * that is absent leaves the set unchanged, but the preference is still rewritten.
     */
    public static void updateGoogleFileList(String fileName, boolean isToDelete) {

        Set<String> hashSet = getGoogleFileList();
        if (hashSet == null) {
            hashSet = new HashSet<>();
        } else {
            // the set returned by SharedPreferences must not be modified in place
            hashSet = new HashSet<>(hashSet);
        }
        if (isToDelete) {
            hashSet.remove(fileName);
        } else {
            hashSet.add(fileName);
        }
        MyApp.prefsEditor.putStringSet("GOOGLE_FILE_LIST_", hashSet);
        MyApp.prefsEditor.apply();
        Log.d("storesharedPreferences", "" + hashSet);
    }

    /**
     * The split pattern is a regex in which the dot matches any one character, so IMG followed by
     * any separator marks the start of the date. The text after the first match must begin with
     * yyyyMMdd_HHmmss; parse ignores trailing text such as an extension. A name without the marker
     * makes index 1 throw. A date that cannot be parsed falls back to the current time.
     */
    public static Date parseImageDate(String fileName) {

        String[] imageDateArray = fileName.split("IMG.");
        String imageDate = imageDateArray[1];
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        try {
            return sdf.parse(imageDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new Date();
    }

    /**
     * Deactivates this app's own admin receiver. The cast result is used without a null check, so
     * the device policy service must be available.
     */
    public static void removeDeviceAdmin(Context context) {

        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName componentName = new ComponentName(context, ValtelixDeviceAdminReceivers.class);

        devicePolicyManager.removeActiveAdmin(componentName);
    }

    /**
     * After a 1000 ms delay, asks the system to show the uninstall prompt for this package. The
     * request runs on the Timer's background thread, which ends after it.
     */
    public static void scheduleUninstall(final Context context) {

        final Timer scheduleUninstall = new Timer();
        scheduleUninstall.schedule(new TimerTask() {
            @Override
            public void run() {
                scheduleUninstall.cancel();

                Intent intent = new Intent(Intent.ACTION_DELETE);
                intent.setData(Uri.parse("package:com.valtelix.intruderselfiealert"));
                context.startActivity(intent);
            }
        }, 1000);
    }

    /**
     * Slots 1 to 4 each read their own flag, and slot 5 shares slot four's flag. Any other slot
     * number leaves the flag false, so nothing is loaded or shown.
     */
    public static void showFacebookInterstitial(Activity activity, final int adSlot) {
        AdSlotFlags adConfig = MyApp.getInstance(activity).adConfig;
        // When slot four is enabled in the remote config, the whole request goes to the AdMob path
        // instead. Before MyApp.init has set a config, nothing is loaded or shown.
        if (adConfig != null && adConfig.isFourth) {
            showAdMobInterstitial(activity, adSlot);
        } else if (adConfig != null && new AdPolicy(activity).allowsAds() && AppUtils.getShowAds() <= 0) {

            InterstitialAd interstitialAd = null;
            boolean isDemand = false;
            switch (adSlot) {
                case 1:
                    interstitialAd = MyApp.fbInterstitial1;
                    isDemand = MyApp.getInstance(activity).adConfig.isFirst;
                    break;
                case 2:
                    interstitialAd = MyApp.fbInterstitial2;
                    isDemand = MyApp.getInstance(activity).adConfig.isSecond;
                    break;
                case 3:
                    interstitialAd = MyApp.fbInterstitial3;
                    isDemand = MyApp.getInstance(activity).adConfig.isThird;
                    break;
                case 4:
                    interstitialAd = MyApp.fbInterstitial4;
                    isDemand = MyApp.getInstance(activity).adConfig.isFourth;
                    break;
                case 5:
                    interstitialAd = MyApp.fbInterstitial5;
                    isDemand = MyApp.getInstance(activity).adConfig.isFourth;
                    break;
            }

            // Creates and caches an ad the first time a slot is used. For a slot number outside 1
            // to 5, the new ad is not cached.
            if (interstitialAd == null) {
                interstitialAd = new InterstitialAd(activity, "YOUR_FACEBOOK_PLACEMENT_ID");
                switch (adSlot) {
                    case 1:
                        MyApp.fbInterstitial1 = interstitialAd;
                        break;
                    case 2:
                        MyApp.fbInterstitial2 = interstitialAd;
                        break;
                    case 3:
                        MyApp.fbInterstitial3 = interstitialAd;
                        break;
                    case 4:
                        MyApp.fbInterstitial4 = interstitialAd;
                        break;
                    case 5:
                        MyApp.fbInterstitial5 = interstitialAd;
                        break;
                }
            }
            // A call starts loading when the cached ad is not yet loaded and shows the ad on a
            // later call once loading is done. It never loads and shows in the same call, so the
            // first trigger for a slot displays nothing.
            if (isDemand && interstitialAd != null) {

                if (!interstitialAd.isAdLoaded()) {
                    interstitialAd.loadAd();
                } else if (interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                }
            }
        }

    }

    /**
     * Handles slots 1 to 4 only. It reads MyApp's adConfig without a null check, so the config
     * must be set before this runs.
     */
    public static void showAdMobInterstitial(final Activity activity, final int adSlot) {

        if (new AdPolicy(activity).allowsAds() && AppUtils.getShowAds() <= 0) {

            AdMobInterstitial interstitialAdAdMob = null;
            boolean isDemand = false;
            switch (adSlot) {
                case 1:
                    interstitialAdAdMob = MyApp.adMobInterstitial1;
                    isDemand = MyApp.getInstance(activity).adConfig.isFirst;
                    break;
                case 2:
                    interstitialAdAdMob = MyApp.adMobInterstitial2;
                    isDemand = MyApp.getInstance(activity).adConfig.isSecond;
                    break;
                case 3:
                    interstitialAdAdMob = MyApp.adMobInterstitial3;
                    isDemand = MyApp.getInstance(activity).adConfig.isThird;
                    break;
                case 4:
                    interstitialAdAdMob = MyApp.adMobInterstitial4;
                    isDemand = MyApp.getInstance(activity).adConfig.isFourth;
                    break;
            }
            if (interstitialAdAdMob == null) {
                interstitialAdAdMob = new AdMobInterstitial(activity);
                interstitialAdAdMob.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
                switch (adSlot) {
                    case 1:
                        MyApp.adMobInterstitial1 = interstitialAdAdMob;
                        break;
                    case 2:
                        MyApp.adMobInterstitial2 = interstitialAdAdMob;
                        break;
                    case 3:
                        MyApp.adMobInterstitial3 = interstitialAdAdMob;
                        break;
                    case 4:
                        MyApp.adMobInterstitial4 = interstitialAdAdMob;
                        break;
                }
            }
            if (isDemand) {
                // The isLoading check keeps a second request from starting while one is still in
                // progress.
                if (interstitialAdAdMob != null && !interstitialAdAdMob.isLoaded() && !interstitialAdAdMob.isLoading()) {
                    interstitialAdAdMob.loadAd(AppUtils.createAdRequest());
                } else if (interstitialAdAdMob.isLoaded()) {
                    interstitialAdAdMob.show();
                }
            }
        }
    }
}
