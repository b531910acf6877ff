/*
 * Wires a BookmarksPresenter to a user manager and a chat manager. injectMembers fetches one value
 * from each provider in that order and assigns it through the static setters, which write the
 * presenter's fields directly, so those fields must stay visible to this package.
 */
package com.sytalia.ryze.bookmarks;

import com.sytalia.ryze.model.ChatManager;
import com.sytalia.ryze.model.UserManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BookmarksPresenter_MembersInjector implements MembersInjector<BookmarksPresenter> {
  private final Provider<UserManager> userManagerProvider;

  private final Provider<ChatManager> chatManagerProvider;

  public BookmarksPresenter_MembersInjector(
      Provider<UserManager> userManagerProvider,
      Provider<ChatManager> chatManagerProvider) {
    this.userManagerProvider = userManagerProvider;
    this.chatManagerProvider = chatManagerProvider;
  }

  public static MembersInjector<BookmarksPresenter> create(
      Provider<UserManager> userManagerProvider,
      Provider<ChatManager> chatManagerProvider) {
    return new BookmarksPresenter_MembersInjector(userManagerProvider, chatManagerProvider);
  }

  @Override
  public void injectMembers(BookmarksPresenter instance) {
    // Because the user manager is fetched and assigned first, a failing get on it leaves the chat
    // manager field untouched.
    injectUserManager(instance, userManagerProvider.get());
    injectChatManager(instance, chatManagerProvider.get());
  }

  public static void injectUserManager(BookmarksPresenter instance, UserManager userManager) {
    instance.userManager = userManager;
  }

  public static void injectChatManager(BookmarksPresenter instance, ChatManager chatManager) {
    instance.chatManager = chatManager;
  }
}
