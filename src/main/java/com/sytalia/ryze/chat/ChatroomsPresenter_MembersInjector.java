/*
 * Injects a chatroom manager and a user manager into the ChatroomsPresenter of the chat package, a
 * different type from the one handled in the chat.chatrooms package. injectMembers takes one value
 * from each provider, chatroom manager first, and assigns it through a static setter that writes
 * the field directly.
 */
package com.sytalia.ryze.chat;

import com.sytalia.ryze.model.ChatroomManager;
import com.sytalia.ryze.model.UserManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChatroomsPresenter_MembersInjector implements MembersInjector<ChatroomsPresenter> {
  private final Provider<ChatroomManager> chatroomManagerProvider;

  private final Provider<UserManager> userManagerProvider;

  public ChatroomsPresenter_MembersInjector(
      Provider<ChatroomManager> chatroomManagerProvider,
      Provider<UserManager> userManagerProvider) {
    this.chatroomManagerProvider = chatroomManagerProvider;
    this.userManagerProvider = userManagerProvider;
  }

  public static MembersInjector<ChatroomsPresenter> create(
      Provider<ChatroomManager> chatroomManagerProvider,
      Provider<UserManager> userManagerProvider) {
    return new ChatroomsPresenter_MembersInjector(chatroomManagerProvider, userManagerProvider);
  }

  @Override
  public void injectMembers(ChatroomsPresenter instance) {
    injectChatroomManager(instance, chatroomManagerProvider.get());
    injectUserManager(instance, userManagerProvider.get());
  }

  /**
   * Usable without an injector instance, for example to set the chatroom manager by hand before
   * the presenter is used; the value is stored as given, null included.
   */
  public static void injectChatroomManager(ChatroomsPresenter instance,
      ChatroomManager chatroomManager) {
    instance.chatroomManager = chatroomManager;
  }

  public static void injectUserManager(ChatroomsPresenter instance, UserManager userManager) {
    instance.userManager = userManager;
  }
}
