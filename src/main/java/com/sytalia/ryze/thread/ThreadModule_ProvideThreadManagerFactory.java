/*
 * Supplies a ThreadManager by calling ThreadModule.provideThreadManager on every get(). If that
 * method returns null, the call throws instead of passing null on.
 */
package com.sytalia.ryze.thread;

import com.sytalia.ryze.model.ThreadManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ThreadModule_ProvideThreadManagerFactory implements Factory<ThreadManager> {
  private final ThreadModule module;

  public ThreadModule_ProvideThreadManagerFactory(ThreadModule module) {
    this.module = module;
  }

  @Override
  public ThreadManager get() {
    // Nothing is cached here, so any single-instance behaviour has to come from the module or from
    // a provider that wraps this factory.
    return Preconditions.checkNotNull(
        module.provideThreadManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ThreadManager> create(ThreadModule module) {
    return new ThreadModule_ProvideThreadManagerFactory(module);
  }
}
