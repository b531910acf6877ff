/*
 * Supplies the chatkit ImageLoader from AppModule through Dagger's Factory interface, calling
 * provideImageLoader() on every get() and keeping no instance itself.
 */
package com.sytalia.ryze;

import com.stfalcon.chatkit.commons.ImageLoader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideImageLoaderFactory implements Factory<ImageLoader> {
  private final AppModule module;

  public AppModule_ProvideImageLoaderFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public ImageLoader get() {
    // Rejects a null loader with a NullPointerException and this message, so callers never receive
    // null.
    return Preconditions.checkNotNull(
        module.provideImageLoader(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ImageLoader> create(AppModule module) {
    return new AppModule_ProvideImageLoaderFactory(module);
  }
}
