/*
 * Fills the translationManager field of an existing TranslationBinder for Dagger. create wraps the
 * provider, and injectMembers fetches a manager from it and passes it to the static setter, which
 * can also be called on its own.
 */
package com.sytalia.ryze.chatkit.translation;

import com.sytalia.ryze.model.TranslationManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TranslationBinder_MembersInjector implements MembersInjector<TranslationBinder> {
  private final Provider<TranslationManager> translationManagerProvider;

  public TranslationBinder_MembersInjector(Provider<TranslationManager> translationManagerProvider) {
    this.translationManagerProvider = translationManagerProvider;
  }

  public static MembersInjector<TranslationBinder> create(Provider<TranslationManager> translationManagerProvider) {
    return new TranslationBinder_MembersInjector(translationManagerProvider);
  }

  @Override
  public void injectMembers(TranslationBinder instance) {
    // The provider is asked again on each call, so whether repeated injections share one manager
    // depends on how it is bound.
    injectTranslationManager(instance, translationManagerProvider.get());
  }

  public static void injectTranslationManager(TranslationBinder instance, TranslationManager translationManager) {
    instance.translationManager = translationManager;
  }
}
