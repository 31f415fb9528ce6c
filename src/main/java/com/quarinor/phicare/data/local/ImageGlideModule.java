/*
 * Configures Glide's caches. The memory cache and bitmap pool are set to 1.2 times the sizes that
 * Glide's MemorySizeCalculator suggests for this device, and a disk cache is placed in the app's
 * internal cache directory.
 */
package com.quarinor.phicare.data.local;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;

/**
 * 图片缓存设置。
 */
public class ImageGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        MemorySizeCalculator calculator = new MemorySizeCalculator(context);
        int memoryCacheSize = calculator.getMemoryCacheSize();
        int bitmapPoolSize = calculator.getBitmapPoolSize();

        // The int cast truncates; for example, a suggested 10,000,000 bytes becomes 12,000,000.
        builder.setMemoryCache(new LruResourceCache((int) (1.2 * memoryCacheSize)));
        builder.setBitmapPool(new LruBitmapPool((int) (1.2 * bitmapPoolSize)));

        // The disk cache is capped at 100 * 1024 * 1024 = 104,857,600 bytes, in a folder named
        // glide.
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "glide", 100 * 1024 * 1024));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
