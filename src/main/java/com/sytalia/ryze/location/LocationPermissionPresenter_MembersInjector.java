/*
 * Fills the userManager and tracker fields of an existing LocationPermissionPresenter for Dagger.
 * injectMembers asks each kept provider once per call and routes the results through the two
 * static setters, which can also be used one at a time.
 */
package com.sytalia.ryze.location;

import com.sytalia.ryze.model.UserManager;
import com.sytalia.ryze.tracker.Tracker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LocationPermissionPresenter_MembersInjector implements MembersInjector<LocationPermissionPresenter> {
  private final Provider<UserManager> userManagerProvider;
  private final Provider<Tracker> trackerProvider;

  public LocationPermissionPresenter_MembersInjector(Provider<UserManager> userManagerProvider, Provider<Tracker> trackerProvider) {
    this.userManagerProvider = userManagerProvider;
    this.trackerProvider = trackerProvider;
  }

  public static MembersInjector<LocationPermissionPresenter> create(Provider<UserManager> userManagerProvider, Provider<Tracker> trackerProvider) {
    return new LocationPermissionPresenter_MembersInjector(userManagerProvider, trackerProvider);
  }

  @Override
  public void injectMembers(LocationPermissionPresenter instance) {
    // The order is fixed: userManager is set before the tracker provider is asked, so a failure
    // there leaves userManager already assigned.
    injectUserManager(instance, userManagerProvider.get());
    injectTracker(instance, trackerProvider.get());
  }

  public static void injectUserManager(LocationPermissionPresenter instance, UserManager userManager) {
    instance.userManager = userManager;
  }

  public static void injectTracker(LocationPermissionPresenter instance, Tracker tracker) {
    // A null tracker from the provider is stored without a check.
    instance.tracker = tracker;
  }
}
