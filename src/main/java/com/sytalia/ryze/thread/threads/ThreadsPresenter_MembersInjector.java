/*
 * Sets the threadManager and userManager fields of a ThreadsPresenter from two Providers, as a
 * Dagger MembersInjector. Unlike the single-thread presenter, the thread manager is injected
 * before the user manager here.
 */
package com.sytalia.ryze.thread.threads;

import com.sytalia.ryze.model.ThreadManager;
import com.sytalia.ryze.model.UserManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ThreadsPresenter_MembersInjector implements MembersInjector<ThreadsPresenter> {
  private final Provider<ThreadManager> threadManagerProvider;

  private final Provider<UserManager> userManagerProvider;

  /**
   * The constructor takes the thread manager provider first and the user manager provider second,
   * and create passes them in that same order.
   */
  public ThreadsPresenter_MembersInjector(
      Provider<ThreadManager> threadManagerProvider,
      Provider<UserManager> userManagerProvider) {
    this.threadManagerProvider = threadManagerProvider;
    this.userManagerProvider = userManagerProvider;
  }

  public static MembersInjector<ThreadsPresenter> create(
      Provider<ThreadManager> threadManagerProvider,
      Provider<UserManager> userManagerProvider) {
    return new ThreadsPresenter_MembersInjector(threadManagerProvider, userManagerProvider);
  }

  @Override
  public void injectMembers(ThreadsPresenter instance) {
    // The thread manager is fetched and assigned first. If its provider throws, the user manager
    // is never requested.
    injectThreadManager(instance, threadManagerProvider.get());
    injectUserManager(instance, userManagerProvider.get());
  }

  public static void injectThreadManager(ThreadsPresenter instance, ThreadManager threadManager) {
    instance.threadManager = threadManager;
  }

  public static void injectUserManager(ThreadsPresenter instance, UserManager userManager) {
    instance.userManager = userManager;
  }
}
