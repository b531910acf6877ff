/*
 * Gives a ThreadActivity its imageLoader by taking an ImageLoader from a Provider, as a Dagger
 * MembersInjector for an activity that the platform creates before injection.
 */
package com.sytalia.ryze.thread;

import com.stfalcon.chatkit.commons.ImageLoader;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ThreadActivity_MembersInjector implements MembersInjector<ThreadActivity> {
  private final Provider<ImageLoader> imageLoaderProvider;

  public ThreadActivity_MembersInjector(Provider<ImageLoader> imageLoaderProvider) {
    this.imageLoaderProvider = imageLoaderProvider;
  }

  public static MembersInjector<ThreadActivity> create(Provider<ImageLoader> imageLoaderProvider) {
    return new ThreadActivity_MembersInjector(imageLoaderProvider);
  }

  @Override
  public void injectMembers(ThreadActivity instance) {
    // Calls get() again on every injection, so each new activity instance gets whatever the
    // provider returns at that moment.
    injectImageLoader(instance, imageLoaderProvider.get());
  }

  public static void injectImageLoader(ThreadActivity instance, ImageLoader imageLoader) {
    instance.imageLoader = imageLoader;
  }
}
