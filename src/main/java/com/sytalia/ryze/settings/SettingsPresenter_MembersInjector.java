/*
 * Fills the userManager field of a SettingsPresenter from a Provider of UserManager, as a Dagger
 * MembersInjector for a presenter whose dependency is set after it has been built.
 */
package com.sytalia.ryze.settings;

import com.sytalia.ryze.model.UserManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsPresenter_MembersInjector implements MembersInjector<SettingsPresenter> {
  private final Provider<UserManager> userManagerProvider;

  public SettingsPresenter_MembersInjector(Provider<UserManager> userManagerProvider) {
    this.userManagerProvider = userManagerProvider;
  }

  public static MembersInjector<SettingsPresenter> create(Provider<UserManager> userManagerProvider) {
    return new SettingsPresenter_MembersInjector(userManagerProvider);
  }

  @Override
  public void injectMembers(SettingsPresenter instance) {
    injectUserManager(instance, userManagerProvider.get());
  }

  /**
   * This setter is static, so a caller that already holds a UserManager can set the field without
   * a provider. It writes the field directly, so that field cannot be private.
   */
  public static void injectUserManager(SettingsPresenter instance, UserManager userManager) {
    instance.userManager = userManager;
  }
}
