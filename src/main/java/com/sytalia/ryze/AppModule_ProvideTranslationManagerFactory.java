/*
 * Supplies the translation manager from AppModule through Dagger's Factory interface; each get()
 * calls provideTranslationManager() again, leaving any caching to the provider that wraps it.
 */
package com.sytalia.ryze;

import com.sytalia.ryze.model.TranslationManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideTranslationManagerFactory
    implements Factory<TranslationManager> {
  private final AppModule module;

  public AppModule_ProvideTranslationManagerFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public TranslationManager get() {
    // A null from the module fails here with a NullPointerException and this message.
    return Preconditions.checkNotNull(
        module.provideTranslationManager(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TranslationManager> create(AppModule module) {
    return new AppModule_ProvideTranslationManagerFactory(module);
  }
}
