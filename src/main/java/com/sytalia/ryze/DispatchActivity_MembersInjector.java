/*
 * Fills the user manager, app settings and tracker fields of a DispatchActivity from three
 * providers kept since construction. injectMembers asks each provider for a value and hands it to
 * the matching static setter, which writes the activity's field directly, so those fields must be
 * reachable from this package. The static setters can also be called alone to set one field
 * without any provider.
 */
package com.sytalia.ryze;

import com.sytalia.ryze.model.UserManager;
import com.sytalia.ryze.tracker.Tracker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DispatchActivity_MembersInjector implements MembersInjector<DispatchActivity> {
  private final Provider<UserManager> userManagerProvider;

  private final Provider<AppSettings> appSettingsProvider;

  private final Provider<Tracker> trackerProvider;

  public DispatchActivity_MembersInjector(
      Provider<UserManager> userManagerProvider,
      Provider<AppSettings> appSettingsProvider,
      Provider<Tracker> trackerProvider) {
    this.userManagerProvider = userManagerProvider;
    this.appSettingsProvider = appSettingsProvider;
    this.trackerProvider = trackerProvider;
  }

  /**
   * create only wraps the constructor; the providers are kept as given and are not asked for
   * values until injectMembers runs.
   */
  public static MembersInjector<DispatchActivity> create(
      Provider<UserManager> userManagerProvider,
      Provider<AppSettings> appSettingsProvider,
      Provider<Tracker> trackerProvider) {
    return new DispatchActivity_MembersInjector(userManagerProvider, appSettingsProvider, trackerProvider);
  }

  @Override
  public void injectMembers(DispatchActivity instance) {
    // Values are fetched and assigned one at a time in this order; if a provider's get throws, the
    // fields after it keep whatever they held before.
    injectUserManager(instance, userManagerProvider.get());
    injectAppSettings(instance, appSettingsProvider.get());
    injectTracker(instance, trackerProvider.get());
  }

  public static void injectUserManager(DispatchActivity instance, UserManager userManager) {
    instance.userManager = userManager;
  }

  public static void injectAppSettings(DispatchActivity instance, AppSettings appSettings) {
    instance.appSettings = appSettings;
  }

  public static void injectTracker(DispatchActivity instance, Tracker tracker) {
    instance.tracker = tracker;
  }
}
