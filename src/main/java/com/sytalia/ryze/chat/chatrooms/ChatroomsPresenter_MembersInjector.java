/*
 * Gives the ChatroomsPresenter of the chat.chatrooms package its chatroom manager, the only field
 * this injector sets. injectMembers asks the single provider for a value on each call and stores
 * it through the static setter, which assigns the field directly.
 */
package com.sytalia.ryze.chat.chatrooms;

import com.sytalia.ryze.model.ChatroomManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChatroomsPresenter_MembersInjector implements MembersInjector<ChatroomsPresenter> {
  private final Provider<ChatroomManager> chatroomManagerProvider;

  /**
   * Only the provider is kept; no value is fetched until injectMembers.
   */
  public ChatroomsPresenter_MembersInjector(
      Provider<ChatroomManager> chatroomManagerProvider) {
    this.chatroomManagerProvider = chatroomManagerProvider;
  }

  public static MembersInjector<ChatroomsPresenter> create(
      Provider<ChatroomManager> chatroomManagerProvider) {
    return new ChatroomsPresenter_MembersInjector(chatroomManagerProvider);
  }

  @Override
  public void injectMembers(ChatroomsPresenter instance) {
    injectChatroomManager(instance, chatroomManagerProvider.get());
  }

  public static void injectChatroomManager(ChatroomsPresenter instance,
      ChatroomManager chatroomManager) {
    instance.chatroomManager = chatroomManager;
  }
}
