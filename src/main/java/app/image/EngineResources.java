/*
 * Bundles a memory cache, a bitmap pool and a decode format with a Handler bound to the main
 * looper. The handler is created for each instance at construction, whichever thread builds the
 * object.
 */
package app.image;

import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.cache.MemoryCache;

/**
 * Keeps a cache, a bitmap pool and options together with a main-thread handler.
 */
public final class EngineResources {
  private final BitmapPool bitmapPool;
  private final DecodeFormat options;
  private final MemoryCache diskCache;

  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  public EngineResources(
          MemoryCache diskCache,
          BitmapPool bitmapPool,
          DecodeFormat options) {
    this.diskCache = diskCache;
    this.bitmapPool = bitmapPool;
    this.options = options;
  }
}
