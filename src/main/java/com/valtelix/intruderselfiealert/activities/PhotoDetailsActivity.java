/*
 * Shows the intruder photos full screen, paging over the URI strings in the shared
 * StorageConstants.IMAGES array and starting at StorageConstants.IMAGE_POSITION. Opening it resets
 * both unlock-attempt counters and records one of two one-time hint flags. Deleting one photo
 * removes its file, drops its entry from IMAGES and rebuilds the adapter. Deleting all clears the
 * album directory on an AsyncTask. When nothing remains, IMAGES becomes a single placeholder URI
 * that hasImages reads as empty, and the image options menu group is hidden.
 */
package com.valtelix.intruderselfiealert.activities;

import app.alert.AppUtils;
import app.alert.StorageConstants;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.valtelix.intruderselfiealert.ApplicationClass.MyApp;
import com.valtelix.intruderselfiealert.R;
import com.valtelix.intruderselfiealert.utils.MyViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class PhotoDetailsActivity extends AppCompatActivity {
    private final String tag = "PhotoDetailsActivity";
    private MyViewPager pager;
    private ImagePagerAdapter imageAdapter;
    /**
     * Kept from onCreateOptionsMenu so that later deletions can hide the image option group; it
     * stays null until the menu is created.
     */
    private Menu optionsMenu;

    /**
     * Back always starts MainActivity and finishes this screen, rather than returning to whatever
     * opened it.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_intruder_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.intruder_activity_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pager = findViewById(R.id.pager);
        // Opened from the unlock notification, this may be the first screen of the process; a
        // loader that the gallery tab has set up already is kept.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        imageAdapter = new ImagePagerAdapter(PhotoDetailsActivity.this);
        pager.setAdapter(imageAdapter);
        // ViewPager clamps the index to 0..count-1, so a stale position past the end lands on the
        // last photo.
        pager.setCurrentItem(StorageConstants.IMAGE_POSITION);

        // Reset the in-memory unlock attempts counter
        MyApp.getInstance().unlockAttempts = 0;

        // Reset the stored intrusion attempts counter
        AppUtils.setIntrusionAttempts(0);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        boolean zoomingHintShown = prefs.getBoolean("appireisZoomingHintShown", false);
        boolean promoShown = prefs.getBoolean("appireisAppLockPromotionShown", false);

        // Only one flag is written per opening. The first opening sets the zooming hint, the
        // second sets the promotion flag, and later openings change nothing.
        if (!zoomingHintShown) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("appireisZoomingHintShown", true);
            editor.apply();
        }
        else if (!promoShown) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("appireisAppLockPromotionShown", true);
                editor.apply();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_for_intruder, menu);

        optionsMenu = menu;

        // A list that holds only the placeholder counts as having no images, so the group is
        // hidden in that case too.
        if (hasImages()) {
            menu.setGroupVisible(R.id.image_options_in_intruder_screen_group, true);
        } else {
            menu.setGroupVisible(R.id.image_options_in_intruder_screen_group, false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow reuses an existing MainActivity via CLEAR_TOP and finishes this screen.
            case android.R.id.home:
                Intent i = new Intent(this, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
                return true;
            case R.id.delete_single_image:
                try {
                    deleteCurrentImage();
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.delete_all_image:
               // The deletion runs off the UI thread; the dialog and screen updates happen in
               // onPreExecute and onPostExecute.
               new DeleteAllImagesTask().execute();
                break;
        }
        // The delete items also fall through to super and return its result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Example: with IMAGES [a, b, c] on page 1, the file for b is deleted and IMAGES becomes [a,
     * c]. A new adapter is set, which starts at page 0, and page current-1 = 0 is selected.
     * Deleting the only photo goes to the placeholder branch instead.
     */
    private void deleteCurrentImage() {
        String imagePath=null;
        int current = pager.getCurrentItem();

        // Strip the "file://" prefix to get the file path
        if (StorageConstants.IMAGES.length > 0) {
            imagePath = StorageConstants.IMAGES[current].substring(7);
        }

        // imagePath is null only when IMAGES is empty, which skips the file step.
        if (imagePath != null) {
            try {
                FileUtils.forceDelete(new File(imagePath));
            } catch (IOException e) {
                e.printStackTrace();
                // A photo still on disk keeps its page; one already gone is dropped below.
                if (new File(imagePath).exists()) {
                    return;
                }
            }
        }

        if ((StorageConstants.IMAGES != null) && (StorageConstants.IMAGES.length > 0)) {

            // Remove the deleted image's path from the images array
            ArrayList<String> aux = new ArrayList<String>(Arrays.asList(StorageConstants.IMAGES));
            aux.remove(current);
            // The new array is sized to the remaining entries, so toArray fills it in place
            // instead of allocating another one.
            StorageConstants.IMAGES = new String[aux.size()];
            aux.toArray(StorageConstants.IMAGES);

            // A new adapter is required because ImagePagerAdapter keeps the array IMAGES pointed
            // to when it was built; the old adapter would still list the removed entry.
            imageAdapter = new ImagePagerAdapter(PhotoDetailsActivity.this);
            imageAdapter.notifyDataSetChanged();
            pager.setAdapter(imageAdapter);
            imageAdapter.notifyDataSetChanged();
        }

        // After the last photo is removed, a one-entry placeholder keeps the pager at one page,
        // which hasImages reports as empty.
        if ((StorageConstants.IMAGES != null) && (StorageConstants.IMAGES.length == 0)) {
            optionsMenu.setGroupVisible(R.id.image_options_in_intruder_screen_group, false);
            StorageConstants.IMAGES = new String[1];
            StorageConstants.IMAGES[0] = "file:///no_content.png";
            imageAdapter = new ImagePagerAdapter(PhotoDetailsActivity.this);
            imageAdapter.notifyDataSetChanged();
            pager.setAdapter(imageAdapter);
            imageAdapter.notifyDataSetChanged();
        }else if(StorageConstants.IMAGES.length != 0){
            // Focus on the previous image after deletion
            if(current-1 >= 0){
                pager.setCurrentItem(current-1);
            }
        }

    }

    public class ImagePagerAdapter extends PagerAdapter {

        /**
         * Captures the array IMAGES refers to at construction; later reassignments of the static
         * field are not seen by this adapter.
         */
        private final String[] images = StorageConstants.IMAGES;
        private LayoutInflater inflater;
        private DisplayImageOptions displayOptions;

        ImagePagerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            // Empty URIs and failed loads show icon_nocontent. Bitmaps are cached in memory and
            // decoded as RGB_565, which uses 2 bytes per pixel instead of 4 for ARGB_8888. EXIF
            // orientation is applied, and each image fades in over 300 ms.
            displayOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.icon_nocontent)
                    .showImageOnFail(R.drawable.icon_nocontent)
                    .resetViewBeforeLoading(true).cacheInMemory(true)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(true)
                    .displayer(new FadeInBitmapDisplayer(300)).build();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added; that view is also the page's key
            // object.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // A null array gives zero pages instead of throwing.
            return images != null ? images.length : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Inflated without attaching so it can be inserted at index 0 below and returned as
            // this page's key.
            View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
            assert imageLayout != null;
            final ImageView imageView = imageLayout.findViewById(R.id.image);
            final ProgressBar loadingIndicator = imageLayout.findViewById(R.id.loading);

            // Loads asynchronously; the listener only shows and hides this page's spinner.
            ImageLoader.getInstance().displayImage(images[position], imageView, displayOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    loadingIndicator.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                    // Every failure type leads to the same result, hiding the spinner; the failure
                    // drawable comes from displayOptions.
                    switch (failReason.getType()) {
                        case IO_ERROR:
                            break;
                        case DECODING_ERROR:
                            break;
                        case NETWORK_DENIED:
                            break;
                        case OUT_OF_MEMORY:
                            break;
                        case UNKNOWN:
                            break;
                    }
                    loadingIndicator.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    loadingIndicator.setVisibility(View.GONE);
                }

            });
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its root view, as returned by instantiateItem.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    public boolean hasImages() {
        try {
            if (StorageConstants.IMAGES.length == 0) {
                return false;
            } else {
                if (StorageConstants.IMAGES.length > 0) {
                    if (StorageConstants.IMAGES[0].equals("file:///no_content.png")) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    return true;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // Not a big issue
            return false;
        }catch (NullPointerException e){
            // Not a big issue
            return false;
        }
    }

    class DeleteAllImagesTask extends AsyncTask<Void, Void, Boolean> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // Shows an indeterminate dialog with no title; onDeleteComplete closes it.
            progressDialog = ProgressDialog.show(PhotoDetailsActivity.this, "", getString(R.string.intruder_photo_deleting_dialog_message), true);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return deleteAllInBackground(params);

        }

        protected void onPostExecute(Boolean result) {
            onDeleteComplete(result);
        }

        protected Boolean deleteAllInBackground(Void... params) {
            // The album path comes from the photo storage location setting, falling back to
            // StorageConstants.DEFAULT_ALBUM_LOCATION.
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(PhotoDetailsActivity.this);
            String albumLocation = settings.getString(getString(R.string.settings_preference_photo_storage_location_key),
                    StorageConstants.DEFAULT_ALBUM_LOCATION);

            File albumDirectory = new File(albumLocation);
            try {
                // The directory's contents are removed first, then the directory itself. An
                // IOException, such as a missing directory, is printed and ignored.
                FileUtils.cleanDirectory(albumDirectory);
                FileUtils.deleteDirectory(albumDirectory);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Always true, and onDeleteComplete never reads it, so the screen shows an empty album
            // even if the deletion failed.
            return true;
        }

        /**
         * Runs on the UI thread and matches the empty-album branch of deleteCurrentImage. After a
         * rotation the screen that started the task is destroyed, and its views and dialog with it.
         */
        protected void onDeleteComplete(Boolean result) {
            // The support fragment manager reports destroyed once this activity has passed
            // onDestroy, and the view and dialog updates are skipped then.
            if (getSupportFragmentManager().isDestroyed()) {
                return;
            }
            optionsMenu.setGroupVisible(R.id.image_options_in_intruder_screen_group, false);
            StorageConstants.IMAGES = new String[1];
            StorageConstants.IMAGES[0] = "file:///no_content.png";
            imageAdapter = new ImagePagerAdapter(PhotoDetailsActivity.this);
            imageAdapter.notifyDataSetChanged();
            pager.setAdapter(imageAdapter);
            imageAdapter.notifyDataSetChanged();
            progressDialog.dismiss();
        }
    }
}
