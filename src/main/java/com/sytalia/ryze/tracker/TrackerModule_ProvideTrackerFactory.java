/*
 * Supplies a Tracker by calling TrackerModule.provideTracker on every get(). A null result makes
 * the call throw instead of being returned.
 */
package com.sytalia.ryze.tracker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TrackerModule_ProvideTrackerFactory implements Factory<Tracker> {
  private final TrackerModule module;

  public TrackerModule_ProvideTrackerFactory(TrackerModule module) {
    this.module = module;
  }

  @Override
  public Tracker get() {
    // The module is asked again on each call; this factory keeps no instance between calls.
    return Preconditions.checkNotNull(
        module.provideTracker(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Tracker> create(TrackerModule module) {
    return new TrackerModule_ProvideTrackerFactory(module);
  }
}
