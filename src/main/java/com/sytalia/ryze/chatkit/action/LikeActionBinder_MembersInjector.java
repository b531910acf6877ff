/*
 * Supplies a LikeActionBinder with a user manager, a chat manager and a tracker. injectMembers
 * pulls one value from each of the three providers in that order and passes it to the matching
 * static setter, which writes the binder's field directly; those setters can also set one field on
 * their own.
 */
package com.sytalia.ryze.chatkit.action;

import com.sytalia.ryze.model.ChatManager;
import com.sytalia.ryze.model.UserManager;
import com.sytalia.ryze.tracker.Tracker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LikeActionBinder_MembersInjector implements MembersInjector<LikeActionBinder> {
  private final Provider<UserManager> userManagerProvider;

  private final Provider<ChatManager> chatManagerProvider;

  private final Provider<Tracker> trackerProvider;

  public LikeActionBinder_MembersInjector(
      Provider<UserManager> userManagerProvider,
      Provider<ChatManager> chatManagerProvider,
      Provider<Tracker> trackerProvider) {
    this.userManagerProvider = userManagerProvider;
    this.chatManagerProvider = chatManagerProvider;
    this.trackerProvider = trackerProvider;
  }

  /**
   * create wraps the constructor without calling any provider.
   */
  public static MembersInjector<LikeActionBinder> create(
      Provider<UserManager> userManagerProvider,
      Provider<ChatManager> chatManagerProvider,
      Provider<Tracker> trackerProvider) {
    return new LikeActionBinder_MembersInjector(userManagerProvider, chatManagerProvider, trackerProvider);
  }

  @Override
  public void injectMembers(LikeActionBinder instance) {
    // Each call to injectMembers fetches from every provider again, so injecting the same binder
    // twice overwrites all three fields with the providers' current results.
    injectUserManager(instance, userManagerProvider.get());
    injectChatManager(instance, chatManagerProvider.get());
    injectTracker(instance, trackerProvider.get());
  }

  public static void injectUserManager(LikeActionBinder instance, UserManager userManager) {
    instance.userManager = userManager;
  }

  public static void injectChatManager(LikeActionBinder instance, ChatManager chatManager) {
    instance.chatManager = chatManager;
  }

  public static void injectTracker(LikeActionBinder instance, Tracker tracker) {
    instance.tracker = tracker;
  }
}
