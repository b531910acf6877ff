/*
 * Injects a UserManager, a ThreadManager and a Tracker into a ThreadLikeActionBinder. Each
 * dependency comes from its own Provider, which is held from construction until injectMembers is
 * called. The static setters let a caller that already has the objects set the fields one at a
 * time.
 */
package com.sytalia.ryze.thread.action;

import com.sytalia.ryze.model.ThreadManager;
import com.sytalia.ryze.model.UserManager;
import com.sytalia.ryze.tracker.Tracker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ThreadLikeActionBinder_MembersInjector implements MembersInjector<ThreadLikeActionBinder> {
  private final Provider<UserManager> userManagerProvider;

  private final Provider<ThreadManager> threadManagerProvider;

  private final Provider<Tracker> trackerProvider;

  /**
   * The constructor only stores the three providers; none of them is called until injectMembers
   * runs.
   */
  public ThreadLikeActionBinder_MembersInjector(
      Provider<UserManager> userManagerProvider,
      Provider<ThreadManager> threadManagerProvider,
      Provider<Tracker> trackerProvider) {
    this.userManagerProvider = userManagerProvider;
    this.threadManagerProvider = threadManagerProvider;
    this.trackerProvider = trackerProvider;
  }

  public static MembersInjector<ThreadLikeActionBinder> create(
      Provider<UserManager> userManagerProvider,
      Provider<ThreadManager> threadManagerProvider,
      Provider<Tracker> trackerProvider) {
    return new ThreadLikeActionBinder_MembersInjector(
        userManagerProvider, threadManagerProvider, trackerProvider);
  }

  @Override
  public void injectMembers(ThreadLikeActionBinder instance) {
    // The order is user manager, then thread manager, then tracker. An exception from a later
    // provider leaves the earlier fields already set.
    injectUserManager(instance, userManagerProvider.get());
    injectThreadManager(instance, threadManagerProvider.get());
    injectTracker(instance, trackerProvider.get());
  }

  public static void injectUserManager(ThreadLikeActionBinder instance, UserManager userManager) {
    instance.userManager = userManager;
  }

  public static void injectThreadManager(ThreadLikeActionBinder instance, ThreadManager threadManager) {
    instance.threadManager = threadManager;
  }

  /**
   * This writes the tracker field with no null check, so a null argument is stored as it is.
   */
  public static void injectTracker(ThreadLikeActionBinder instance, Tracker tracker) {
    instance.tracker = tracker;
  }
}
