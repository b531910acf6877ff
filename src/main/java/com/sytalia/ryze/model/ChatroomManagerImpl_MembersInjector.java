/*
 * Fills the userManager field of an existing ChatroomManagerImpl for Dagger. injectMembers takes a
 * manager from the kept provider on each call and writes it via the static setter.
 */
package com.sytalia.ryze.model;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChatroomManagerImpl_MembersInjector implements MembersInjector<ChatroomManagerImpl> {
  private final Provider<UserManager> userManagerProvider;

  public ChatroomManagerImpl_MembersInjector(Provider<UserManager> userManagerProvider) {
    this.userManagerProvider = userManagerProvider;
  }

  public static MembersInjector<ChatroomManagerImpl> create(Provider<UserManager> userManagerProvider) {
    return new ChatroomManagerImpl_MembersInjector(userManagerProvider);
  }

  @Override
  public void injectMembers(ChatroomManagerImpl instance) {
    // Each call asks the provider again, so repeated injection overwrites the field with whatever
    // the provider returns at that time.
    injectUserManager(instance, userManagerProvider.get());
  }

  public static void injectUserManager(ChatroomManagerImpl instance, UserManager userManager) {
    instance.userManager = userManager;
  }
}
