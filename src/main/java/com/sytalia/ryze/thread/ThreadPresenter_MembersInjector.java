/*
 * Fills the four dependency fields of a ThreadPresenter, the user, thread and chat managers and a
 * tracker, from Providers kept since construction. injectMembers takes one value from each
 * provider and passes it to the matching static setter. A caller that already has the objects can
 * call those setters one at a time.
 */
package com.sytalia.ryze.thread;

import com.sytalia.ryze.model.ChatManager;
import com.sytalia.ryze.model.ThreadManager;
import com.sytalia.ryze.model.UserManager;
import com.sytalia.ryze.tracker.Tracker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ThreadPresenter_MembersInjector implements MembersInjector<ThreadPresenter> {
  private final Provider<UserManager> userManagerProvider;

  private final Provider<ThreadManager> threadManagerProvider;

  private final Provider<ChatManager> chatManagerProvider;

  private final Provider<Tracker> trackerProvider;

  /**
   * The providers are stored as given and are not queried until injectMembers runs, so building
   * the injector creates no manager or tracker.
   */
  public ThreadPresenter_MembersInjector(
      Provider<UserManager> userManagerProvider,
      Provider<ThreadManager> threadManagerProvider,
      Provider<ChatManager> chatManagerProvider,
      Provider<Tracker> trackerProvider) {
    this.userManagerProvider = userManagerProvider;
    this.threadManagerProvider = threadManagerProvider;
    this.chatManagerProvider = chatManagerProvider;
    this.trackerProvider = trackerProvider;
  }

  public static MembersInjector<ThreadPresenter> create(
      Provider<UserManager> userManagerProvider,
      Provider<ThreadManager> threadManagerProvider,
      Provider<ChatManager> chatManagerProvider,
      Provider<Tracker> trackerProvider) {
    return new ThreadPresenter_MembersInjector(
        userManagerProvider, threadManagerProvider, chatManagerProvider, trackerProvider);
  }

  @Override
  public void injectMembers(ThreadPresenter instance) {
    // The fields are set in the order user, thread, chat, tracker. If a provider throws, the
    // fields set before it stay set, and the later fields keep the values they had before.
    injectUserManager(instance, userManagerProvider.get());
    injectThreadManager(instance, threadManagerProvider.get());
    injectChatManager(instance, chatManagerProvider.get());
    injectTracker(instance, trackerProvider.get());
  }

  /**
   * Each static setter writes the field directly with no null check, so passing null leaves that
   * field null.
   */
  public static void injectUserManager(ThreadPresenter instance, UserManager userManager) {
    instance.userManager = userManager;
  }

  public static void injectThreadManager(ThreadPresenter instance, ThreadManager threadManager) {
    instance.threadManager = threadManager;
  }

  public static void injectChatManager(ThreadPresenter instance, ChatManager chatManager) {
    instance.chatManager = chatManager;
  }

  public static void injectTracker(ThreadPresenter instance, Tracker tracker) {
    instance.tracker = tracker;
  }
}
