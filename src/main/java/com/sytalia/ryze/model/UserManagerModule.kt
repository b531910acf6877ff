/*
 * Supplies a single UserManagerImpl per Dagger component wherever a UserManager is injected.
 */
package com.sytalia.ryze.model

import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class UserManagerModule {

    @Singleton
    @Provides
    fun provideUserManager(): UserManager {
        return UserManagerImpl()
    }
}
