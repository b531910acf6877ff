/*
 * Fills the chatroomManager and userManager fields of an existing FavoritesPresenter for Dagger.
 * The two providers kept by create or the constructor are each asked once per injectMembers call,
 * and each result goes through its own static setter.
 */
package com.sytalia.ryze.favorites;

import com.sytalia.ryze.model.ChatroomManager;
import com.sytalia.ryze.model.UserManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FavoritesPresenter_MembersInjector implements MembersInjector<FavoritesPresenter> {
  private final Provider<ChatroomManager> chatroomManagerProvider;
  private final Provider<UserManager> userManagerProvider;

  public FavoritesPresenter_MembersInjector(Provider<ChatroomManager> chatroomManagerProvider, Provider<UserManager> userManagerProvider) {
    this.chatroomManagerProvider = chatroomManagerProvider;
    this.userManagerProvider = userManagerProvider;
  }

  public static MembersInjector<FavoritesPresenter> create(Provider<ChatroomManager> chatroomManagerProvider, Provider<UserManager> userManagerProvider) {
    return new FavoritesPresenter_MembersInjector(chatroomManagerProvider, userManagerProvider);
  }

  @Override
  public void injectMembers(FavoritesPresenter instance) {
    // The chatroom manager is fetched and stored first, so if the user manager provider then
    // throws, the presenter is left with only chatroomManager set.
    injectChatroomManager(instance, chatroomManagerProvider.get());
    injectUserManager(instance, userManagerProvider.get());
  }

  public static void injectChatroomManager(FavoritesPresenter instance, ChatroomManager chatroomManager) {
    // Writes the field directly, so a null instance throws NullPointerException.
    instance.chatroomManager = chatroomManager;
  }

  public static void injectUserManager(FavoritesPresenter instance, UserManager userManager) {
    instance.userManager = userManager;
  }
}
