/*
 * Supplies one app-wide AppSettings to the Dagger graph, backed by PersistentSettings over the
 * default shared preferences of the given Context.
 */
package com.sytalia.ryze

import android.content.Context
import android.preference.PreferenceManager
import com.sytalia.ryze.common.util.android.PersistentSettings
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class SettingsModule {

  @Singleton
  @Provides
  fun provideAppSettings(app: Context): AppSettings {
    val preferences = PreferenceManager.getDefaultSharedPreferences(app)
    val settings = PersistentSettings(preferences)
    return AppSettingsImpl(settings)
  }
}
