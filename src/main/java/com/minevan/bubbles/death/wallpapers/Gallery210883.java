/*
 * Shows the bundled gallery images as a RecyclerView grid with square thumbnails. A tap opens a
 * detail activity for the tapped position, and a long press opens a context menu whose choice
 * comes back to onContextItemSelected as a group id and a position. Setting a wallpaper first
 * checks the external storage write permission. pendingPosition carries the chosen index across
 * the permission request, and the image is then either copied into the public Pictures folder,
 * registered with MediaStore and offered through a "set as" chooser, or streamed straight to
 * WallpaperManager. wallpaperPending links a direct set to WallpaperChangeReceiver, which is
 * registered in onCreate and unregistered in onDestroy.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Clickable index of photos as a RecyclerView grid. Click goes to the details page, long-click
 * opens a context menu with share/wallpaper options.
 */
public class Gallery210883 extends AndromoActivity implements IntValueListener {
    /**
     * Static, so the nested PhotoViewHolder can read it. It is evaluated once when the class loads
     * and gates both the wallpaper menu entry and every wallpaper action.
     */
    private static boolean wallpaperEnabled = !LinkOpener.isWallpaperRestricted();
    /**
     * Checked both when building the context menu and when handling the share item, so the share
     * entry and its action switch on and off together.
     */
    private static boolean shareEnabled = true;
    /**
     * Shared by all instances and used only by isParentReachable.
     */
    private static AndromoActivity.ParentActivityHelper parentActivityHelper = new AndromoActivity.ParentActivityHelper();
    /**
     * A value of -1 means the theme has not been resolved yet, and onCreate resolves it once.
     */
    int themeResId = -1;
    /** The adapter backing the RecyclerView. */
    GridAdapter adapter;
    /**
     * Both the layout manager and the RecyclerView stay null if the layout has no view with the
     * recycler id.
     */
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    /**
     * The adapter position picked in the context menu, kept so onRequestPermissionsResult can
     * resume the wallpaper action after the permission dialog returns.
     */
    private int pendingPosition;
    /**
     * Set to 2 before a request is made, matching the case handled in onRequestPermissionsResult.
     */
    int permissionRequestCode;
    private int lastIndex = -1;
    /**
     * Set true just before a direct WallpaperManager write and reset on IOException.
     * WallpaperChangeReceiver reads it to decide whether to confirm with a toast, then clears it.
     */
    private boolean wallpaperPending = false;
    /**
     * A single receiver instance, so the same object registered in onCreate can be unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Thumbnail edge length in pixels, which stays 0 until onCreate measures the display.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * A value of 1 selects a GridLayoutManager with spacing; 0 or any other value selects a
     * vertical LinearLayoutManager.
     */
    private int layoutType = 1;

