/*
 * Fills the appSettings field of an existing UserManagerImpl for Dagger. Each injectMembers call
 * takes settings from the kept provider and writes them with the static setter.
 */
package com.sytalia.ryze.model;

import com.sytalia.ryze.AppSettings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UserManagerImpl_MembersInjector implements MembersInjector<UserManagerImpl> {
  private final Provider<AppSettings> appSettingsProvider;

  public UserManagerImpl_MembersInjector(Provider<AppSettings> appSettingsProvider) {
    this.appSettingsProvider = appSettingsProvider;
  }

  public static MembersInjector<UserManagerImpl> create(Provider<AppSettings> appSettingsProvider) {
    return new UserManagerImpl_MembersInjector(appSettingsProvider);
  }

  @Override
  public void injectMembers(UserManagerImpl instance) {
    injectAppSettings(instance, appSettingsProvider.get());
  }

  public static void injectAppSettings(UserManagerImpl instance, AppSettings appSettings) {
    // There are no checks: a null settings value is stored, and a null instance throws
    // NullPointerException.
    instance.appSettings = appSettings;
  }
}
