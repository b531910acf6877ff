/*
 * Sets the user manager and app settings fields of a RyzeApplication from two providers.
 * injectMembers takes one value from each provider, user manager first, and passes it to a static
 * setter that assigns the field directly; those setters also work alone when a caller already
 * holds the value.
 */
package com.sytalia.ryze;

import com.sytalia.ryze.model.UserManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RyzeApplication_MembersInjector implements MembersInjector<RyzeApplication> {
  private final Provider<UserManager> userManagerProvider;

  private final Provider<AppSettings> appSettingsProvider;

  public RyzeApplication_MembersInjector(
      Provider<UserManager> userManagerProvider,
      Provider<AppSettings> appSettingsProvider) {
    this.userManagerProvider = userManagerProvider;
    this.appSettingsProvider = appSettingsProvider;
  }

  public static MembersInjector<RyzeApplication> create(
      Provider<UserManager> userManagerProvider,
      Provider<AppSettings> appSettingsProvider) {
    return new RyzeApplication_MembersInjector(userManagerProvider, appSettingsProvider);
  }

  @Override
  public void injectMembers(RyzeApplication instance) {
    // A fresh get is made on each injectMembers call, so calling it twice reassigns both fields
    // with whatever the providers return at that time.
    injectUserManager(instance, userManagerProvider.get());
    injectAppSettings(instance, appSettingsProvider.get());
  }

  public static void injectUserManager(RyzeApplication instance, UserManager userManager) {
    instance.userManager = userManager;
  }

  public static void injectAppSettings(RyzeApplication instance, AppSettings appSettings) {
    instance.appSettings = appSettings;
  }
}
