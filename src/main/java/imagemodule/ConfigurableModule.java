/*
 * Adds an enabled flag, true by default, and an empty configure step taking a GlideBuilder.
 */
package imagemodule;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;

public abstract class ConfigurableModule extends BaseModule {
  public boolean isEnabled() { return true; }
  public void configure(Context context, GlideBuilder builder) {}
}
