/*
 * Puts a UserManager, taken from a Provider, into the userManager field of a ProfilePresenter, as
 * a Dagger MembersInjector for a presenter that gets this dependency after it has been built.
 */
package com.sytalia.ryze.profile;

import com.sytalia.ryze.model.UserManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ProfilePresenter_MembersInjector implements MembersInjector<ProfilePresenter> {
  private final Provider<UserManager> userManagerProvider;

  public ProfilePresenter_MembersInjector(Provider<UserManager> userManagerProvider) {
    this.userManagerProvider = userManagerProvider;
  }

  public static MembersInjector<ProfilePresenter> create(Provider<UserManager> userManagerProvider) {
    return new ProfilePresenter_MembersInjector(userManagerProvider);
  }

  @Override
  public void injectMembers(ProfilePresenter instance) {
    // Asks the provider for a value on each call, so whether two presenters share one UserManager
    // depends on that provider's scope.
    injectUserManager(instance, userManagerProvider.get());
  }

  public static void injectUserManager(ProfilePresenter instance, UserManager userManager) {
    instance.userManager = userManager;
  }
}
