package com.minevan.bubbles.death.wallpapers;

import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a_2 {
    @Override
    public final void a(f_2 builder) {
        // Decodes images in full 32-bit colour instead of Glide's lower-memory default.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
