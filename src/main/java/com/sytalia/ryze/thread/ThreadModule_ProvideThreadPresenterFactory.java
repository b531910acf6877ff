/*
 * Supplies a ThreadPresenter by calling ThreadModule.provideThreadPresenter on every get(), and
 * rejects a null result with an exception.
 */
package com.sytalia.ryze.thread;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ThreadModule_ProvideThreadPresenterFactory implements Factory<ThreadPresenter> {
  private final ThreadModule module;

  public ThreadModule_ProvideThreadPresenterFactory(ThreadModule module) {
    this.module = module;
  }

  @Override
  public ThreadPresenter get() {
    // The module method runs on each call, so two get() calls return whatever it builds each time;
    // nothing is reused here.
    return Preconditions.checkNotNull(
        module.provideThreadPresenter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ThreadPresenter> create(ThreadModule module) {
    return new ThreadModule_ProvideThreadPresenterFactory(module);
  }
}
