/*
 * Fills four fields of a MessagesPresenter: chatroom manager, chat manager, user manager and
 * tracker. Each is backed by its own provider kept from construction; injectMembers asks them for
 * values in that order and passes each to a static setter that assigns the presenter's field
 * directly. The setters are public and static so a single field can be set without building the
 * injector.
 */
package com.sytalia.ryze.chat;

import com.sytalia.ryze.model.ChatManager;
import com.sytalia.ryze.model.ChatroomManager;
import com.sytalia.ryze.model.UserManager;
import com.sytalia.ryze.tracker.Tracker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MessagesPresenter_MembersInjector implements MembersInjector<MessagesPresenter> {
  private final Provider<ChatroomManager> chatroomManagerProvider;

  private final Provider<ChatManager> chatManagerProvider;

  private final Provider<UserManager> userManagerProvider;

  private final Provider<Tracker> trackerProvider;

  public MessagesPresenter_MembersInjector(
      Provider<ChatroomManager> chatroomManagerProvider,
      Provider<ChatManager> chatManagerProvider,
      Provider<UserManager> userManagerProvider,
      Provider<Tracker> trackerProvider) {
    this.chatroomManagerProvider = chatroomManagerProvider;
    this.chatManagerProvider = chatManagerProvider;
    this.userManagerProvider = userManagerProvider;
    this.trackerProvider = trackerProvider;
  }

  /**
   * Arguments follow the constructor's order; no provider is called here, so no value exists until
   * injectMembers runs.
   */
  public static MembersInjector<MessagesPresenter> create(
      Provider<ChatroomManager> chatroomManagerProvider,
      Provider<ChatManager> chatManagerProvider,
      Provider<UserManager> userManagerProvider,
      Provider<Tracker> trackerProvider) {
    return new MessagesPresenter_MembersInjector(chatroomManagerProvider, chatManagerProvider, userManagerProvider, trackerProvider);
  }

  @Override
  public void injectMembers(MessagesPresenter instance) {
    // Order matters when a get fails: if the tracker provider throws, the three managers are
    // already set while the tracker field is not.
    injectChatroomManager(instance, chatroomManagerProvider.get());
    injectChatManager(instance, chatManagerProvider.get());
    injectUserManager(instance, userManagerProvider.get());
    injectTracker(instance, trackerProvider.get());
  }

  public static void injectChatroomManager(MessagesPresenter instance,
      ChatroomManager chatroomManager) {
    instance.chatroomManager = chatroomManager;
  }

  public static void injectChatManager(MessagesPresenter instance, ChatManager chatManager) {
    instance.chatManager = chatManager;
  }

  public static void injectUserManager(MessagesPresenter instance, UserManager userManager) {
    instance.userManager = userManager;
  }

  public static void injectTracker(MessagesPresenter instance, Tracker tracker) {
    instance.tracker = tracker;
  }
}
