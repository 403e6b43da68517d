/*
 * Read-only content provider that serves files bundled in the app's assets. Each method takes the
 * URI path without its leading slash as the asset path. query answers with a one-row cursor of
 * name, optional size and a fixed JPEG type, and the two open methods return asset file
 * descriptors. The asset manager captured in onCreate must exist before any of these calls.
 * Insert, delete and update change nothing.
 */
package com.minevan.bubbles.death.wallpapers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    /**
     * Set once in onCreate and read by query and both open methods.
     */
    private AssetManager assetManager;

    /**
     * Formats a string resource with the URI as its argument, using the application singleton for
     * resources.
     */
    private static String fileNotFoundMessage(Uri uri) {
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection,
                        String selection, String[] selectionArgs,
                        String sortOrder) {
        // The path starts with "/", so "/images/a.jpg" becomes the asset name "images/a.jpg".
        String assetPath = uri.getPath().substring(1);

        // Stays 0 whenever openFd throws, so an unreadable asset and an empty one look the same
        // below.
        long fileLength = 0;
        if (assetPath != null) {
            try {
                AssetFileDescriptor afd = assetManager.openFd(assetPath);
                if (afd != null) {
                    fileLength = afd.getLength();
                    // The descriptor is opened only to read its length, so it is closed at once
                    // and a failed close is ignored.
                    try {
                        afd.close();
                    } catch (IOException e) {
                    }
                }
            } catch (IOException e) {
            }
        }

        String[] defaultColumns = {
                OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns
                .DATA};

        String[] fullColumns = {
                OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};

        // The SIZE column appears only for a known nonzero length: a 2048-byte asset gives four
        // columns and the row [name, 2048, "image/jpeg", name].
        String[] columns = (fileLength == 0) ? defaultColumns : fullColumns;
        MatrixCursor cursor = new MatrixCursor(columns);

        // Display name and DATA are both the last path segment; projection, selection and sort
        // order are not used.
        Object[] defaultRow = new Object[]{
                uri.getLastPathSegment(),
                "image/jpeg",
                uri.getLastPathSegment()
        };

        Object[] fullRow = new Object[]{
                uri.getLastPathSegment(),
                fileLength,
                "image/jpeg",
                uri.getLastPathSegment()
        };

        // Must be chosen by the same test as the columns so the row width matches the cursor.
        Object[] row = (fileLength == 0) ? defaultRow : fullRow;
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI is reported as JPEG, whatever the asset contains.
        return "image/jpeg";
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode is not checked; any IOException from openFd, such as a missing asset, is
        // rethrown as FileNotFoundException with the localized message.
        String assetPath = uri.getPath().substring(1);
        if (assetPath == null) {
            throw new FileNotFoundException(fileNotFoundMessage(uri));
        }
        try {
            return assetManager.openFd(assetPath);
        } catch (IOException e) {
            throw new FileNotFoundException(fileNotFoundMessage(uri));
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeType, Bundle opts) throws FileNotFoundException {
        // Same lookup as openAssetFile; the requested MIME type and options are not used.
        String assetPath = uri.getPath().substring(1);
        if (assetPath == null) {
            throw new FileNotFoundException(fileNotFoundMessage(uri));
        }
        try {
            return assetManager.openFd(assetPath);
        } catch (IOException e) {
            throw new FileNotFoundException(fileNotFoundMessage(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Reports zero affected rows because nothing is removed.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}
