/*
 * Supplies the chat manager through Dagger's Factory interface by calling AppModule's
 * provideChatManager() on every get(), with no caching of its own.
 */
package com.sytalia.ryze;

import com.sytalia.ryze.model.ChatManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideChatManagerFactory implements Factory<ChatManager> {
  private final AppModule module;

  public AppModule_ProvideChatManagerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public ChatManager get() {
    // A null from the module method stops here as a NullPointerException with this message, so it
    // never reaches an injected field.
    return Preconditions.checkNotNull(
        module.provideChatManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ChatManager> create(AppModule module) {
    return new AppModule_ProvideChatManagerFactory(module);
  }
}
