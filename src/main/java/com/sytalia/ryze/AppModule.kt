/*
 * Dagger module that exposes the application Context passed to its constructor and builds one
 * instance of each app-wide manager and loader. TranslationManagerImpl and the image loader are
 * given that same Context.
 */
package com.sytalia.ryze

import android.content.Context

import com.sytalia.ryze.model.ChatManager
import com.sytalia.ryze.model.ChatManagerImpl
import com.sytalia.ryze.model.ChatroomManager
import com.sytalia.ryze.model.ChatroomManagerImpl
import com.sytalia.ryze.model.TranslationManager
import com.sytalia.ryze.model.TranslationManagerImpl
import com.sytalia.ryze.ogmeta.OpenGraphMetaLoader
import com.sytalia.ryze.ogmeta.OpenGraphMetaLoaderImpl
import com.stfalcon.chatkit.commons.ImageLoader

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class AppModule(private val app: Context) {
    @Provides @Singleton fun provideApplicationContext(): Context = app

    @Provides @Singleton fun provideChatManager(): ChatManager = ChatManagerImpl()

    @Provides @Singleton fun provideChatroomManager(): ChatroomManager = ChatroomManagerImpl()

    @Provides @Singleton fun provideTranslationManager(): TranslationManager = TranslationManagerImpl(app)

    /**
     * The qualified name selects the app's own ImageLoader class, which implements the chatkit
     * interface of the same simple name.
     */
    @Provides @Singleton fun provideImageLoader(): ImageLoader = com.sytalia.ryze.chatkit.ImageLoader(app)

    @Provides @Singleton fun provideOpenGraphMetaLoader(): OpenGraphMetaLoader = OpenGraphMetaLoaderImpl()
}
