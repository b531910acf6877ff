/*
 * Fills the userManager field of an existing LocationService for Dagger by taking a manager from
 * the kept provider on each injectMembers call and writing it through the static setter.
 */
package com.sytalia.ryze.location;

import com.sytalia.ryze.model.UserManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LocationService_MembersInjector implements MembersInjector<LocationService> {
  private final Provider<UserManager> userManagerProvider;

  public LocationService_MembersInjector(Provider<UserManager> userManagerProvider) {
    this.userManagerProvider = userManagerProvider;
  }

  public static MembersInjector<LocationService> create(Provider<UserManager> userManagerProvider) {
    return new LocationService_MembersInjector(userManagerProvider);
  }

  @Override
  public void injectMembers(LocationService instance) {
    injectUserManager(instance, userManagerProvider.get());
  }

  public static void injectUserManager(LocationService instance, UserManager userManager) {
    // There are no null checks here: a null instance throws NullPointerException, and a null
    // manager is stored.
    instance.userManager = userManager;
  }
}
