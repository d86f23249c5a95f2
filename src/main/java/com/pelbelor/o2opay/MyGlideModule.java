/*
 * Configures the image-loading library at startup, replacing its default memory cache with a
 * fixed-size LRU cache.
 */
package com.pelbelor.o2opay;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class MyGlideModule extends AppGlideModule {
    public static int cacheSize100MegaBytes = 504857600;
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 1024 * 1024 * 20 = 20,971,520 bytes; beyond that, the least recently used images are
        // evicted first.
        int memoryCacheSizeBytes = 1024 * 1024 * 20; // 20mb
        builder.setMemoryCache(new LruResourceCache(memoryCacheSizeBytes));
    }
}
