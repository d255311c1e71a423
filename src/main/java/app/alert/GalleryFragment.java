package app.alert;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import org.apache.commons.io.FileUtils;

import com.valtelix.intruderselfiealert.ApplicationClass.MyApp;
import com.valtelix.intruderselfiealert.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class GalleryFragment extends Fragment {

	private View rootView;
	/**
	 * Folder whose files fill the grid; onResume compares it with the current preference to decide
	 * whether to rebuild.
	 */
	private String albumPath;
	private MyApp app;
	GridView gridView;
	ImageView emptyImage;
	GalleryAdapter adapter;
	Handler handler;
	private ImageLoader imageLoader;
	/**
	 * True while multi-select is on. onCreateOptionsMenu reads it to pick the menu groups, so
	 * every change here is followed by invalidateOptionsMenu.
	 */
	private boolean selectionMode = false;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(
				R.layout.gallery_for_intruder_photos, container, false);
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		albumPath = sharedPref.getString(getString(R.string.settings_preference_photo_storage_location_key), StorageConstants.DEFAULT_ALBUM_LOCATION);
		// The album folder and the image loader must be ready before setupGridView, which reads
		// albumPath and hands imageLoader to the adapter and scroll listener.
		ensureNoMediaFile();
		initImageLoader();
		app = MyApp.getInstance();

		setupGridView();

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// called.
		setHasOptionsMenu(true);

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Shows only one of the two menu groups: the selection actions with an up arrow, or the
		// main group without it. The isAdded check keeps getActivity() from being used after the
		// fragment is detached.
		if (selectionMode) {
			menu.setGroupVisible(R.id.main_options_menu, false);
			menu.setGroupVisible(R.id.image_selection_group, true);
			if (isAdded()) {
				((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			}
		} else {
			menu.setGroupVisible(R.id.main_options_menu, true);
			menu.setGroupVisible(R.id.image_selection_group, false);
			if (isAdded()) {
				((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.select_all:
			toggleSelectAll();
			break;
		case R.id.delete:
			// DeleteTask leaves selection mode itself, in onDeleteFinished.
			new DeleteTask().execute();
			break;
		// The up arrow is shown only in selection mode, so this exits it. It clears every
		// selection and sets the adapter again so the cells redraw for single picks. It also
		// restores the normal click listener.
		case android.R.id.home:
			adapter.setMultiplePick(false);
			gridView.setAdapter(adapter);
			adapter.selectAll(false);
			adapter.notifyDataSetChanged();
			selectionMode = false;
			getActivity().invalidateOptionsMenu();
			gridView.setOnItemClickListener(itemClickListener);
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	public void deleteSelectedImages() {

		// Runs on DeleteTask's worker thread. The result of File.delete is not checked, so a file
		// that could not be removed shows up again when the list is reloaded.
		ArrayList<GalleryItem> imgList = adapter.getSelected();
		String[] files = new String[imgList.size()];
		for (int i = 0; i < files.length; i++) {
			files[i] = imgList.get(i).path;
			File imgFile = new File(files[i]);
			imgFile.delete();
		}
	}

	public void onDeleteFinished() {

		// Reloads from disk first so the deleted files disappear. It then leaves multi-pick the
		// same way the home button does and refreshes the empty-state image.
		adapter.setItems(loadImagePaths());
		adapter.notifyDataSetChanged();
		adapter.setMultiplePick(false);
		gridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		selectionMode = false;
		getActivity().invalidateOptionsMenu();
		gridView.setOnItemClickListener(itemClickListener);
		updateEmptyView();
	}

	/**
	 * Switches between all selected and none. A partial selection does not count as all selected,
	 * so it becomes all selected.
	 */
	public void toggleSelectAll() {

		if (adapter.isAllSelected()) {
			adapter.selectAll(false);
		} else {
			adapter.selectAll(true);
		}
	}

	@Override
	public void onResume() {

		super.onResume();
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		String sharedPath = sharedPref.getString(getString(R.string.settings_preference_photo_storage_location_key), StorageConstants.DEFAULT_ALBUM_LOCATION);
		
		// If the folder is the same, the files are reloaded, which picks up photos added or
		// removed while the fragment was paused. If the folder changed, the shared loader is
		// destroyed and set up again, and a new adapter is built for the new path.
		if (sharedPath.equals(albumPath)) {
			adapter.setItems(loadImagePaths());			
			adapter.notifyDataSetChanged();
		} else {
			imageLoader.destroy();
			albumPath = sharedPath;			
			initImageLoader();
			setupGridView();
		}

		// The view needs focus to receive the back key. In selection mode, key-up consumes the
		// back press to leave the mode. Otherwise it returns false and lets the activity handle
		// it.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					if (selectionMode) {
						adapter.setMultiplePick(false);
						gridView.setAdapter(adapter);
						adapter.selectAll(false);
						adapter.notifyDataSetChanged();
						selectionMode = false;
						getActivity().invalidateOptionsMenu();
						gridView.setOnItemClickListener(itemClickListener);
						return true;
					} else {
						return false;
					}
				} else {
					return false;
				}
			}
		});
		updateEmptyView();
	}

	/**
	 * Creates the album folder when it is missing and puts an empty .nomedia file in it, which
	 * tells the Android media scanner to keep these photos out of other gallery apps. An
	 * IOException is only printed.
	 */
	public void ensureNoMediaFile() {
		File folder = new File(albumPath);
		boolean success = true;
		if (!folder.exists()) {
			success = folder.mkdirs();
		}
		if (success) {
			File nomedia = new File(albumPath + "/" + ".nomedia");
			if (!nomedia.exists()) {
				try {
					nomedia.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Sets up the process-wide ImageLoader singleton with an unlimited disk cache in a hidden
	 * folder at the root of external storage, naming cached files by hash code. RGB_565 uses two
	 * bytes per pixel instead of four, and EXACTLY scales bitmaps to the target view size. Any
	 * exception here is swallowed.
	 */
	private void initImageLoader() {
		try {
			String CACHE_DIR = "/.temp_hidden_img_tmp";
			String sdLocation = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			File cacheDir = new File(sdLocation + CACHE_DIR);
			cacheDir.mkdirs();
			File imgCache = StorageUtils.getOwnCacheDirectory(getActivity().getBaseContext(),
					sdLocation + CACHE_DIR);

			ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getActivity()
					.getBaseContext());
			config.defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565).build()).diskCache(new UnlimitedDiskCache(imgCache))
					.diskCacheFileNameGenerator(new HashCodeFileNameGenerator());
			this.imageLoader = ImageLoader.getInstance();
			imageLoader.init(config.build());

		} catch (Exception e) {
		}
	}

	private void setupGridView() {
		
		// The handler is bound to the thread that calls setupGridView, which is the main thread
		// when called from onCreateView or onResume. The runnable posted below therefore runs on
		// the UI thread.
		handler = new Handler();
		gridView = rootView
				.findViewById(R.id.gridGallery);

		gridView.setFastScrollEnabled(true);
		adapter = new GalleryAdapter(getActivity()
				.getApplicationContext(), imageLoader);
		// Pauses image loading while the grid scrolls or flings and resumes it when the grid
		// stops.
		PauseOnScrollListener listener = new PauseOnScrollListener(
				imageLoader, true, true);
		gridView.setOnScrollListener(listener);
		gridView.setAdapter(adapter);
		gridView.setOnItemLongClickListener(longClickListener);
		gridView.setOnItemClickListener(itemClickListener);
		emptyImage = rootView
				.findViewById(R.id.imgNoMedia);

		// The new thread only posts the loading work to the main-thread handler. loadImagePaths
		// and the adapter update still run on the UI thread, after this method has returned.
		new Thread() {
			public void run() {
				Looper.prepare();

				handler.post(new Runnable() {
					@Override
					public void run() {
						adapter.setItems(loadImagePaths());
						updateEmptyView();
					}
				});

				// Nothing is posted to this thread's own looper: it is quit first, so loop returns
				// at once and the thread ends.
				Looper.myLooper().quit();
				Looper.loop();
			};
		}.start();
	}

	/**
	 * Example: if listImageFiles returns A, B, C, the loop fills IMAGES from the last index down,
	 * giving C, B, A. The reverse at the end makes the returned list C, B, A as well, so adapter
	 * position 0 and IMAGES[0] both name C. An exception is only printed.
	 */
	private ArrayList<GalleryItem> loadImagePaths() {
		ArrayList<GalleryItem> imagePaths = new ArrayList<GalleryItem>();
		try {
			List<File> imageFiles = listImageFiles(new File(albumPath));
			int i = imageFiles.size()-1;
			StorageConstants.IMAGES = new String[imageFiles.size()];
			for (File imgFile : imageFiles) {
				GalleryItem imgPath = new GalleryItem();
				imgPath.path = imgFile.getAbsolutePath();					
				StorageConstants.IMAGES[i] = "file:///"
				+ imgPath.path;
				imagePaths.add(imgPath);
				i=i-1;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Collections.reverse(imagePaths);
		return imagePaths;
	}

	/**
	 * Recurses into subfolders and collects every file whose name does not end in "nomedia", in
	 * the order File.listFiles returns them, which the platform does not guarantee. listFiles
	 * returns null for an unreadable folder or a non-directory, and that case adds nothing.
	 */
	private List<File> listImageFiles(File f) {		
		ArrayList<File> files = new ArrayList<File>();
		File[] imgFiles = f.listFiles();
		if (imgFiles != null) {
			for (File imgFile : imgFiles) {
				if (imgFile.isDirectory()) {
					files.addAll(listImageFiles(imgFile));
				} else {
					if(imgFile.getName().endsWith("nomedia")){
						continue;
					}
					else{
						files.add(imgFile);						
					}					
				}
			}
		}
		return files;
	}

	private void updateEmptyView() {
		if (adapter.isEmpty()) {
			emptyImage.setVisibility(View.VISIBLE);
		} else {
			emptyImage.setVisibility(View.GONE);
		}
	}

	public boolean hasImages() {
		return !adapter.isEmpty();
	}

	/**
	 * Enters selection mode with the pressed item already selected. It sets the adapter again so
	 * the cells redraw in multi-pick form, and taps now go to selectionClickListener.
	 */
	AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v,
				int position, long id) {
			adapter.setMultiplePick(true);
			adapter.getGalleryItem(position).isSelected = true;
			gridView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			gridView.smoothScrollToPosition(position);
			selectionMode = true;
			getActivity().invalidateOptionsMenu();
			gridView.setOnItemClickListener(selectionClickListener);
			return true;
		}
	};

	AdapterView.OnItemClickListener selectionClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			// In selection mode a tap only changes that item's selection; the tapped cell and its
			// position go to the adapter.
			adapter.changeSelection(v, position);
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			// Stores the tapped position in StorageConstants and also passes it to the dialog,
			// whose actions use it to index IMAGES.
			StorageConstants.IMAGE_POSITION = position;
			showImageOptionsDialog(getActivity(),
					position);
		}
	};

	/**
	 * Shows a progress dialog on the UI thread, deletes the selected files on a background thread,
	 * and then reloads the grid back on the UI thread. The result passed on is always true.
	 */
	class DeleteTask extends AsyncTask<Void, Void, Boolean> {
		ProgressDialog progressDialog;

		private DeleteTask() {
		}

		@Override
		protected void onPreExecute() {
			// The last argument makes the progress indeterminate; ProgressDialog.show already
			// displays the dialog.
			progressDialog = ProgressDialog
					.show(getActivity(),
							"",
							getString(R.string.intruder_photo_deleting_dialog_message),
							true);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			deleteSelectedImages();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			onDeleteComplete(result);

		}

		protected void onDeleteComplete(Boolean result) {

			onDeleteFinished();
			AppUtils.showFacebookInterstitial(
					getActivity(),
					1);

			// Dismissed last, after the grid is reloaded and AppUtils is called.
			progressDialog.dismiss();

		}
	}

	/**
	 * The index is fixed when the dialog opens, and each action reads
	 * StorageConstants.IMAGES[index] when tapped. Every action dismisses the dialog, which fires
	 * the AppUtils call in the dismiss listener.
	 */
	private void showImageOptionsDialog(final Activity activity, final int index) {
		final Dialog dialog = new Dialog(activity);
		dialog.setContentView(R.layout.open_dialog);
		dialog.setCancelable(true);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));

		TextView openImage = dialog
				.findViewById(R.id.openImage);
		TextView shareImage = dialog
				.findViewById(R.id.shareImage);
		TextView deleteImage = dialog
				.findViewById(R.id.deleteImage);
		TextView infoImage = dialog.findViewById(R.id.infoImage);

		TextView heading = dialog
				.findViewById(R.id.pic_reset_confirm);

		heading.setText(getResources().getString(
				R.string.intruder_photo_action));

		// From Lollipop on, the rows use the theme's selectableItemBackground, read through a
		// TypedArray that must be recycled. getResourceId returns 0 if the theme lacks the
		// attribute, and a 0 background clears it. Older versions use the image_selector drawable.
		int sdk = android.os.Build.VERSION.SDK_INT;
		if (sdk >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			int[] attrs = new int[] { R.attr.selectableItemBackground };
			TypedArray typedArray = activity.obtainStyledAttributes(attrs);
			int backgroundResource = typedArray.getResourceId(0, 0);
			openImage.setBackgroundResource(backgroundResource);
			shareImage.setBackgroundResource(backgroundResource);
			deleteImage.setBackgroundResource(backgroundResource);
			infoImage.setBackgroundResource(backgroundResource);
			typedArray.recycle();
		} else {
			openImage.setBackgroundResource(R.drawable.image_selector);
			shareImage.setBackgroundResource(R.drawable.image_selector);
			deleteImage.setBackgroundResource(R.drawable.image_selector);
			infoImage.setBackgroundResource(R.drawable.image_selector);
		}

		openImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openImage(StorageConstants.IMAGES[index]);
				dialog.dismiss();
			}
		});

		shareImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareImage(StorageConstants.IMAGES[index]);
				dialog.dismiss();
			}
		});

		deleteImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteImage(StorageConstants.IMAGES[index]);
				dialog.dismiss();
			}
		});

		infoImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Date date = AppUtils
						.parseImageDate(StorageConstants.IMAGES[index]);
				Toast.makeText(getActivity(),
						"This picture was taken at " + date, Toast.LENGTH_LONG)
						.show();
				dialog.dismiss();
			}
		});

		dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				AppUtils
						.showFacebookInterstitial(
								getActivity(),
								1);
			}
		});
		dialog.show();
	}

	private void deleteImage(String file) {
		// strip the "file:///" prefix
		file = file.substring(8);
		if (file != null) {
			try {
				FileUtils.forceDelete(new File(file));
				onResume();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void shareImage(String filename) {
		filename = filename.substring(8);
		
		Context context = getActivity().getApplicationContext();
		// The authority, the package name plus ".provider", has to match a FileProvider declared
		// in the app manifest. The file must also lie under one of that provider's configured
		// paths, or getUriForFile throws IllegalArgumentException. The read grant lets the chosen
		// app open the content URI.
		Uri uri = FileProvider.getUriForFile(context, context
				.getPackageName()
				+ ".provider", toFile(filename));
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.setType("image/*");
		String message = getResources().getString(R.string.share_photo_via);
		intent.putExtra(Intent.EXTRA_TEXT, getActivity().getResources()
				.getString(R.string.share_text_apprater));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(intent, message));
	}

	private File toFile(String filename) {
		return new File(filename);
	}

	/**
	 * Uses the same path stripping and FileProvider authority as shareImage, but opens the photo
	 * with ACTION_VIEW in whichever app handles image/jpg.
	 */
	public void openImage(String filename) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		filename = filename.substring(8);
		Context context = getActivity().getApplicationContext();
		Uri data = FileProvider.getUriForFile(context, context
				.getPackageName()
				+ ".provider", toFile(filename));
		intent.setDataAndType(data, "image/jpg");
		startActivity(intent);
	}
}
