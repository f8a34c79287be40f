package app.glide;

import android.content.Context;

import com.bumptech.glide.Registry;

/**
 * Hook for configuring Glide: applies options to the builder and registers components.
 */
@Deprecated
public interface LegacyGlideModule {
  /**
   * Applies additional options to the {@link com.bumptech.glide.GlideBuilder} for Glide to use.
   */
  void applyOptions(Context context, com.bumptech.glide.GlideBuilder builder);

  /**
   * Adds or replaces individual elements in Glide's {@link Registry}.
   */
  void registerComponents(Context context, com.bumptech.glide.Glide glide, Registry registry);
}
