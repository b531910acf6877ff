/*
 * Fills the metaLoader field of an already built OpenGraphMetaBinder for Dagger. The provider kept
 * at construction is asked for a loader on each injectMembers call, and the static setter writes
 * it into the binder.
 */
package com.sytalia.ryze.chatkit.opengraph;

import com.sytalia.ryze.ogmeta.OpenGraphMetaLoader;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OpenGraphMetaBinder_MembersInjector implements MembersInjector<OpenGraphMetaBinder> {
  private final Provider<OpenGraphMetaLoader> metaLoaderProvider;

  public OpenGraphMetaBinder_MembersInjector(Provider<OpenGraphMetaLoader> metaLoaderProvider) {
    this.metaLoaderProvider = metaLoaderProvider;
  }

  public static MembersInjector<OpenGraphMetaBinder> create(Provider<OpenGraphMetaLoader> metaLoaderProvider) {
    return new OpenGraphMetaBinder_MembersInjector(metaLoaderProvider);
  }

  @Override
  public void injectMembers(OpenGraphMetaBinder instance) {
    injectMetaLoader(instance, metaLoaderProvider.get());
  }

  public static void injectMetaLoader(OpenGraphMetaBinder instance, OpenGraphMetaLoader metaLoader) {
    // Direct field write with no checks, so a null loader is stored as given.
    instance.metaLoader = metaLoader;
  }
}
