/*
 * Supplies a UserManager for Dagger by passing each get call on to the module's
 * provideUserManager, with no caching here.
 */
package com.sytalia.ryze.model;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UserManagerModule_ProvideUserManagerFactory implements Factory<UserManager> {
  private final UserManagerModule module;

  public UserManagerModule_ProvideUserManagerFactory(UserManagerModule module) {
    this.module = module;
  }

  @Override
  public UserManager get() {
    // A null from the module is refused, since checkNotNull throws NullPointerException carrying
    // this message.
    return Preconditions.checkNotNull(module.provideUserManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UserManager> create(UserManagerModule module) {
    return new UserManagerModule_ProvideUserManagerFactory(module);
  }
}
