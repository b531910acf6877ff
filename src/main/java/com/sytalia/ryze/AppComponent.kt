/*
 * Dagger singleton component that combines AppModule, ThreadModule, SettingsModule,
 * UserManagerModule and TrackerModule into one object graph. Each inject overload fills the
 * @Inject fields of an object Dagger does not construct itself, such as activities, presenters,
 * binders, services and managers. A target asks for its fields by calling
 * RyzeApplication.appComponent.inject(this), as DispatchActivity does in its init block. Every
 * target injected through this component receives the same instance of each @Singleton-scoped
 * dependency.
 */
package com.sytalia.ryze

import com.sytalia.ryze.auth.facebook.FacebookLoginActivity
import com.sytalia.ryze.bookmarks.BookmarksPresenter
import com.sytalia.ryze.chat.ChatroomsPresenter
import com.sytalia.ryze.chat.MessagesPresenter
import com.sytalia.ryze.chatkit.action.LikeActionBinder
import com.sytalia.ryze.chatkit.opengraph.OpenGraphMetaBinder
import com.sytalia.ryze.chatkit.translation.TranslationBinder
import com.sytalia.ryze.favorites.FavoritesPresenter
import com.sytalia.ryze.location.LocationPermissionPresenter
import com.sytalia.ryze.location.LocationService
import com.sytalia.ryze.messaging.FirebaseInstanceIdService
import com.sytalia.ryze.model.ChatManagerImpl
import com.sytalia.ryze.model.ChatroomManagerImpl
import com.sytalia.ryze.model.ThreadManagerImpl
import com.sytalia.ryze.model.UserManagerImpl
import com.sytalia.ryze.model.UserManagerModule
import com.sytalia.ryze.profile.ProfilePresenter
import com.sytalia.ryze.settings.SettingsPresenter
import com.sytalia.ryze.thread.ThreadActivity
import com.sytalia.ryze.thread.ThreadModule
import com.sytalia.ryze.thread.ThreadPresenter
import com.sytalia.ryze.thread.action.ThreadLikeActionBinder
import com.sytalia.ryze.thread.threads.ThreadsPresenter
import com.sytalia.ryze.thread.threads.holders.LinkViewHolder
import com.sytalia.ryze.tracker.TrackerModule

import dagger.Component

import javax.inject.Singleton

@Singleton
@Component(modules = arrayOf(
        AppModule::class,
        ThreadModule::class,
        SettingsModule::class,
        UserManagerModule::class,
        TrackerModule::class
))
interface AppComponent {
    fun inject(target: DispatchActivity)
    fun inject(target: RyzeApplication)

    fun inject(target: FacebookLoginActivity)

    fun inject(target: BookmarksPresenter)
    fun inject(target: ChatroomsPresenter)
    fun inject(target: MessagesPresenter)

    /**
     * The fully qualified name is needed because a different ChatroomsPresenter from the chat
     * package is imported under the same simple name.
     */
    fun inject(target: com.sytalia.ryze.chat.chatrooms.ChatroomsPresenter)

    fun inject(target: LikeActionBinder)
    fun inject(target: OpenGraphMetaBinder)
    fun inject(target: TranslationBinder)

    fun inject(target: FavoritesPresenter)

    fun inject(target: LocationPermissionPresenter)

    /**
     * Injecting the companion object gives companion-level code in LocationService its own
     * dependencies, separate from service instances.
     */
    fun inject(target: LocationService.Companion)
    fun inject(target: LocationService)

    fun inject(target: FirebaseInstanceIdService)

    fun inject(target: ChatManagerImpl)
    fun inject(target: ChatroomManagerImpl)
    fun inject(target: ThreadManagerImpl)
    fun inject(target: UserManagerImpl)

    fun inject(target: ProfilePresenter)

    fun inject(target: SettingsPresenter)

    fun inject(target: ThreadActivity)
    fun inject(target: ThreadPresenter)

    fun inject(target: ThreadLikeActionBinder)

    fun inject(target: ThreadsPresenter)

    fun inject(target: LinkViewHolder)
}
