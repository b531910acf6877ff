/*
 * Gives a LinkViewHolder its OpenGraphMetaLoader, taken from a Provider, as a Dagger
 * MembersInjector for a holder whose loader field is filled after construction.
 */
package com.sytalia.ryze.thread.threads.holders;

import com.sytalia.ryze.ogmeta.OpenGraphMetaLoader;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LinkViewHolder_MembersInjector implements MembersInjector<LinkViewHolder> {
  private final Provider<OpenGraphMetaLoader> metaLoaderProvider;

  public LinkViewHolder_MembersInjector(Provider<OpenGraphMetaLoader> metaLoaderProvider) {
    this.metaLoaderProvider = metaLoaderProvider;
  }

  public static MembersInjector<LinkViewHolder> create(
      Provider<OpenGraphMetaLoader> metaLoaderProvider) {
    return new LinkViewHolder_MembersInjector(metaLoaderProvider);
  }

  @Override
  public void injectMembers(LinkViewHolder instance) {
    // Asks the provider again for each holder, so whether holders share one loader depends on how
    // that provider is scoped.
    injectMetaLoader(instance, metaLoaderProvider.get());
  }

  public static void injectMetaLoader(LinkViewHolder instance, OpenGraphMetaLoader metaLoader) {
    instance.metaLoader = metaLoader;
  }
}
