/*
 * Shows the gallery's bundled photos in a swipeable pager, one viewer fragment per entry of the
 * photo file array, and lets the user toggle captions, share the current photo or set it as
 * wallpaper from the options menu or the context menu. The pager adapter keeps weak references to
 * the fragments it has built, so a caption toggle can reach pages that already exist. A wallpaper
 * request first checks the write-storage permission. It then either exports the asset to the
 * pictures folder and offers its media URI to a "set as" chooser, or streams the asset straight
 * into WallpaperManager. A receiver registered in onCreate and removed in onDestroy reports
 * success for such a direct set. Sharing copies the asset into private storage and sends it
 * through a provider URI.
 */
package com.minevan.bubbles.death.wallpapers;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.minevan.bubbles.death.wallpapers.ads.AdConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery210883_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so every instance uses one helper; only isParentReachable reads it.
     */
    private static AndromoActivity.ParentActivityHelper parentActivityHelper = new AndromoActivity.ParentActivityHelper();
    private boolean captionsEnabled;
    private boolean captionsVisible;
    int lastIndex;
    PhotoPagerAdapter pagerAdapter;
    /**
     * When true, onCreate jumps the pager to the "index_position" intent extra; the constructor
     * sets it and nothing clears it.
     */
    private boolean restorePosition;
    /**
     * Null until onCreate fetches the SettingsHelper instance, which getItem then hands to each
     * new fragment, so pages must not be built before onCreate.
     */
    private SettingsHelper thumbnailCache;
    /**
     * Set to 2 before a permission request; onRequestPermissionsResult matches the literal 2, so
     * the two values must stay equal.
     */
    private int storagePermissionRequestCode;
    private boolean shareEnabled;
    /**
     * Created once in the constructor so that the object registered in onCreate is the same one
     * unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperChangedReceiver;
    private boolean wallpaperEnabled;
    /**
     * True from the start of a direct WallpaperManager.setStream until the next wallpaper-changed
     * broadcast or a failed stream, so that only this screen's own sets produce the success toast.
     */
    private boolean wallpaperPending;
    PhotoViewPager pager;

    public Gallery210883_Content() {
        this.lastIndex = -1;
        this.restorePosition = true;
        this.captionsEnabled = false;
        this.thumbnailCache = null;
        // When LinkOpener reports a restriction, this flag removes the wallpaper menu items and
        // makes every wallpaper method return without acting.
        this.wallpaperEnabled = !LinkOpener.isWallpaperRestricted();
        this.shareEnabled = true;
        this.wallpaperChangedReceiver = new WallpaperChangedReceiver();
        this.wallpaperPending = false;
        // Since captionsEnabled is false here, captions start hidden and onCreateOptionsMenu
        // removes the captions item, unless a saved state says otherwise.
        this.captionsVisible = this.captionsEnabled;
    }

    // Copies the photo asset into the public pictures folder and returns the new file's URI.
    private Uri exportPhoto(int position, boolean asWallpaper) {
        // getPhotoPath returns "" for a position outside the photo array, and that leads to the
        // null return below.
        String assetPath = this.getPhotoPath(position);
        File targetFile = null;
        // The path is parsed only to take its last segment, e.g. "Gallery210883/gallery_0/a.png"
        // gives "a.png".
        Uri assetUri = assetPath == "" ? null : Uri.parse(assetPath);
        if(assetUri == null) {
            return null;
        }
        String lastSegment = assetUri.getLastPathSegment();
        // The extension keeps its dot: "a.png" gives ".png".
        String extension = lastSegment.substring(lastSegment.lastIndexOf("."));
        String baseName = "image";
        String suffix = ".jpg";
        // A wallpaper export is named "wallpaper" plus the source extension, e.g. "wallpaper.png",
        // and uniqueFileUrl appends a number when that name is taken.
        if(asWallpaper) {
            if(lastSegment != null && !"".equals(lastSegment)) {
                extension = lastSegment.substring(lastSegment.lastIndexOf("."));
                suffix = extension;
                baseName = "wallpaper";
            }
            else {
                suffix = ".jpg";
                baseName = "wallpaper";
            }
        }
        else if(lastSegment != null && !"".equals(lastSegment)) {
            suffix = extension;
            baseName = lastSegment;
        }

        // Before Froyo there is no public-pictures API, so the Pictures path is built under
        // external storage by hand; both branches end in a "Death Wallpapers" subfolder.
        File directory = Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO ? new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Death Wallpapers") : new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Death Wallpapers");
        if(!directory.exists()) {
            directory.mkdirs();
        }
        String targetPath = directory.getAbsolutePath();
        if(targetPath != null) {
            targetPath = Gallery210883_Content.uniqueFileUrl(targetPath, baseName, suffix);
        }

        Uri fileUri;
        if(targetPath != null) {
            fileUri = Uri.parse(targetPath);
            if(fileUri != null) {
                targetFile = new File(fileUri.getPath());
            }
        }
        else {
            fileUri = null;
        }

        if(targetFile != null) {
            try {
                Gallery210883_Content.copyAsset(this.getResources().getAssets().openFd(assetPath), targetFile);
                // Asks the media scanner to index the new file so gallery apps see it; this runs
                // only after the copy returns normally.
                this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                return fileUri;
            }
            catch(IOException exception) {
                exception.printStackTrace();
                return fileUri;
            }
        }

        return fileUri;
    }

    /**
     * Looks up the image in MediaStore by its "_data" path and builds a content URI from its _id,
     * e.g. id 42 gives the images URI with "/42" appended. If no row matches and the file exists,
     * it delegates to WallpaperUtils.insertMediaCopy on Q and later, and otherwise inserts a row
     * that holds only the path. It returns null when the file is missing or the insert yields
     * nothing.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        Uri insertedUri = null;
        String absolutePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null);
        if(cursor != null && (cursor.moveToFirst())) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            final Uri existingUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            // The cursor is closed on both the hit path and the miss path before any other work.
            cursor.close();
            return existingUri;
        }
        if(cursor != null) {
            cursor.close();
        }

        if(file.exists()) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return WallpaperUtils.insertMediaCopy(context, file);
            }
            ContentValues values = new ContentValues();
            values.put("_data", absolutePath);
            insertedUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        return insertedUri;
    }

    /**
     * The bounds check keeps position + 1 from onPageScrolled on the last page away from the
     * adapter. FragmentStatePagerAdapter.instantiateItem returns the fragment it already holds or
     * creates one, and the override below refreshes the weak cache either way.
     */
    private void updateFragmentCaptions(int position, boolean visible, boolean animate) {
        if(position >= 0 && position < this.pagerAdapter.getCount()) {
            PhotoViewerFragment viewerFragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.pager, position);
            if(viewerFragment != null) {
                viewerFragment.setCaptionsVisible(visible, animate);
            }
        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1. On any failure it closes whichever streams were
     * opened and rethrows; if a close also fails, that close exception is thrown instead of the
     * original one.
     */
    private static void copyAsset(AssetFileDescriptor descriptor, File file) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(descriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            while(true) {
                int read = inputStream.read(buffer);
                if(read != -1) {
                    outputStream.write(buffer, 0, read);
                }
                else {
                    break;
                }
            }
        }
        catch(Throwable throwable) {
            if(throwable instanceof IOException) {
                throwable.printStackTrace();
            }
            try {
                if(inputStream != null) {
                    inputStream.close();
                }
                if(outputStream != null) {
                    outputStream.close();
                }
            }
            catch(IOException closeException) {
                closeException.printStackTrace();
                throw closeException;
            }
            throw throwable;
        }

        try {
            // Closing the buffered output flushes the last partial chunk to disk; without it the
            // end of the image would be lost.
            inputStream.close();
            outputStream.close();
        }
        catch(IOException closeException) {
            closeException.printStackTrace();
            throw closeException;
        }
    }

    private static String uniqueFileUrl(String directory, String baseName, String suffix) {
        String fileName = baseName + suffix;
        int counter = 0;
        File file = new File(directory, fileName);
        while(true) {
            boolean exists = file.exists();
            String prefix = "file://" + directory + File.separator;
            if(!exists) {
                return prefix + fileName;
            }

            ++counter;
            fileName = baseName + counter + suffix;
            file = new File(directory, fileName);
        }
    }

    /**
     * The request code is stored before branching because the rationale dialog's callback reads
     * the field later. When the permission is already granted the wallpaper is set at once;
     * otherwise the flow resumes in onRequestPermissionsResult.
     */
    private void checkPermissionAndSetWallpaper() {
        this.storagePermissionRequestCode = 2;
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // True when the user has refused before, so the rationale dialog comes first and asks
            // only after a tap on OK.
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                this.showPermissionRationale(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Any button but the positive one leaves the permission unrequested.
                        if(which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery210883_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery210883_Content.this.storagePermissionRequestCode);
                        }
                    }
                });
            }
            else {
                // Asks directly, without a rationale, using the same code 2.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }

            return;
        }

        this.setWallpaperAt(this.pager.getCurrentItem());
    }

    /**
     * Both buttons share one listener, which tells them apart by the button constant it receives.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
    }

    /**
     * Copies the asset into the app's private files directory and builds an ACTION_SEND intent
     * whose stream is a provider URI for that copy. It returns null when sharing is off, when the
     * path is empty, or when any exception occurs during the copy or the URI lookup.
     */
    private Intent buildShareIntent(int position) {
        if(this.shareEnabled) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            String assetPath = this.getPhotoPath(position);
            if(assetPath == "") {
                return null;
            }

            String extension = assetPath.substring(assetPath.lastIndexOf("."));
            // A millisecond timestamp plus the asset extension, e.g. ".png", gives each share its
            // own file.
            String fileName = System.currentTimeMillis() + extension;
            File file = new File(this.getFilesDir(), fileName);
            int bufferSize = 1024;
            try {
                InputStream inputStream = this.getAssets().open(assetPath);
                byte[] buffer = new byte[bufferSize];
                FileOutputStream outputStream = new FileOutputStream(file);
                try {
                    while(true) {
                        int read = inputStream.read(buffer, 0, bufferSize);
                        // A read of zero or fewer bytes ends the copy; the finally block closes
                        // both streams even when a write fails.
                        if(read <= 0) {
                            break;
                        }

                        outputStream.write(buffer, 0, read);
                    }
                }
                finally {
                    outputStream.close();
                    inputStream.close();
                }
                Uri contentUri = FileProviderWrapper.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".provider", file);
                // Lets the receiving app read the provider URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                return intent;
            }
            catch(Exception exception) {
                return null;
            }
        }

        return null;
    }

    /**
     * Wraps the share intent in a chooser titled with share_using; a null intent makes this return
     * null too.
     */
    private Intent createShareChooser(int position) {
        if(this.shareEnabled) {
            Intent intent = this.buildShareIntent(position);
            if(intent != null) {
                return Intent.createChooser(intent, this.getString(R.string.share_using));
            }
        }

        return null;
    }

    /**
     * Maps a position to its asset path, e.g. position 0 with entry "a.png" gives
     * "Gallery210883/gallery_0/a.png". The empty string marks an invalid position, and callers
     * test for it.
     */
    private String getPhotoPath(int position) {
        String[] files = this.getResources().getStringArray(R.array.Gallery210883_photo_files);
        if(position >= 0 && position < files.length && files[position] != "") {
            return "Gallery210883/gallery_0/" + files[position];
        }

        return "";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery210883_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Swaps each unpinned detail style for its pinned counterpart and leaves any other style
     * unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();
        if(resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }

        if(resId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }

        return resId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return Gallery210883_Content.parentActivityHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * While a swipe is in progress both this page and the one to its right can be on screen, so
     * both get the current caption state without animation.
     */
    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
        this.updateFragmentCaptions(position, this.captionsVisible, false);
        this.updateFragmentCaptions(position + 1, this.captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        this.pager.activeView = null;
        this.updateFragmentCaptions(position, this.captionsVisible, false);
    }

    /**
     * The group ids match onCreateContextMenu: 1 sets the wallpaper and 3 shares. Group 2 is
     * consumed with no action, and any other group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int currentItem = this.pager.getCurrentItem();
        if(currentItem == -1) {
            return super.onContextItemSelected(item);
        }

        switch(item.getGroupId()) {
            case 1: {
                if(this.wallpaperEnabled) {
                    this.checkPermissionAndSetWallpaper();
                }

                return true;
            }
            case 2: {
                return true;
            }
            case 3: {
                if(this.shareEnabled) {
                    Intent chooser = this.createShareChooser(currentItem);
                    if(chooser != null) {
                        this.startActivity(chooser);
                    }
                }

                return true;
            }
            default: {
                return super.onContextItemSelected(item);
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setToolbarTitle(R.string.Gallery210883_activity_title);
        // A fresh start uses captionsEnabled, while a restored state uses the saved flag and falls
        // back to true when the key is absent.
        this.captionsVisible = bundle == null ? this.captionsEnabled : bundle.getBoolean("CaptionState", true);
        this.thumbnailCache = SettingsHelper.getInstance(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Must stay paired with the unregisterReceiver call in onDestroy.
        this.registerReceiver(this.wallpaperChangedReceiver, filter);
        this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        this.pager = (PhotoViewPager)this.findViewById(R.id.pager);
        // A 16 dp gap, for example 32 px at density 2.0.
        int pageMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, this.getResources().getDisplayMetrics());
        this.pager.setPageMargin(pageMargin);
        // The adapter is set before setCurrentItem below, because the pager needs a page count
        // before it can jump to an index.
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        if(this.restorePosition) {
            Bundle extras = this.getIntent().getExtras();
            // With no extras or no key the index is -1, and the pager stays on page 0.
            int startIndex = extras == null ? -1 : extras.getInt("index_position", -1);
            if(startIndex != -1) {
                this.pager.setCurrentItem(startIndex, false);
            }
        }

        AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // Items are told apart by group id (1 or 3), not by item id, which is 0 for both.
        if(this.wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if(this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if(menu != null) {
            // Removes the inflated items that this screen has turned off.
            if(!this.captionsEnabled) {
                menu.removeItem(R.id.captions);
            }

            if(!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if(this.shareEnabled) {
            // The share item is added in code under R.id.share, the id onOptionsItemSelected
            // handles.
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if(shareItem != null) {
                // Keeps share on the toolbar.
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if(shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.wallpaperChangedReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // Flips the shared flag and animates the change on the visible page. It then applies
            // the flag without animation to each other page still held in the weak cache. Pages
            // created later read captionsVisible in getItem.
            case R.id.captions: {
                this.captionsVisible = !this.captionsVisible;
                int currentItem = this.pager.getCurrentItem();
                this.updateFragmentCaptions(currentItem, this.captionsVisible, true);
                for(int index = 0; index < this.pagerAdapter.getCount(); ++index) {
                    Fragment fragment = null;
                    // An entry may be missing or already cleared by destroyItem or by garbage
                    // collection, so the fragment can be null.
                    WeakReference<Fragment> reference = this.pagerAdapter.fragmentCache.get(index);
                    if(reference != null) {
                        fragment = reference.get();
                    }
                    PhotoViewerFragment viewerFragment = (PhotoViewerFragment)fragment;
                    if(index != currentItem && viewerFragment != null) {
                        viewerFragment.setCaptionsVisible(this.captionsVisible, false);
                    }
                }

                return true;
            }
            case R.id.set_as_wallpaper: {
                this.checkPermissionAndSetWallpaper();
                return true;
            }
            case R.id.share: {
                Intent chooser = this.createShareChooser(this.pager.getCurrentItem());
                if(chooser != null) {
                    this.startActivity(chooser);
                }
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Matches the code used in checkPermissionAndSetWallpaper; any other code goes to the
        // superclass.
        if(requestCode == 2) {
            // A denial does nothing further.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Acts on the page that is current when the result arrives, which may differ from
                // the page shown when the request began.
                this.setWallpaperAt(this.pager.getCurrentItem());
            }

            return;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        if(bundle != null) {
            // Uses the same key and the same default of true as onCreate.
            this.captionsVisible = bundle.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if(bundle != null) {
            // Saved under "CaptionState", which onCreate and onRestoreInstanceState read back.
            bundle.putBoolean("CaptionState", this.captionsVisible);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.photo_main);
    }

    /**
     * On Gingerbread or later, or when WallpaperUtils.prefersChooser is true, it hands off to
     * attachAsWallpaper. Only older versions without that preference stream the asset directly
     * into WallpaperManager.
     */
    private void setWallpaperAt(int position) {
        if(this.wallpaperEnabled) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperUtils.prefersChooser()) {
                this.attachAsWallpaper(position);
                return;
            }

            String assetPath = this.getPhotoPath(position);
            if(assetPath != "") {
                try {
                    // Set before setStream so the wallpaper-changed broadcast that follows
                    // triggers the success toast; an IOException resets it and shows a failure
                    // toast instead.
                    this.wallpaperPending = true;
                    InputStream inputStream = this.getResources().getAssets().open(assetPath);
                    try {
                        WallpaperManager.getInstance(this).setStream(inputStream);
                    }
                    finally {
                        inputStream.close();
                    }
                    this.getActivityTitleForAnalytics();
                }
                catch(IOException exception) {
                    this.wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Exports the asset to the pictures folder, gets a MediaStore URI for the copy, and opens a
     * "set as" chooser with ACTION_ATTACH_DATA. If no activity can take the chooser, it shows the
     * WallpaperUtils manual fallback when one exists, and otherwise streams the asset into
     * WallpaperManager as setWallpaperAt does. When no media URI is found, nothing happens.
     */
    private void attachAsWallpaper(int position) {
        if(this.wallpaperEnabled) {
            String assetPath = this.getPhotoPath(position);
            if(assetPath == "") {
                return;
            }

            // wallpaperEnabled is known to be true here, so the export uses the "wallpaper" base
            // name.
            Uri fileUri = this.exportPhoto(position, this.wallpaperEnabled);
            Uri mediaUri = Gallery210883_Content.findOrInsertMediaUri(this, new File(fileUri.getPath()));
            if(mediaUri != null) {
                Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                attachIntent.setDataAndType(mediaUri, "image/*");
                attachIntent.putExtra("mimeType", "image/*");
                // Grants both read and write URI permission to the chosen app.
                attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Intent chooser = Intent.createChooser(attachIntent, this.getString(R.string.set_as_chooser_title));
                // NEW_TASK lets the chooser start as its own task.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.getActivityTitleForAnalytics();
                try {
                    this.startActivity(chooser);
                    return;
                }
                catch(ActivityNotFoundException notFound) {
                    if(WallpaperUtils.hasManualFallback()) {
                        WallpaperUtils.showManualFallback(this);
                        return;
                    }
                    try {
                        if(assetPath == "") {
                            return;
                        }

                        try {
                            this.wallpaperPending = true;
                            InputStream inputStream = this.getResources().getAssets().open(assetPath);
                            try {
                                WallpaperManager.getInstance(this).setStream(inputStream);
                            }
                            finally {
                                inputStream.close();
                            }
                            this.getActivityTitleForAnalytics();
                            return;
                        }
                        catch(IOException exception) {
                            this.wallpaperPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    catch(NullPointerException exception) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Toasts only when this screen started a direct set, then clears the flag, so wallpaper
     * changes made elsewhere stay silent.
     */
    final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if(Gallery210883_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery210883_Content.this.wallpaperPending = false;
            }
        }
    }

    /**
     * fragmentCache maps each position to a weak reference to the fragment last instantiated
     * there. destroyItem clears the reference but keeps the key, so readers must check for null.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentCache;

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            this.fragmentCache = new HashMap<>();
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> reference = this.fragmentCache.get(position);
            if(reference != null) {
                reference.clear();
            }
        }

        @Override
        public final int getCount() {
            // The page count is the length of the photo file array. getItem indexes the titles and
            // captions arrays by the same position, so those arrays need at least as many entries.
            return Gallery210883_Content.this.getResources().getStringArray(R.array.Gallery210883_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Resources resources = Gallery210883_Content.this.getResources();
            if(resources == null) {
                return null;
            }

            String[] files = resources.getStringArray(R.array.Gallery210883_photo_files);
            String[] titles = resources.getStringArray(R.array.Gallery210883_photo_titles);
            String[] captions = resources.getStringArray(R.array.Gallery210883_photo_captions);
            // Each new fragment gets the full asset path, its title and caption, the current
            // caption state and the shared SettingsHelper.
            return files != null && titles != null && captions != null ? PhotoViewerFragment.newInstance("Gallery210883/gallery_0/" + files[position], titles[position], captions[position], Gallery210883_Content.this.captionsVisible, Gallery210883_Content.this.thumbnailCache) : null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // Any older reference at this position is cleared and replaced, so the cache always
            // points at the most recent fragment for each page.
            Object item = super.instantiateItem(container, position);
            if(item != null) {
                PhotoViewerFragment viewerFragment = (PhotoViewerFragment)item;
                WeakReference<Fragment> reference = this.fragmentCache.get(position);
                if(reference != null) {
                    reference.clear();
                }

                this.fragmentCache.put(position, new WeakReference<Fragment>(viewerFragment));
            }

            return item;
        }
    }

}
