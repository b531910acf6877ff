/*
 * Builds the app's object graph for dependency injection: Builder collects five modules, build()
 * fills in defaults and checks the two required ones, and initialize wraps each module factory in
 * a caching provider. Each public inject method passes its target to a private helper, which sets
 * fields through that class's members injector using values from those providers. Because every
 * provider caches, all targets injected by one component share one user manager, one settings
 * object, one tracker and so on. Each shared object is created on its first request, not at build
 * time.
 */
package com.sytalia.ryze;

import android.content.Context;

import com.sytalia.ryze.auth.facebook.FacebookLoginActivity;
import com.sytalia.ryze.auth.facebook.FacebookLoginActivity_MembersInjector;
import com.sytalia.ryze.bookmarks.BookmarksPresenter;
import com.sytalia.ryze.bookmarks.BookmarksPresenter_MembersInjector;
import com.sytalia.ryze.chat.ChatroomsPresenter;
import com.sytalia.ryze.chat.ChatroomsPresenter_MembersInjector;
import com.sytalia.ryze.chat.MessagesPresenter;
import com.sytalia.ryze.chat.MessagesPresenter_MembersInjector;
import com.sytalia.ryze.chatkit.action.LikeActionBinder;
import com.sytalia.ryze.chatkit.action.LikeActionBinder_MembersInjector;
import com.sytalia.ryze.chatkit.opengraph.OpenGraphMetaBinder;
import com.sytalia.ryze.chatkit.opengraph.OpenGraphMetaBinder_MembersInjector;
import com.sytalia.ryze.chatkit.translation.TranslationBinder;
import com.sytalia.ryze.chatkit.translation.TranslationBinder_MembersInjector;
import com.sytalia.ryze.favorites.FavoritesPresenter;
import com.sytalia.ryze.favorites.FavoritesPresenter_MembersInjector;
import com.sytalia.ryze.location.LocationPermissionPresenter;
import com.sytalia.ryze.location.LocationPermissionPresenter_MembersInjector;
import com.sytalia.ryze.location.LocationService;
import com.sytalia.ryze.location.LocationService_MembersInjector;
import com.sytalia.ryze.messaging.FirebaseInstanceIdService;
import com.sytalia.ryze.messaging.FirebaseInstanceIdService_MembersInjector;
import com.sytalia.ryze.model.ChatManager;
import com.sytalia.ryze.model.ChatManagerImpl;
import com.sytalia.ryze.model.ChatManagerImpl_MembersInjector;
import com.sytalia.ryze.model.ChatroomManager;
import com.sytalia.ryze.model.ChatroomManagerImpl;
import com.sytalia.ryze.model.ChatroomManagerImpl_MembersInjector;
import com.sytalia.ryze.model.ThreadManager;
import com.sytalia.ryze.model.ThreadManagerImpl;
import com.sytalia.ryze.model.ThreadManagerImpl_MembersInjector;
import com.sytalia.ryze.model.TranslationManager;
import com.sytalia.ryze.model.UserManager;
import com.sytalia.ryze.model.UserManagerImpl;
import com.sytalia.ryze.model.UserManagerImpl_MembersInjector;
import com.sytalia.ryze.model.UserManagerModule;
import com.sytalia.ryze.model.UserManagerModule_ProvideUserManagerFactory;
import com.sytalia.ryze.ogmeta.OpenGraphMetaLoader;
import com.sytalia.ryze.profile.ProfilePresenter;
import com.sytalia.ryze.profile.ProfilePresenter_MembersInjector;
import com.sytalia.ryze.settings.SettingsPresenter;
import com.sytalia.ryze.settings.SettingsPresenter_MembersInjector;
import com.sytalia.ryze.thread.ThreadActivity;
import com.sytalia.ryze.thread.ThreadActivity_MembersInjector;
import com.sytalia.ryze.thread.ThreadModule;
import com.sytalia.ryze.thread.ThreadModule_ProvideThreadManagerFactory;
import com.sytalia.ryze.thread.ThreadPresenter;
import com.sytalia.ryze.thread.ThreadPresenter_MembersInjector;
import com.sytalia.ryze.thread.action.ThreadLikeActionBinder;
import com.sytalia.ryze.thread.action.ThreadLikeActionBinder_MembersInjector;
import com.sytalia.ryze.thread.threads.ThreadsPresenter;
import com.sytalia.ryze.thread.threads.ThreadsPresenter_MembersInjector;
import com.sytalia.ryze.thread.threads.holders.LinkViewHolder;
import com.sytalia.ryze.thread.threads.holders.LinkViewHolder_MembersInjector;
import com.sytalia.ryze.tracker.Tracker;
import com.sytalia.ryze.tracker.TrackerModule;
import com.sytalia.ryze.tracker.TrackerModule_ProvideTrackerFactory;
import com.stfalcon.chatkit.commons.ImageLoader;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Instances come only from Builder.build(), since the constructor is private. The ten provider
 * fields are assigned once in initialize and afterwards only read.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Read only when the settings provider is set up; no inject helper uses the context directly.
   */
  private Provider<Context> provideApplicationContextProvider;

  /**
   * Shared by RyzeApplication, UserManagerImpl, FirebaseInstanceIdService and DispatchActivity,
   * which all receive the same settings object.
   */
  private Provider<AppSettings> provideAppSettingsProvider;

  private Provider<ChatroomManager> provideChatroomManagerProvider;

  private Provider<ChatManager> provideChatManagerProvider;

  /**
   * Read by most inject helpers, so the first target injected with a user manager causes its
   * creation and every later target gets that same object.
   */
  private Provider<UserManager> provideUserManagerProvider;

  /**
   * One tracker instance is shared by every presenter, activity and binder that records events.
   */
  private Provider<Tracker> provideTrackerProvider;

  private Provider<ImageLoader> provideImageLoaderProvider;

  /**
   * Backed by ThreadModule rather than AppModule, which is why build() requires that module to be
   * set.
   */
  private Provider<ThreadManager> provideThreadManagerProvider;

  private Provider<OpenGraphMetaLoader> provideOpenGraphMetaLoaderProvider;

  private Provider<TranslationManager> provideTranslationManagerProvider;

  /**
   * Only build() calls this, after checking the required modules. Wiring happens here, but no
   * managed object is created until some provider's get() is first called.
   */
  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * Starting point for the component. appModule(...) and threadModule(...) must be called before
   * build(), or build() throws.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * DoubleCheck.provider makes the first get() run the module factory and later calls return that
   * same object. The factories themselves call the module method every time, so this wrapper is
   * what makes each binding a single instance per component.
   */
  private void initialize(final Builder builder) {

    this.provideUserManagerProvider =
        DoubleCheck.provider(UserManagerModule_ProvideUserManagerFactory.create(builder.userManagerModule));

    // Must be assigned before the settings provider below, which takes this field as an argument.
    // Moving it later would hand the settings factory a null provider.
    this.provideApplicationContextProvider =
        DoubleCheck.provider(AppModule_ProvideApplicationContextFactory.create(builder.appModule));

    this.provideAppSettingsProvider =
        DoubleCheck.provider(SettingsModule_ProvideAppSettingsFactory.create(builder.settingsModule, provideApplicationContextProvider));

    // The five AppModule-backed providers all use builder.appModule, which build() has already
    // checked is non-null.
    this.provideChatroomManagerProvider =
        DoubleCheck.provider(AppModule_ProvideChatroomManagerFactory.create(builder.appModule));

    this.provideChatManagerProvider =
        DoubleCheck.provider(AppModule_ProvideChatManagerFactory.create(builder.appModule));

    // trackerModule is never null here, because build() substitutes a default TrackerModule when
    // none was set.
    this.provideTrackerProvider =
        DoubleCheck.provider(TrackerModule_ProvideTrackerFactory.create(builder.trackerModule));

    this.provideImageLoaderProvider =
        DoubleCheck.provider(AppModule_ProvideImageLoaderFactory.create(builder.appModule));

    // threadModule is guaranteed non-null because build() throws when it is missing.
    this.provideThreadManagerProvider =
        DoubleCheck.provider(ThreadModule_ProvideThreadManagerFactory.create(builder.threadModule));

    this.provideOpenGraphMetaLoaderProvider =
        DoubleCheck.provider(AppModule_ProvideOpenGraphMetaLoaderFactory.create(builder.appModule));

    this.provideTranslationManagerProvider =
        DoubleCheck.provider(AppModule_ProvideTranslationManagerFactory.create(builder.appModule));
  }

  /**
   * Each public inject method delegates to a private helper and ignores the instance it returns.
   * Fields are set on the object that was passed in, so callers pass an already constructed
   * object.
   */
  @Override
  public void inject(RyzeApplication application) {
    injectRyzeApplication(application);
  }

  @Override
  public void inject(MessagesPresenter messagesPresenter) {
    injectMessagesPresenter(messagesPresenter);
  }

  @Override
  public void inject(ChatroomsPresenter chatroomsPresenter) {
    injectChatroomsPresenter(chatroomsPresenter);
  }

  @Override
  public void inject(ThreadActivity threadActivity) {
    injectThreadActivity(threadActivity);
  }

  @Override
  public void inject(ThreadPresenter threadPresenter) {
    injectThreadPresenter(threadPresenter);
  }

  @Override
  public void inject(ThreadsPresenter threadsPresenter) {
    injectThreadsPresenter(threadsPresenter);
  }

  /**
   * This ChatroomsPresenter is a different class from the com.sytalia.ryze.chat one handled above,
   * so it goes to a separate helper with the suffix 2 and receives only the chatroom manager.
   */
  @Override
  public void inject(com.sytalia.ryze.chat.chatrooms.ChatroomsPresenter chatroomsPresenter) {
    injectChatroomsPresenter2(chatroomsPresenter);
  }

  @Override
  public void inject(UserManagerImpl userManagerImpl) {
    injectUserManagerImpl(userManagerImpl);
  }

  @Override
  public void inject(ChatManagerImpl chatManagerImpl) {
    injectChatManagerImpl(chatManagerImpl);
  }

  @Override
  public void inject(ChatroomManagerImpl chatroomManagerImpl) {
    injectChatroomManagerImpl(chatroomManagerImpl);
  }

  @Override
  public void inject(ThreadManagerImpl threadManagerImpl) {
    injectThreadManagerImpl(threadManagerImpl);
  }

  @Override
  public void inject(FirebaseInstanceIdService firebaseInstanceIdService) {
    injectFirebaseInstanceIdService(firebaseInstanceIdService);
  }

  @Override
  public void inject(DispatchActivity dispatchActivity) {
    injectDispatchActivity(dispatchActivity);
  }

  @Override
  public void inject(OpenGraphMetaBinder openGraphMetaBinder) {
    injectOpenGraphMetaBinder(openGraphMetaBinder);
  }

  @Override
  public void inject(TranslationBinder translationBinder) {
    injectTranslationBinder(translationBinder);
  }

  @Override
  public void inject(FacebookLoginActivity facebookLoginActivity) {
    injectFacebookLoginActivity(facebookLoginActivity);
  }

  @Override
  public void inject(LikeActionBinder likeActionBinder) {
    injectLikeActionBinder(likeActionBinder);
  }

  @Override
  public void inject(ThreadLikeActionBinder threadLikeActionBinder) {
    injectThreadLikeActionBinder(threadLikeActionBinder);
  }

  @Override
  public void inject(LocationPermissionPresenter locationPermissionPresenter) {
    injectLocationPermissionPresenter(locationPermissionPresenter);
  }

  @Override
  public void inject(LocationService locationService) {
    injectLocationService(locationService);
  }

  /**
   * Nothing is set on the companion object; the method body is empty.
   */
  @Override
  public void inject(LocationService.Companion companion) {
  }

  @Override
  public void inject(LinkViewHolder linkViewHolder) {
    injectLinkViewHolder(linkViewHolder);
  }

  @Override
  public void inject(SettingsPresenter settingsPresenter) {
    injectSettingsPresenter(settingsPresenter);
  }

  @Override
  public void inject(ProfilePresenter profilePresenter) {
    injectProfilePresenter(profilePresenter);
  }

  @Override
  public void inject(FavoritesPresenter favoritesPresenter) {
    injectFavoritesPresenter(favoritesPresenter);
  }

  @Override
  public void inject(BookmarksPresenter bookmarksPresenter) {
    injectBookmarksPresenter(bookmarksPresenter);
  }

  /**
   * Sets the user manager and then the app settings. Because both providers cache, injecting a
   * second RyzeApplication would give it the same two objects rather than new ones.
   */
  private RyzeApplication injectRyzeApplication(RyzeApplication instance) {
    RyzeApplication_MembersInjector.injectUserManager(instance, provideUserManagerProvider.get());
    RyzeApplication_MembersInjector.injectAppSettings(instance, provideAppSettingsProvider.get());
    return instance;
  }

  /**
   * Takes four shared objects. For example, if this is the first injection, the chatroom manager
   * get() below creates it, and a later ChatManagerImpl or FavoritesPresenter injection receives
   * that exact instance.
   */
  private MessagesPresenter injectMessagesPresenter(MessagesPresenter instance) {
    MessagesPresenter_MembersInjector.injectChatroomManager(
        instance, provideChatroomManagerProvider.get());
    MessagesPresenter_MembersInjector.injectChatManager(instance, provideChatManagerProvider.get());
    MessagesPresenter_MembersInjector.injectUserManager(instance, provideUserManagerProvider.get());
    MessagesPresenter_MembersInjector.injectTracker(instance, provideTrackerProvider.get());
    return instance;
  }

  /**
   * Receives the chatroom and user managers, the same instances given to MessagesPresenter.
   */
  private ChatroomsPresenter injectChatroomsPresenter(ChatroomsPresenter instance) {
    ChatroomsPresenter_MembersInjector.injectChatroomManager(
        instance, provideChatroomManagerProvider.get());
    ChatroomsPresenter_MembersInjector.injectUserManager(instance, provideUserManagerProvider.get());
    return instance;
  }

  /**
   * ThreadActivity needs only the image loader, which is created on this first get() if no earlier
   * target asked for it.
   */
  private ThreadActivity injectThreadActivity(ThreadActivity instance) {
    ThreadActivity_MembersInjector.injectImageLoader(instance, provideImageLoaderProvider.get());
    return instance;
  }

  /**
   * Mixes bindings from three modules: the user manager from UserManagerModule, the thread manager
   * from ThreadModule, and the chat manager from AppModule.
   */
  private ThreadPresenter injectThreadPresenter(ThreadPresenter instance) {
    ThreadPresenter_MembersInjector.injectUserManager(instance, provideUserManagerProvider.get());
    ThreadPresenter_MembersInjector.injectThreadManager(instance, provideThreadManagerProvider.get());
    ThreadPresenter_MembersInjector.injectChatManager(instance, provideChatManagerProvider.get());
    ThreadPresenter_MembersInjector.injectTracker(instance, provideTrackerProvider.get());
    return instance;
  }

  /**
   * The thread manager and user manager here are the same objects that ThreadPresenter and
   * ThreadLikeActionBinder receive.
   */
  private ThreadsPresenter injectThreadsPresenter(ThreadsPresenter instance) {
    ThreadsPresenter_MembersInjector.injectThreadManager(instance, provideThreadManagerProvider.get());
    ThreadsPresenter_MembersInjector.injectUserManager(instance, provideUserManagerProvider.get());
    return instance;
  }

  private com.sytalia.ryze.chat.chatrooms.ChatroomsPresenter injectChatroomsPresenter2(
      com.sytalia.ryze.chat.chatrooms.ChatroomsPresenter instance) {
    com.sytalia.ryze.chat.chatrooms.ChatroomsPresenter_MembersInjector.injectChatroomManager(
        instance, provideChatroomManagerProvider.get());
    return instance;
  }

  /**
   * UserManagerImpl receives only the app settings.
   */
  private UserManagerImpl injectUserManagerImpl(UserManagerImpl instance) {
    UserManagerImpl_MembersInjector.injectAppSettings(instance, provideAppSettingsProvider.get());
    return instance;
  }

  /**
   * The managers injected into managers come from the same cached providers as those handed to
   * presenters. For example, a ChatManagerImpl and a MessagesPresenter injected by one component
   * hold one chatroom manager between them.
   */
  private ChatManagerImpl injectChatManagerImpl(ChatManagerImpl instance) {
    ChatManagerImpl_MembersInjector.injectUserManager(instance, provideUserManagerProvider.get());
    ChatManagerImpl_MembersInjector.injectChatroomManager(
        instance, provideChatroomManagerProvider.get());
    return instance;
  }

  /**
   * Receives only the user manager.
   */
  private ChatroomManagerImpl injectChatroomManagerImpl(ChatroomManagerImpl instance) {
    ChatroomManagerImpl_MembersInjector.injectUserManager(instance, provideUserManagerProvider.get());
    return instance;
  }

  /**
   * Receives the chat manager and then the user manager, the same objects that ThreadPresenter
   * holds.
   */
  private ThreadManagerImpl injectThreadManagerImpl(ThreadManagerImpl instance) {
    ThreadManagerImpl_MembersInjector.injectChatManager(instance, provideChatManagerProvider.get());
    ThreadManagerImpl_MembersInjector.injectUserManager(instance, provideUserManagerProvider.get());
    return instance;
  }

  /**
   * Sets the app settings first, then the user manager, both shared with DispatchActivity.
   */
  private FirebaseInstanceIdService injectFirebaseInstanceIdService(
      FirebaseInstanceIdService instance) {
    FirebaseInstanceIdService_MembersInjector.injectAppSettings(
        instance, provideAppSettingsProvider.get());
    FirebaseInstanceIdService_MembersInjector.injectUserManager(
        instance, provideUserManagerProvider.get());
    return instance;
  }

  /**
   * The only activity here that receives the user manager, the settings and the tracker together.
   */
  private DispatchActivity injectDispatchActivity(DispatchActivity instance) {
    DispatchActivity_MembersInjector.injectUserManager(instance, provideUserManagerProvider.get());
    DispatchActivity_MembersInjector.injectAppSettings(instance, provideAppSettingsProvider.get());
    DispatchActivity_MembersInjector.injectTracker(instance, provideTrackerProvider.get());
    return instance;
  }

  /**
   * This binder and LinkViewHolder both draw from one cached provider, so they share a single meta
   * loader.
   */
  private OpenGraphMetaBinder injectOpenGraphMetaBinder(OpenGraphMetaBinder instance) {
    OpenGraphMetaBinder_MembersInjector.injectMetaLoader(
        instance, provideOpenGraphMetaLoaderProvider.get());
    return instance;
  }

  /**
   * Gets the one translation manager the component holds; no other target receives it.
   */
  private TranslationBinder injectTranslationBinder(TranslationBinder instance) {
    TranslationBinder_MembersInjector.injectTranslationManager(
        instance, provideTranslationManagerProvider.get());
    return instance;
  }

  /**
   * Receives the user manager and the tracker.
   */
  private FacebookLoginActivity injectFacebookLoginActivity(FacebookLoginActivity instance) {
    FacebookLoginActivity_MembersInjector.injectUserManager(
        instance, provideUserManagerProvider.get());
    FacebookLoginActivity_MembersInjector.injectTracker(instance, provideTrackerProvider.get());
    return instance;
  }

  /**
   * Receives the user manager, the chat manager and the tracker.
   */
  private LikeActionBinder injectLikeActionBinder(LikeActionBinder instance) {
    LikeActionBinder_MembersInjector.injectUserManager(instance, provideUserManagerProvider.get());
    LikeActionBinder_MembersInjector.injectChatManager(instance, provideChatManagerProvider.get());
    LikeActionBinder_MembersInjector.injectTracker(instance, provideTrackerProvider.get());
    return instance;
  }

  /**
   * Unlike LikeActionBinder, this binder receives the thread manager instead of the chat manager;
   * the user manager and tracker are shared with it.
   */
  private ThreadLikeActionBinder injectThreadLikeActionBinder(ThreadLikeActionBinder instance) {
    ThreadLikeActionBinder_MembersInjector.injectUserManager(
        instance, provideUserManagerProvider.get());
    ThreadLikeActionBinder_MembersInjector.injectThreadManager(
        instance, provideThreadManagerProvider.get());
    ThreadLikeActionBinder_MembersInjector.injectTracker(instance, provideTrackerProvider.get());
    return instance;
  }

  /**
   * Receives the user manager and the tracker.
   */
  private LocationPermissionPresenter injectLocationPermissionPresenter(
      LocationPermissionPresenter instance) {
    LocationPermissionPresenter_MembersInjector.injectUserManager(
        instance, provideUserManagerProvider.get());
    LocationPermissionPresenter_MembersInjector.injectTracker(
        instance, provideTrackerProvider.get());
    return instance;
  }

  /**
   * LocationService receives only the user manager.
   */
  private LocationService injectLocationService(LocationService instance) {
    LocationService_MembersInjector.injectUserManager(instance, provideUserManagerProvider.get());
    return instance;
  }

  /**
   * Receives the same meta loader instance as OpenGraphMetaBinder.
   */
  private LinkViewHolder injectLinkViewHolder(LinkViewHolder instance) {
    LinkViewHolder_MembersInjector.injectMetaLoader(
        instance, provideOpenGraphMetaLoaderProvider.get());
    return instance;
  }

  /**
   * SettingsPresenter receives only the user manager, not the AppSettings object.
   */
  private SettingsPresenter injectSettingsPresenter(SettingsPresenter instance) {
    SettingsPresenter_MembersInjector.injectUserManager(
        instance, provideUserManagerProvider.get());
    return instance;
  }

  private ProfilePresenter injectProfilePresenter(ProfilePresenter instance) {
    ProfilePresenter_MembersInjector.injectUserManager(instance, provideUserManagerProvider.get());
    return instance;
  }

  /**
   * Receives the chatroom manager and the user manager.
   */
  private FavoritesPresenter injectFavoritesPresenter(FavoritesPresenter instance) {
    FavoritesPresenter_MembersInjector.injectChatroomManager(
        instance, provideChatroomManagerProvider.get());
    FavoritesPresenter_MembersInjector.injectUserManager(
        instance, provideUserManagerProvider.get());
    return instance;
  }

  /**
   * Receives the user manager and the chat manager.
   */
  private BookmarksPresenter injectBookmarksPresenter(BookmarksPresenter instance) {
    BookmarksPresenter_MembersInjector.injectUserManager(
        instance, provideUserManagerProvider.get());
    BookmarksPresenter_MembersInjector.injectChatManager(
        instance, provideChatManagerProvider.get());
    return instance;
  }

  /**
   * Collects modules before build(). Each setter rejects null with a NullPointerException and
   * returns the builder for chaining, and calling a setter again replaces the module set earlier.
   */
  public static final class Builder {
    private UserManagerModule userManagerModule;

    private AppModule appModule;

    private ThreadModule threadModule;

    private SettingsModule settingsModule;

    private TrackerModule trackerModule;

    private Builder() {}

    /**
     * Three modules fall back to new default instances when unset, while AppModule and
     * ThreadModule have no default. For example, builder().appModule(m).build() without
     * threadModule throws IllegalStateException naming ThreadModule's canonical class. Each
     * successful build() returns a new component with its own providers, so objects are shared
     * only within one component.
     */
    public AppComponent build() {
      if (userManagerModule == null) {
        this.userManagerModule = new UserManagerModule();
      }
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      if (settingsModule == null) {
        this.settingsModule = new SettingsModule();
      }
      if (trackerModule == null) {
        this.trackerModule = new TrackerModule();
      }
      if (threadModule == null) {
        throw new IllegalStateException(ThreadModule.class.getCanonicalName() + " must be set");
      }
      // The component reads the modules straight from this builder in initialize, so they must all
      // be set before this call.
      return new DaggerAppComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder threadModule(ThreadModule threadModule) {
      this.threadModule = Preconditions.checkNotNull(threadModule);
      return this;
    }

    public Builder settingsModule(SettingsModule settingsModule) {
      this.settingsModule = Preconditions.checkNotNull(settingsModule);
      return this;
    }

    public Builder userManagerModule(UserManagerModule userManagerModule) {
      this.userManagerModule = Preconditions.checkNotNull(userManagerModule);
      return this;
    }

    public Builder trackerModule(TrackerModule trackerModule) {
      this.trackerModule = Preconditions.checkNotNull(trackerModule);
      return this;
    }
  }
}
