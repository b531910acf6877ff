/*
 * Fills the userManager and chatroomManager fields of an existing ChatManagerImpl for Dagger.
 * injectMembers pulls one value from each kept provider per call, userManager first, and stores
 * each through its static setter.
 */
package com.sytalia.ryze.model;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChatManagerImpl_MembersInjector implements MembersInjector<ChatManagerImpl> {
  private final Provider<UserManager> userManagerProvider;
  private final Provider<ChatroomManager> chatroomManagerProvider;

  public ChatManagerImpl_MembersInjector(Provider<UserManager> userManagerProvider, Provider<ChatroomManager> chatroomManagerProvider) {
    this.userManagerProvider = userManagerProvider;
    this.chatroomManagerProvider = chatroomManagerProvider;
  }

  public static MembersInjector<ChatManagerImpl> create(Provider<UserManager> userManagerProvider, Provider<ChatroomManager> chatroomManagerProvider) {
    return new ChatManagerImpl_MembersInjector(userManagerProvider, chatroomManagerProvider);
  }

  @Override
  public void injectMembers(ChatManagerImpl instance) {
    injectUserManager(instance, userManagerProvider.get());
    // Runs only after userManager is assigned, so a throw from this provider leaves a partly
    // filled instance.
    injectChatroomManager(instance, chatroomManagerProvider.get());
  }

  public static void injectUserManager(ChatManagerImpl instance, UserManager userManager) {
    instance.userManager = userManager;
  }

  public static void injectChatroomManager(ChatManagerImpl instance, ChatroomManager chatroomManager) {
    // Direct field write, so a null value from the provider is kept.
    instance.chatroomManager = chatroomManager;
  }
}