    private Uri copyImageToPictures(int position, boolean isWallpaper) {
        Uri imageUri = null;
        String uniqueImageFilePath = null;
        String assetPath = getAssetPath(position);
        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                String originalName = assetUri.getLastPathSegment();
                // The extension keeps its leading dot: a last segment of "sky.png" gives ".png".
                String extension = originalName.substring(originalName.lastIndexOf("."));
                String baseFileName = "image";
                // For a wallpaper the base name is "wallpaper", so the first copy is
                // "wallpaper.png". Otherwise the full original name, extension included, becomes
                // the base and the extension is appended after it.
                if (isWallpaper) {
                    if (originalName != null && !"".equals(originalName)) {
                        extension = originalName.substring(originalName.lastIndexOf("."));
                    } else {
                        extension = ".jpg";
                    }
                    baseFileName = "wallpaper";
                } else if (originalName != null && !"".equals(originalName)) {
                    baseFileName = originalName;
                } else {
                    extension = ".jpg";
                }
                File targetDir = null;
                // From API level 8 the platform's public Pictures directory is used; older
                // versions build the same path by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    targetDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Death Wallpapers");
                } else {
                    targetDir = new File(Environment.getExternalStorageDirectory() + File.separator
                                         + "Pictures" + File.separator + "Death Wallpapers");
                }
                // The folder must exist before uniqueFilePath probes it and before
                // FileOutputStream opens a file inside it.
                if (!targetDir.exists()) {
                    targetDir.mkdirs();
                }
                if (targetDir.getAbsolutePath() != null) {
                    uniqueImageFilePath = uniqueFilePath(targetDir.getAbsolutePath(), baseFileName, extension);
                }
                File destination = null;
                if (uniqueImageFilePath != null) {
                    imageUri = Uri.parse(uniqueImageFilePath);
                    if (imageUri != null) {
                        destination = new File(imageUri.getPath());
                    }
                }
                if (destination != null) {
                    try {
                        // Opens the asset through a file descriptor, which copyAssetToFile turns
                        // into a stream.
                        AssetFileDescriptor inputAsset = getResources().getAssets().
                            openFd(assetPath);
                        copyAssetToFile(inputAsset, destination);
                        // The scan broadcast asks the media scanner to index the new file so it
                        // shows up in MediaStore and gallery apps.
                        sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return imageUri;
    }

    /**
     * Tries to find a content URI for a media file for a given filesystem path.
     * If no URI is found, inserts a new record in the external content provider.
     * @param context A Context.
     * @param file A File.
     * @return A URI that can be used with MediaStore APIs, or null if no existing
     *     content URI was found and the requested file doesn't exist.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        final String filePath = file.getAbsolutePath();
        // Looks up an existing MediaStore image row whose DATA column equals the absolute path,
        // asking only for its _ID.
        Cursor cursor = context.getContentResolver().query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
            new String[] { filePath }, null);
        // On a match the id is appended to the images collection URI: an id of 42 gives
        // EXTERNAL_CONTENT_URI followed by "/42".
        if (cursor != null && cursor.moveToFirst()) {
          final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                String.valueOf(id));
        }
        // The cursor is closed on the no-match path as well before falling through.
        if (cursor != null) {
            cursor.close();
        }
        if (file.exists()) {
            // From Android Q the insertion is delegated to WallpaperUtils.insertMediaCopy; earlier
            // versions insert a row holding only the DATA path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return WallpaperUtils.insertMediaCopy(context, file);
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values);
        } else {
            return null;
    }
    }

    /**
     * Returns a non-existant file:// URI in the provided directory for the given
     * content name and extension.
     * @param folderFilePath A String specifying the folder path as per File.getAbsolutePath()
     * @param fileName The filename for the target file (without extension)
     * @param fileExtension The extension to append to the target file
     */
    private static String uniqueFilePath(String folderFilePath, String fileName, String fileExtension) {
        // Probes names until one is free: "image.jpg", then "image1.jpg", "image2.jpg" and so on.
        // The counter starts at 0 and is incremented before use, so a suffix of 0 never appears.
        String target = fileName + fileExtension;
        File file = new File(folderFilePath, target);
        int count = 0;
        while (file.exists()) {
            count++;
            target = fileName + count + fileExtension;
            file = new File(folderFilePath, target);
        }
        return "file://" + folderFilePath + File.separator + target;
    }

    /**
     * Copies the content of an asset file to a specific file path.
     * @param rawAsset An input asset file, as an AssetFileDescriptor.
     * @param outFile The File to write to.
     */
    private static void copyAssetToFile(AssetFileDescriptor rawAsset,
            File outFile) throws IOException {
        // Streams the asset into outFile through buffered streams, overwriting any existing
        // content.
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // An 8 KB buffer. read returns -1 at end of stream, and each write copies exactly the
            // n bytes just read.
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(rawAsset.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(outFile));
            int n = 0;
            while ((n = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, n);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            // Closing the buffered output stream flushes its remaining bytes to the file, so a
            // failure here is rethrown too.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Gets the Android asset path for the passed index.
     * @param position The index of the photo to get the asset path for.
     * @return The asset path for the requested index, or an empty string.
     */
    private String getAssetPath(int position) {
        // Full-size image names come from the photo_files array, indexed by the same position as
        // the thumbnail array in GridAdapter. A position outside the array throws
        // ArrayIndexOutOfBoundsException.
        String[] fileNames = getResources().getStringArray(R.array.Gallery210883_photo_files);
        String filePath = "";
        if (fileNames[position] != "") {
            // Prefixes the gallery asset folder, for example "a.jpg" becomes
            // "Gallery210883/gallery_0/a.jpg".
            filePath = "Gallery210883/gallery_0/" + fileNames[position];
        }
        return filePath;
    }

    /**
     * Set the system wallpaper to the image corresponding to the passed position.
     */
    private void setWallpaperFromAsset(int position) {
        // Does nothing when wallpapers are disabled.
        if (wallpaperEnabled) {

            // On Gingerbread and later, or when WallpaperUtils prefers a chooser, the chooser
            // route is taken; otherwise the asset is streamed directly into WallpaperManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperUtils.prefersChooser()) {
                openSetWallpaperChooser(position);
        } else {
                String assetPath = getAssetPath(position);
                if (assetPath != "") {
                    try {
                        // The flag is raised before setStream so that the ACTION_WALLPAPER_CHANGED
                        // broadcast the write triggers finds it set and shows the success toast.
                        wallpaperPending = true;
                        InputStream inputStream = getResources().getAssets().open(assetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(inputStream);
                        } finally {
                            // The asset stream is closed whether or not setStream succeeds.
                            inputStream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // On failure the flag is cleared so a later wallpaper change made
                        // elsewhere does not produce a success toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Displays a UI for setting the device wallpaper, which allows the user
     * to use a system provided crop/set wallpaper UI.
     */
    private void openSetWallpaperChooser(int wallpaperIndex) {
        // Takes an on-disk copy of the asset, resolves a MediaStore content URI for it, and offers
        // that URI through a "set as" chooser.
        if (wallpaperEnabled) {
            String assetPath = getAssetPath(wallpaperIndex);
            if (assetPath != "") {
                // wallpaperEnabled is true inside this branch, so the copy is always named in the
                // "wallpaper" pattern.
                Uri contentUri = copyImageToPictures(wallpaperIndex, wallpaperEnabled);
                Uri mediaUri = findOrInsertMediaUri(this, new File(contentUri.getPath()));
                if (mediaUri != null) {
                    // ACTION_ATTACH_DATA with an image MIME type lets the user pick an app that
                    // can crop and set the image. The "mimeType" extra repeats the type for
                    // receivers that read it from the extras.
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(mediaUri, "image/*");
                    // The two grant flags are distinct bits, so adding them gives the same value
                    // as OR-ing them.
                    intent.putExtra("mimeType", "image/*");
                    // Give read and write permissions for the created media URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION + Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK is added to the chooser intent, not the inner one.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    // If no activity can handle the chooser, a manual fallback UI is shown when
                    // WallpaperUtils offers one; otherwise the asset is streamed directly, exactly
                    // as in setWallpaperFromAsset.
                    try {
                        // Send "set wallpaper" intent.
                        startActivity(chooser);
                    } catch (ActivityNotFoundException exception) {
                        if (WallpaperUtils.hasManualFallback()) {
                            WallpaperUtils.showManualFallback(this);
                        } else {
                            try {
                                if (assetPath != "") {
                                    try {
                                        this.wallpaperPending = true;
                                        InputStream inputStream = getResources().getAssets().open(assetPath);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(inputStream);
                                        } finally {
                                            inputStream.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e) {
                                        this.wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Called by PhotoViewHolder.onClick with the tapped adapter position.
     */
    @Override
    public void onValueChanged(int newValue) {
        try {
            // The detail activity is loaded by name at runtime, so a missing class only skips
            // navigation instead of crashing.
            Class<?> cls = Class.forName("com.minevan.bubbles.death.wallpapers.Gallery210883_Content");
            Intent intent = new Intent(this, cls);
            // CLEAR_TOP means that if the detail activity is already in the task, the activities
            // above it are cleared instead of stacking another copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen reads the tapped index from the "index_position" extra.
            intent.putExtra("index_position", newValue);
            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException notFound) {
            // Prevent crash when the target activity class doesn't exist.
        }
    }

    /**
     * Supplies the activity title string to the analytics hooks of the base activity.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery210883_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Supplies the class name list from a string array resource to the base activity.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared helper, passing the "material" key.
        return parentActivityHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The item id carries the adapter position and the group id picks the action (1 wallpaper, 3
     * share), both set in PhotoViewHolder.onCreateContextMenu. Group 2 is accepted and does
     * nothing.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        int position = item.getItemId();
        // -1 is what getAdapterPosition reports when the holder had no position, and such items
        // are left to the base class.
        if (position != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        // The request code and position are stored before any permission request
                        // so that onRequestPermissionsResult can carry on with the same image.
                        permissionRequestCode = 2;
                        pendingPosition = position;
                        // Without the write permission, either a rationale dialog or the system
                        // request comes first; with it, the wallpaper is set at once.
                        if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // When a rationale is due, an OK/Cancel dialog is shown. Only the
                            // positive button goes on to request the permission; cancel ends the
                            // flow.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String promptText = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener permissionListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            ActivityCompat.requestPermissions(Gallery210883.this,
                                                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                permissionRequestCode);
                                        }
                                    }
                                };
                                new AlertDialog.Builder(this).setMessage(promptText).setPositiveButton(android.R.string.ok, permissionListener)
                                        .setNegativeButton(android.R.string.cancel, permissionListener).create().show();
                            } else {
                                // The literal 2 equals permissionRequestCode as set above and the
                                // case handled in onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(this,
                                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                    2);
                            }
                        } else {
                            setWallpaperFromAsset(pendingPosition);
                        }
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        // Set up a "share image" intent.
                        Intent shareIntent = null;
                        if (shareEnabled) {
                            // The share stream is a content URI under the FileAssetProvider
                            // authority followed by the asset path, for example
                            // ".../FileAssetProvider/Gallery210883/gallery_0/a.jpg".
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            String assetPath = getAssetPath(position);
                            if (assetPath != "") {
                                shareIntent.putExtra(Intent.EXTRA_STREAM,
                                    Uri.parse("content://com.minevan.bubbles.death.wallpapers.provider.FileAssetProvider/"
                                        .concat(assetPath)));
                                // Wrapped in a chooser so the user picks the receiving app each
                                // time.
                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            } else {
                                // With an empty asset path the intent is dropped and nothing is
                                // started.
                                shareIntent = null;
                            }
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    result = super.onContextItemSelected(item);
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        registerReceiver(wallpaperReceiver, wallpaperIntentFilter);
        // The theme is resolved only when no value has been set yet.
        if (themeResId == -1) {
            themeResId = ThemeResolver.resolveThemeResId(this);
        }
        // Set toolbar title.
        setToolbarTitle(R.string.Gallery210883_activity_title);
        // Get reference to the grid.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            // Sizing: start from a third of the smaller of width and height, round the column
            // count up, then shrink the cell so the columns fill the width exactly. At 1080x1920,
            // the start is min(360, 640) = 360, which gives 3 columns of 360 px.
            final WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            // Rounds up when the width is not an exact multiple. At 1920x1080, 1920 / 360 is 5 in
            // integer division but 5.33 as a double, so 6 columns are used and the cell becomes
            // 1920 / 6 = 320 px.
            if (columnCount < (double) display.getWidth() / thumbnailSize) {
                columnCount++;
            }
            thumbnailSize = display.getWidth() / columnCount;
            // Improves performance for cases where items do not change and layout is
            // not updated based on changes in content.
            recyclerView.setHasFixedSize(true);
            // Set which LayoutManager to use.
            switch (layoutType) {
                // The LinearLayoutManager branches ignore columnCount.
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            // Create the default adapter.
            adapter = new GridAdapter(this, thumbnailSize, Gallery210883.this);
            // Add spacing between grid cells, then attach the adapter.
            if (layoutType == 1) {
                // Spacing between cells is added only in grid mode, before the adapter is
                // attached.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }
            // The adapter receives this activity as its IntValueListener, so a tap on a cell
            // reaches onValueChanged.
            recyclerView.setAdapter(adapter);
        }
        // Set up the banner ad.
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
        // The banner is loaded into the container found by id on every create. onDelayedAdLoad
        // repeats the same load.
        AdLoader.loadBanner(this, adContainer);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Loads the banner ad when delayed ad loading is triggered.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadBanner(this, adContainer);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate. Without it the receiver would stay registered past
        // the activity's life.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        switch (requestCode) {
            // Handles only request code 2, the wallpaper storage request; every other code goes to
            // the base class.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Save the requested file to the device and then set the wallpaper.
                    setWallpaperFromAsset(pendingPosition);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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
        // Inflates the layout that holds the recycler and ad container, which onCreate then looks
        // up by id.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Adapter that supplies the photo thumbnails shown in the grid.
     */
    public static final class GridAdapter extends RecyclerView.Adapter {
        /**
         * Obtained through SettingsHelper.getInstance and used for thumbnail lookups by asset
         * path.
         */
        private SettingsHelper thumbnailCache = null;
        /**
         * Thumbnails come from the photo_index_files array, while full images use photo_files.
         * Both are indexed by the same adapter position.
         */
        int photoListRes = R.array.Gallery210883_photo_index_files;
        private final LayoutInflater inflater;
        Resources resources;
        String[] photoFiles;
        private IntValueListener listener;
        private int thumbnailSize;


        public GridAdapter(Context context, int thumbnailSize, IntValueListener listener) {
            this.inflater = LayoutInflater.from(context);
            thumbnailCache = SettingsHelper.getInstance(context);
            resources = context.getResources();
            // Read once when the adapter is created, so the item count equals this array's length.
            photoFiles = resources.getStringArray(photoListRes);
            this.thumbnailSize = thumbnailSize;
            this.listener = listener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder itemHolder = (PhotoViewHolder) holder;
            if (itemHolder != null && (itemHolder.thumbnail != null)) {
                String path = "Gallery210883/gallery_0/" + photoFiles[position];
                final ThumbnailLoader thumbnailLoader = new ThumbnailLoader(itemHolder.thumbnail, path);
                // The view is tagged with the path it should show. When a cached drawable is
                // applied right away, the tag is cleared.
                itemHolder.thumbnail.setTag(path);
                // The lookup gets both the path and a ThumbnailLoader bound to this ImageView;
                // only a non-null result is applied here.
                final BitmapDrawable cachedDrawable = thumbnailCache.getThumbnail(path, thumbnailLoader);
                if (cachedDrawable != null) {
                    itemHolder.thumbnail.setImageDrawable(cachedDrawable);
                    itemHolder.thumbnail.setTag(null);
                }
            }
        }


        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the item view to itself.
            View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.index_grid_entry, parent, false);

            return new PhotoViewHolder(view, thumbnailSize, listener);
        }

        /**
         * Reports taps to the listener by adapter position and builds the long-press menu whose
         * ids and groups onContextItemSelected decodes.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnCreateContextMenuListener {
            private IntValueListener listener;
            ImageView thumbnail = null;

            public PhotoViewHolder(View view, int thumbnailSize, IntValueListener listener) {
                super(view);
                this.listener = listener;
                view.setOnClickListener(this);
                // The context menu listener is attached only when at least one of its two actions
                // is enabled.
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    // Each thumbnail is made a square of thumbnailSize pixels, using LinearLayout
                    // parameters.
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View view) {
                if (listener != null) {
                    // getAdapterPosition can be -1 when the holder is no longer bound; that value
                    // is passed on unchanged.
                    int position = getAdapterPosition();
                    listener.onValueChanged(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The adapter position is stored as the item id. Group 1 marks the wallpaper entry
                // and group 3 the share entry.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Receiver implementation to detect when the system wallpaper has changed.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        /**
         * Reacts only while wallpaperPending is set, so wallpaper changes not started by this
         * activity's direct set produce no toast. Clearing the flag afterwards stops a later
         * change from toasting again.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // If a wallpaper change was initiated from within the app, provide
            // confirmation that the wallpaper set was successful.
            if (wallpaperPending) {
                Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
                toast.show();
                wallpaperPending = false;
            }
        }
    }
}
