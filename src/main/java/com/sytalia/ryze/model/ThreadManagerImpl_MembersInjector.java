/*
 * Fills the chatManager and userManager fields of an existing ThreadManagerImpl for Dagger. Each
 * injectMembers call asks both kept providers once, chatManager first, and stores the values
 * through the two static setters.
 */
package com.sytalia.ryze.model;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ThreadManagerImpl_MembersInjector implements MembersInjector<ThreadManagerImpl> {
  private final Provider<ChatManager> chatManagerProvider;
  private final Provider<UserManager> userManagerProvider;

  public ThreadManagerImpl_MembersInjector(Provider<ChatManager> chatManagerProvider, Provider<UserManager> userManagerProvider) {
    this.chatManagerProvider = chatManagerProvider;
    this.userManagerProvider = userManagerProvider;
  }

  public static MembersInjector<ThreadManagerImpl> create(Provider<ChatManager> chatManagerProvider, Provider<UserManager> userManagerProvider) {
    return new ThreadManagerImpl_MembersInjector(chatManagerProvider, userManagerProvider);
  }

  @Override
  public void injectMembers(ThreadManagerImpl instance) {
    // Assigned before userManager is requested, so a throw from the second provider leaves only
    // chatManager set.
    injectChatManager(instance, chatManagerProvider.get());
    injectUserManager(instance, userManagerProvider.get());
  }

  public static void injectChatManager(ThreadManagerImpl instance, ChatManager chatManager) {
    instance.chatManager = chatManager;
  }

  public static void injectUserManager(ThreadManagerImpl instance, UserManager userManager) {
    // Plain field write, so a null instance throws NullPointerException.
    instance.userManager = userManager;
  }
}
