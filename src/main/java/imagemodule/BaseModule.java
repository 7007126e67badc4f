/*
 * Gives image-loading modules a hook that receives the context, Glide and registry, and does
 * nothing unless overridden.
 */
package imagemodule;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

public abstract class BaseModule {
  public void apply(Context context, Glide builder, Registry registry) {
    // No-op by default.
  }
}
