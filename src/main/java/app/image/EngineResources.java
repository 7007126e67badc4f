package app.image;

import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.load.b_2;
import com.bumptech.glide.load.engine.bitmap_recycle.d_2;
import com.bumptech.glide.load.engine.cache.h_2;

/**
 * Keeps a cache, a bitmap pool and options together with a main-thread handler.
 */
public final class EngineResources {
  /**
   * Holds the three engine parts together; the handler posts to the main looper.
   */
  private final d_2 bitmapPool;
  private final b_2 options;
  private final h_2 diskCache;

  /**
   * Created on construction, so this class needs a prepared main looper.
   */
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  public EngineResources(
          h_2 diskCache,
          d_2 bitmapPool,
          b_2 options) {
    this.diskCache = diskCache;
    this.bitmapPool = bitmapPool;
    this.options = options;
  }
}
