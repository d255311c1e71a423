/*
 * Hosts the main screen: a pager with a SettingsFragment page and a GalleryFragment page, a
 * startup gate, banner ads and a rewarded-video "pro" offer. onCreate sets up ads, the toolbar and
 * an optional pro prompt from the launch intent. Each onResume runs runStartupFlow, which asks for
 * the overlay permission, shows the disclosure dialog once, or builds the tabs. Rewarded ads move
 * through showAd, initRewardAd and loadRewardAd, and the ad callbacks call back into them. Those
 * callbacks also store MyApp.rewardAmount, which decides whether a video counts as finished. The
 * lifecycle callbacks set activityVisible so that no dialog opens while the screen is hidden.
 */
package com.valtelix.intruderselfiealert.activities;

import app.alert.AdPolicy;
import app.alert.AppUtils;
import app.alert.BaseActivity;
import app.alert.GalleryFragment;
import app.alert.SettingsFragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.valtelix.intruderselfiealert.ApplicationClass.MyApp;
import com.valtelix.intruderselfiealert.R;
import com.valtelix.intruderselfiealert.receivers.ValtelixDeviceAdminReceivers;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements RewardedVideoAdListener {

    /**
     * Default shared preferences, assigned in onCreate; the gallery page listener reads and writes
     * the deletion hint flag here.
     */
    SharedPreferences preferences;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Toolbar toolbar;

    /**
     * Stays null until showAd first calls initRewardAd; showAd and isRewardAdReady read null as
     * "not created yet".
     */
    private RewardedVideoAd rewardedAd;
    /**
     * Assigned only by setupBannerAd, so it stays null when ads are off; every lifecycle use
     * checks for null first.
     */
    private AdView adView;

    private AdPolicy adPolicy = null;

    private CoordinatorLayout rootContent = null;
    /**
     * The last prompt from showProPrompt; showProLoadedDialog closes it if it is still open, so
     * the two dialogs never stack.
     */
    AlertDialog proDialog = null;
    /**
     * Set true in onStart, onRestart and onResume, and false in onPause, onStop and onDestroy;
     * showAd opens its dialog only while this is true.
     */
    boolean activityVisible = false;

    /**
     * Tab Pager Adapter
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        /**
         * Parallel lists: addFragment appends to both, so index i of titles names index i of
         * fragments, and getItem, getCount and getPageTitle depend on that.
         */
        private final List<Fragment> fragments = new ArrayList<Fragment>();
        private final List<String> titles = new ArrayList<String>();

        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Builds a fresh adapter with two pages and adds a listener that records the deletion hint
     * flag the first time the gallery page is shown with images in it.
     */
    private void setupViewPager(final ViewPager viewPager) {
        final TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        Bundle settingsFragmentBundle = new Bundle();
        // Both pages get the same "isGallery" argument set to true.
        settingsFragmentBundle.putBoolean("isGallery",true);
        SettingsFragment settingsFragment = new SettingsFragment();
        settingsFragment.setArguments(settingsFragmentBundle);

        Bundle intruderFragmentBundle = new Bundle();
        intruderFragmentBundle.putBoolean("isGallery",true);
        GalleryFragment intruderFragment = new GalleryFragment();
        intruderFragment.setArguments(intruderFragmentBundle);

        // The order of the calls fixes the positions: settings is 0 and the gallery is 1, which
        // the case 1 below and the position==0 check in setupTabs rely on.
        adapter.addFragment(settingsFragment, getResources().getString(R.string.settings_activity_title));
        adapter.addFragment(intruderFragment, getResources().getString(R.string.taken_images));
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(
                new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        switch (position) {
                            case 1: {
                                // Intruder images tab selected
                                /**
                                 *  Mark the deletion hint as shown the first time
                                 *  the intruder images tab has images.
                                 */
                                if (!preferences.getBoolean("appireisDeletionHintShown", false)) {

                                    // FragmentPagerAdapter.instantiateItem returns the fragment
                                    // the FragmentManager already holds for that position and only
                                    // falls back to getItem, so the cast reaches the live gallery
                                    // page even after the adapter has been rebuilt.
                                    if (((GalleryFragment)
                                            adapter.instantiateItem(viewPager, 1))
                                            .hasImages()) {
                                        // The flag is written only when the gallery has images; an
                                        // empty gallery leaves it false, so the check runs again
                                        // on the next visit.
                                        SharedPreferences.Editor editor = preferences.edit();
                                        editor.putBoolean("appireisDeletionHintShown", true);
                                        editor.apply();
                                    }
                                }
                                break;
                            }
                        }
                        super.onPageSelected(position);
                    }
                });
    }

    /**
     * This runs from runStartupFlow on every resume once first start is recorded, so the adapter
     * and listeners are built again each time; the previous listeners are removed first.
     */
    private void setupTabs() {
        // Set up the viewpager with tab pages.
        viewPager = findViewById(R.id.viewpager);
        viewPager.clearOnPageChangeListeners();
        setupViewPager(viewPager);

        // Init TabLayout
        tabLayout = findViewById(R.id.tabs);
        // setupWithViewPager makes one tab per adapter page, titled by getPageTitle, and registers
        // the tab strip's own page listener again after the clear above.
        tabLayout.setupWithViewPager(viewPager);

        // setOnPageChangeListener fills a single slot that each call replaces; it is separate from
        // the list that addOnPageChangeListener and clearOnPageChangeListeners manage.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only position 0 is handled: the up arrow is hidden on the settings page, and no
                // branch here turns it back on.
                if (position==0){
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        adPolicy = new AdPolicy(MainActivity.this);
        AppUtils.resetTrialIfExpired();

        if (adPolicy.allowsAds()) {

            MyApp.init(MainActivity.this);
            AppUtils.loadAdConfig(MainActivity.this);
            // The banner is set up only for values of 0 or below. Cancelling the pro prompt stores
            // -1, so the banner shows on the next launch. A closed video with rewardAmount above 9
            // stores 1, so it stays off.
            if (AppUtils.getShowAds() <= 0) {
                MobileAds.initialize(this, getResources().getString(R.string.ADMOB_APP_ID));
                setupBannerAd();
            }
            // Starts the rewarded-ad flow at launch only when demand was requested earlier (the OK
            // button in showProPrompt) and the do-not-show flag is still clear.
            if ((AppUtils.isDemand()) && (!AppUtils.isDoNotShowVideo())) {
                showAd();
            }
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        rootContent = findViewById(R.id.root_content);
        AppUtils.showFacebookInterstitial(MainActivity.this, 1);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // A launch intent that carries AppUtils.removeAdsKey as true opens the pro prompt
                // at once; missing extras or a missing key count as false.
                if (extras.getBoolean(AppUtils.removeAdsKey, false)) {
                    showProPrompt();
                }
            }
        }

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);

        // Hide the image selection group initially.
        menu.setGroupVisible(R.id.image_selection_group, false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.settings:
                AppUtils.startActivityAnimated(MainActivity.this, SettingsActivity.class);
                break;

            case R.id.menu_ads:
                showProPrompt();
                break;

            case R.id.menu_privacy:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://privacy-policy.example/")));
                break;

            // Tries the store app's URI first; if no app can handle it, ActivityNotFoundException
            // falls back to the web page. NO_HISTORY keeps the store out of this task's back
            // stack, and MULTIPLE_TASK with NEW_DOCUMENT opens it as its own task.
            case R.id.action_more:
                Uri uri = Uri.parse("market://developer?id=ExampleStudio");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=ExampleStudio")));
                }
                // Returns true directly, so super.onOptionsItemSelected is skipped for the store
                // and share items.
                return true;
            case R.id.action_rate_share:
                uri = Uri.parse("market://details?id=com.valtelix.intruderselfiealert");
                intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.valtelix.intruderselfiealert")));
                }
                return true;

            case R.id.action_share:
                try {
                    // A plain-text share through the system chooser; any exception is swallowed,
                    // so a failed share does nothing.
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, "com.valtelix.intruderselfiealert");
                    String sAux = "\nIt is now easy to see who is looking into your phone. Capture any intruder photo who try to unlock your phone.\n\n";
                    sAux = sAux + "https://play.google.com/store/apps/details?id=com.valtelix.intruderselfiealert \n\n";
                    i.putExtra(Intent.EXTRA_TEXT, sAux);
                    startActivity(Intent.createChooser(i, "choose one"));
                } catch(Exception e) {
                }
                return true;

            case R.id.uninstall:
                // Android will not uninstall an app while it is an active device admin, so the
                // admin grant is removed before the uninstall is scheduled.
                AppUtils.removeDeviceAdmin(MainActivity.this);
                AppUtils.scheduleUninstall(MainActivity.this);
                break;
        }
        // Items that break out of the switch (settings, ads, privacy, uninstall) also reach super,
        // and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    private boolean hasOverlayPermission() {
        // Before API 23 the overlay permission is granted at install time, so only newer versions
        // are checked at runtime.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(getApplicationContext()));
    }

    /**
     * Opens the system overlay settings page for this package. No result is read: returning from
     * it triggers onResume, and runStartupFlow checks the permission again there.
     */
    public void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getApplicationContext()))
        {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Super is not called, so Back does not finish the activity here; AppUtils.showRatingDialog
     * handles what follows.
     */
    public void onBackPressed() {
        AppUtils.showRatingDialog(MainActivity.this);
    }

    @Override
    public void onResume() {
        super.onResume();
        activityVisible = true;
        if (rewardedAd != null) {
            // Resumes the ad objects that onPause paused; either may still be null if ads are off
            // or no video was requested.
            rewardedAd.resume(this);
        }
        if (adView != null) {
            adView.resume();
        }

        // Runs on every resume, including the return from overlay settings and the direct call
        // from the disclosure dialog's dismiss listener.
        runStartupFlow();
    }

    /**
     * Three outcomes in order: without the overlay permission it asks for it and stops, so no tabs
     * are built. On the first run it shows the disclosure. Otherwise it builds the tabs.
     */
    private void runStartupFlow() {
        if (!hasOverlayPermission()) {
            requestOverlayPermission();
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The flag is saved before the dialog is shown, so if the process dies while the
        // disclosure is open, it is not shown again.
        if (!prefs.getBoolean("firstStart",false)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("firstStart", true);
            editor.apply();
            showDisclosureDialog(this);
        }
        else {
            setupTabs();
        }
    }

    /**
     * The dialog cannot be cancelled, so only OK closes it. On dismiss, onResume is called
     * directly, runStartupFlow now finds firstStart set, and the tabs are built.
     */
    public void showDisclosureDialog(Activity context) {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.disclosure);
        dialog.setCancelable(false);
        Button btnOk = dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The device admin screen is started before the dismiss, and therefore before
                // setupTabs runs from the dismiss listener.
                requestDeviceAdmin();
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                onResume();
            }
        });
        dialog.show();
    }

    /**
     * Opens the system screen that asks the user to enable this app's device admin receiver, with
     * the help text as explanation. The result under request code 1002 only reaches super in
     * onActivityResult, and a missing settings activity is ignored.
     */
    public void requestDeviceAdmin() {
        try {
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
            ComponentName demoDeviceAdmin = new ComponentName(this, ValtelixDeviceAdminReceivers.class);
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, demoDeviceAdmin);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.device_admin_help_text));
            startActivityForResult(intent, 1002);
        } catch (ActivityNotFoundException e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The load is asynchronous, so the listener set after loadAd still receives the callback; the
     * banner is made visible only once an ad has loaded.
     */
    private void setupBannerAd(){
        adView = findViewById(R.id.adView);
        adView.loadAd(AppUtils.createAdRequest());
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * With a video already loaded it goes straight to showAd. Otherwise it asks first. OK sets
     * demand and starts loading; the load callback then calls showAd, which opens the loaded
     * dialog. Cancel stores -1 for show-ads (the banner returns on the next launch), blocks the
     * launch-time video and resets the launch counter.
     */
    public void showProPrompt(){
        if (!isRewardAdReady()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setMessage(getResources().getString(R.string.display_ad_dialog_pro)).setCancelable(false).setPositiveButton(getResources().getString(R.string.OK),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.dismiss();
                            AppUtils.setDemand(true);
                            showAd();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // user doesn't want to watch a Video
                            AppUtils.setShowAds(-1);
                            AppUtils.setDoNotShowVideo(true);
                            // Reset the video ad launch counter
                            AppUtils.setRewardLaunchCount(0L);
                        }
                    });
            proDialog = builder.create();
            proDialog.setTitle("Pro Version For Free");
            proDialog.show();
        }else{
            showAd();
        }
    }

    /**
     * Closes any open prompt, then shows a dialog that cannot be cancelled; only its OK button
     * plays the video.
     */
    private void showProLoadedDialog(){
        if(proDialog!=null){
            if(proDialog.isShowing()){
                proDialog.dismiss();
            }
        }
        Resources res = getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage(res.getString(R.string.we_have_loaded_pro)).setCancelable(false).setPositiveButton(res.getString(R.string.OK), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
                // Demand is cleared before show, so loadRewardAd's "loaded and on demand" branch
                // does not play the video a second time.
                AppUtils.setDemand(false);
                rewardedAd.show();
            }
        });
        AlertDialog proLoadedDialog = builder.create();
        proLoadedDialog.setTitle(res.getString(R.string.pro_version_free));
        proLoadedDialog.show();

        // Set when the dialog is shown, not when OK is tapped, so the next onCreate does not start
        // the video flow by itself.
        AppUtils.setDoNotShowVideo(true);

    }

    /**
     * There are three states. With no ad object it creates one and loads. When loaded, it offers
     * the dialog only if the activity is visible. Otherwise it loads. onRewardedVideoAdLoaded calls
     * back into here, so the state check repeats whenever a video has loaded.
     */
    public void showAd(){
        if(rewardedAd ==null){
            initRewardAd();
        } else if (rewardedAd.isLoaded()) {
            // While hidden, a loaded video just waits; the next showAd call (for example from
            // showProPrompt) finds it loaded and opens the dialog.
            if (activityVisible) {
                showProLoadedDialog();
            }
        } else{
            //fetch
            loadRewardAd();
        }
    }

    public void initRewardAd(){
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedAd.setRewardedVideoAdListener(this);
        loadRewardAd();
    }

    /**
     * Nothing happens once a reward of 10 or more has been stored. For example, with rewardAmount
     * 10 no request is made. Below that, it loads when nothing is loaded, or plays the video at
     * once when one is loaded and demand is set.
     */
    private void loadRewardAd(){
        if(MyApp.rewardAmount<10 ) {
            if (!rewardedAd.isLoaded())
                rewardedAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", AppUtils.createAdRequest());
            else if (AppUtils.isDemand())
                rewardedAd.show();
        }
    }

    /**
     * Returns false before the first initRewardAd, so showProPrompt shows its question in that
     * case.
     */
    public boolean isRewardAdReady(){
        if(rewardedAd!=null){
            return rewardedAd.isLoaded();
        }
        return false;
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Decides the next launch's banner from the stored reward. With rewardAmount 12 it stores
        // 1 and shows no banner. With 5, or with no reward yet, it stores -1 and resets the launch
        // counter, so the banner returns.
        if (MyApp.rewardAmount > 9) {
            Toast.makeText(MainActivity.this, getResources().getString(R.string.DISPLAY_THANK_REWARD_VIDEO), Toast.LENGTH_SHORT).show();
            AppUtils.setShowAds(1);
        } else {
            AppUtils.setRewardLaunchCount(0L);
            AppUtils.setShowAds(-1);
            Toast.makeText(MainActivity.this, getResources().getString(R.string.DISPLAY_CLOSED_REWARD_VIDEO), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // A failed load goes straight back to loadRewardAd, which requests again while
        // rewardAmount is below 10 and nothing is loaded.
        loadRewardAd();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // Re-enters showAd, which now takes its loaded branch and opens the dialog if the screen
        // is visible.
        showAd();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Toast.makeText(MainActivity.this, getResources().getString(R.string.only_way_pro), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {

        // A reward above 9 marks the video complete and removes the banner right away.
        // rewardAmount is stored whatever its value, and it gates loadRewardAd and onRewardedVideoAdClosed.
        if (rewardItem.getAmount() > 9) {
            AppUtils.setVideoComplete(true);
            if (adView != null) {

                // adView is not set to null, so onPause, onResume and onDestroy still call pause,
                // resume and destroy on it.
                adView.destroy();
                adView.setVisibility(View.GONE);
            }
        }
        MyApp.rewardAmount = rewardItem.getAmount();
    }

    @Override
    public void onRewardedVideoCompleted() {
        Toast.makeText(MainActivity.this, getResources().getString(R.string.keep_watching_pro), Toast.LENGTH_SHORT).show();
    }



    @Override
    public void onDestroy() {
        if (rewardedAd != null) {
            rewardedAd.destroy(this);
        }
        if (adView != null) {
            adView.destroy();
        }
        // Super is called last here, as in onPause and onStop, so the ad objects are released
        // while the activity is still intact.
        activityVisible = false;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (rewardedAd != null) {
            rewardedAd.pause(this);
        }
        activityVisible = false;
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onRestart(){
        super.onRestart();
        // Both onRestart and onStart set the flag, so it is already true before onResume runs.
        activityVisible = true;
    }

    @Override
    public void onStart(){
        super.onStart();
        activityVisible = true;
    }

    @Override
    public void onStop(){
        activityVisible = false;
        super.onStop();
    }
}
