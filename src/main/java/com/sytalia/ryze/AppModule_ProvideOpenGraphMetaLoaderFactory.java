/*
 * Supplies the Open Graph meta loader from AppModule through Dagger's Factory interface; every
 * get() calls provideOpenGraphMetaLoader(), and the static create method is how the component
 * builds it.
 */
package com.sytalia.ryze;

import com.sytalia.ryze.ogmeta.OpenGraphMetaLoader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideOpenGraphMetaLoaderFactory
    implements Factory<OpenGraphMetaLoader> {
  private final AppModule module;

  public AppModule_ProvideOpenGraphMetaLoaderFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public OpenGraphMetaLoader get() {
    // A null from the module turns into a NullPointerException carrying this message at this
    // point.
    return Preconditions.checkNotNull(
        module.provideOpenGraphMetaLoader(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OpenGraphMetaLoader> create(AppModule module) {
    return new AppModule_ProvideOpenGraphMetaLoaderFactory(module);
  }
}
