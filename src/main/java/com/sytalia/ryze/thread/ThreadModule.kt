/*
 * Supplies the Dagger bindings for the thread screen: a singleton ThreadManagerImpl, and a
 * ThreadPresenter built from the held Context.
 */
package com.sytalia.ryze.thread

import android.content.Context
import com.sytalia.ryze.model.ThreadManager
import com.sytalia.ryze.model.ThreadManagerImpl
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
open class ThreadModule(private val app: Context) {

    @Provides @Singleton
    fun provideThreadManager(): ThreadManager {
        return ThreadManagerImpl()
    }

    /**
     * Unscoped, so each injection point receives a new presenter.
     */
    @Provides
    fun provideThreadPresenter(): ThreadPresenter {
        return ThreadPresenter(app)
    }

}
