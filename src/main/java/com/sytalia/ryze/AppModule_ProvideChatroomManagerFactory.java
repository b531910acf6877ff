/*
 * Supplies the chatroom manager through Dagger's Factory interface; each get() calls
 * provideChatroomManager() again, so any reuse of one instance comes from the provider that wraps
 * this factory.
 */
package com.sytalia.ryze;

import com.sytalia.ryze.model.ChatroomManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideChatroomManagerFactory implements Factory<ChatroomManager> {
  private final AppModule module;

  public AppModule_ProvideChatroomManagerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public ChatroomManager get() {
    // A null result is rejected here with a NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        module.provideChatroomManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ChatroomManager> create(AppModule module) {
    return new AppModule_ProvideChatroomManagerFactory(module);
  }
}
