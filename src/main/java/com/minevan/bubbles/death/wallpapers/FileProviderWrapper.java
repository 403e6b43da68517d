package com.minevan.bubbles.death.wallpapers;

import android.support.v4.content.FileProvider;

/**
 * A wrapper for Android Support Library FileProvider.
 */
public class FileProviderWrapper extends FileProvider {
}
