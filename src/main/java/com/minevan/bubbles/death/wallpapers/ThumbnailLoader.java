package com.minevan.bubbles.death.wallpapers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes one asset thumbnail off the main thread, caches it, and shows it while its view is still
 * tagged with the same path.
 */
public class ThumbnailLoader extends AsyncTask<Void, Void, BitmapDrawable> {
    private final ImageView view;
    private final String path;

    public ThumbnailLoader(ImageView view, String path) {
        this.view = view;
        this.path = path;
    }

    @Override
    protected BitmapDrawable doInBackground(Void... unused) {
        try (InputStream input = view.getContext().getAssets().open(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            return bitmap == null ? null : new BitmapDrawable(view.getResources(), bitmap);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable thumbnail) {
        if (thumbnail == null) {
            return;
        }
        SettingsHelper.getInstance(view.getContext()).putThumbnail(path, thumbnail);
        // The view may since have been bound to another photo.
        if (path.equals(view.getTag())) {
            view.setImageDrawable(thumbnail);
        }
    }
}
