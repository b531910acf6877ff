/*
 * Fills the appSettings and userManager fields of an existing FirebaseInstanceIdService for
 * Dagger. The constructor or create keeps one provider per field, and injectMembers asks each for
 * a value once per call and stores it with the matching static setter.
 */
package com.sytalia.ryze.messaging;

import com.sytalia.ryze.AppSettings;
import com.sytalia.ryze.model.UserManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FirebaseInstanceIdService_MembersInjector implements MembersInjector<FirebaseInstanceIdService> {
  private final Provider<AppSettings> appSettingsProvider;
  private final Provider<UserManager> userManagerProvider;

  public FirebaseInstanceIdService_MembersInjector(Provider<AppSettings> appSettingsProvider, Provider<UserManager> userManagerProvider) {
    this.appSettingsProvider = appSettingsProvider;
    this.userManagerProvider = userManagerProvider;
  }

  public static MembersInjector<FirebaseInstanceIdService> create(Provider<AppSettings> appSettingsProvider, Provider<UserManager> userManagerProvider) {
    return new FirebaseInstanceIdService_MembersInjector(appSettingsProvider, userManagerProvider);
  }

  @Override
  public void injectMembers(FirebaseInstanceIdService instance) {
    // App settings are fetched and stored before the user manager provider is asked, so if that
    // second call throws, appSettings stays set while userManager does not.
    injectAppSettings(instance, appSettingsProvider.get());
    injectUserManager(instance, userManagerProvider.get());
  }

  public static void injectAppSettings(FirebaseInstanceIdService instance, AppSettings appSettings) {
    instance.appSettings = appSettings;
  }

  public static void injectUserManager(FirebaseInstanceIdService instance, UserManager userManager) {
    instance.userManager = userManager;
  }
}
