/*
 * Supplies AppSettings by asking the context provider for a Context and passing it to
 * SettingsModule.provideAppSettings. Nothing is cached here: every get call runs the module method
 * again.
 */
package com.sytalia.ryze;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SettingsModule_ProvideAppSettingsFactory implements Factory<AppSettings> {
  private final SettingsModule module;

  private final Provider<Context> appProvider;

  public SettingsModule_ProvideAppSettingsFactory(
      SettingsModule module, Provider<Context> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public AppSettings get() {
    // A null result from provideAppSettings fails here with a NullPointerException carrying this
    // message instead of being handed to the caller.
    return Preconditions.checkNotNull(module.provideAppSettings(appProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AppSettings> create(SettingsModule module, Provider<Context> appProvider) {
    return new SettingsModule_ProvideAppSettingsFactory(module, appProvider);
  }
}
