/*
 * Puts a user manager and a tracker into a FacebookLoginActivity's fields. injectMembers pulls one
 * value from each stored provider, user manager first, and routes it through the matching static
 * setter, which writes the field directly and can also be used alone.
 */
package com.sytalia.ryze.auth.facebook;

import com.sytalia.ryze.model.UserManager;
import com.sytalia.ryze.tracker.Tracker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FacebookLoginActivity_MembersInjector implements MembersInjector<FacebookLoginActivity> {
  private final Provider<UserManager> userManagerProvider;

  private final Provider<Tracker> trackerProvider;

  /**
   * The providers are stored as given; none is asked for a value until injectMembers, so building
   * this object has no effect on any activity.
   */
  public FacebookLoginActivity_MembersInjector(
      Provider<UserManager> userManagerProvider,
      Provider<Tracker> trackerProvider) {
    this.userManagerProvider = userManagerProvider;
    this.trackerProvider = trackerProvider;
  }

  public static MembersInjector<FacebookLoginActivity> create(
      Provider<UserManager> userManagerProvider,
      Provider<Tracker> trackerProvider) {
    return new FacebookLoginActivity_MembersInjector(userManagerProvider, trackerProvider);
  }

  @Override
  public void injectMembers(FacebookLoginActivity instance) {
    injectUserManager(instance, userManagerProvider.get());
    injectTracker(instance, trackerProvider.get());
  }

  public static void injectUserManager(FacebookLoginActivity instance, UserManager userManager) {
    instance.userManager = userManager;
  }

  public static void injectTracker(FacebookLoginActivity instance, Tracker tracker) {
    instance.tracker = tracker;
  }
}
