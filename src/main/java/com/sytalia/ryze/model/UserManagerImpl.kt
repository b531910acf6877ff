/*
 * Manages the app's signed-in user by wrapping Firebase Auth, Realtime Database and Storage
 * callbacks in RxJava Observables and keeping a profile record under "users/<uid>". The anonymous
 * and email sign-in flows open a Firebase session, read any stored record, then either refresh its
 * provider list or build a new record from the Firebase profile, and finally save it. Saving
 * writes the database node, caches the user in AppSettings and emits it on currentUserSubject. A
 * subscription made in init copies every emission into the field that currentUser returns. The
 * auth-state listener re-resolves the user from the Firebase session plus the AppSettings cache
 * whenever auth changes.
 */
package com.sytalia.ryze.model

import com.sytalia.ryze.AppSettings
import com.sytalia.ryze.RyzeApplication
import com.sytalia.ryze.data.User
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.UserInfo
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.storage.FirebaseStorage
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Inject

class UserManagerImpl : UserManager {

    @Inject
    lateinit var appSettings: AppSettings

    /**
     * Written only by the subscription in init, so currentUser reflects the latest value pushed
     * through currentUserSubject.
     */
    private var internalCurrentUser: User = User.nullObject
    private val disposables = CompositeDisposable()

    /**
     * Lazy, so getUser() first runs on first access, which happens after injection in init; new
     * subscribers immediately receive the latest user.
     */
    override val currentUserSubject: BehaviorSubject<User> by lazy { BehaviorSubject.createDefault(getUser()) }

    // Pushes the freshly resolved user whenever the Firebase auth state changes
    private val authStateListener: FirebaseAuth.AuthStateListener = FirebaseAuth.AuthStateListener {
        currentUserSubject.onNext(getUser())
    }

    init {
        // Must come before anything touches currentUserSubject, because getUser() reads the
        // lateinit appSettings and would throw if it were not injected yet.
        RyzeApplication.appComponent.inject(this)

        FirebaseAuth.getInstance().addAuthStateListener(authStateListener)
        // A BehaviorSubject replays its current value on subscribe, so internalCurrentUser is
        // already set when construction finishes.
        disposables.add(currentUserSubject.subscribe({ internalCurrentUser = it }))
    }

    override val currentUser: User
        get() = internalCurrentUser

    /**
     * May be null while the instance token is not yet available; mapFirebaseUserToUser falls back
     * to "" in that case.
     */
    override val fcmId: String? get() {
        return FirebaseInstanceId.getInstance().token
    }

    /**
     * Sign-in result -> stored record via get -> merged or fresh User -> save. If get completes
     * without emitting, zip emits nothing and the Observable completes with no user.
     */
    override fun signInAnonymously(): Observable<User> {
        return Observable.create<FirebaseUser> { subscriber ->
            FirebaseAuth.getInstance().signInAnonymously()
                    .addOnSuccessListener { result ->
                        subscriber.onNext(result.user)
                        subscriber.onComplete()
                    }
                    .addOnFailureListener { error -> subscriber.onError(error) }
        }.flatMap<Pair<User?, FirebaseUser>> { firebaseUser ->
            Observable.zip(get(firebaseUser.uid), Observable.just(firebaseUser),
                    BiFunction<User, FirebaseUser, Pair<User?, FirebaseUser>> { user, fbUser -> Pair(user, fbUser) })
        }.flatMap<User> { pair ->
            if (pair.first != null && pair.first!!.key.isNotEmpty())
                Observable.just(pair.first!!.copy(providers = extractProviderIdList(pair.second)))
            else
                Observable.just(mapFirebaseUserToUser(pair.second))
        }.flatMap(Function<User, ObservableSource<User>> { this.save(it) })
    }

    /**
     * Same pipeline as signInAnonymously, only the Firebase sign-in call differs, so a failed
     * credential check surfaces as onError before any database read.
     */
    override fun signInWithEmailAndPassword(email: String, password: String): Observable<User> {
        return Observable.create<FirebaseUser> { subscriber ->
            FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
                    .addOnSuccessListener { result ->
                        subscriber.onNext(result.user)
                        subscriber.onComplete()
                    }
                    .addOnFailureListener { error -> subscriber.onError(error) }
        }.flatMap { firebaseUser ->
            Observable.zip(get(firebaseUser.uid),
                    Observable.just(firebaseUser),
                    BiFunction<User, FirebaseUser, Pair<User?, FirebaseUser>> { user, fbUser -> Pair(user, fbUser) })
        }.flatMap<User> { pair ->
            if (pair.first != null && pair.first!!.key.isNotEmpty())
                Observable.just(pair.first!!.copy(providers = extractProviderIdList(pair.second)))
            else
                Observable.just(mapFirebaseUserToUser(pair.second))
        }.flatMap(Function<User, ObservableSource<User>> { this.save(it) })
    }

    override fun linkWithFacebook(token: String): Observable<User> {
       // currentUser is read when linkWithFacebook is called, not at subscription. With no session
       // it signs in with Facebook; if Facebook is already among the providers it emits the user
       // unchanged with no network call; otherwise it links the credential to the current Firebase
       // user.
       return Observable.just(currentUser).flatMap {
           when {
               it == User.nullObject -> signInWithFacebook(token);
               it.providers.contains(UserManager.FACEBOOK_PROVIDER_ID) -> Observable.just(it)
               else -> linkCurrentUserToFacebook(token)
           }
       }
    }

    override fun save(user: User): Observable<User> {
        // setValue replaces the whole "users/<key>" node with this user, so fields absent from the
        // object are not kept.
        return Observable.create<User> { subscriber ->
            FirebaseDatabase.getInstance().reference.child("users").child(user.key)
                    .setValue(user)
                    .addOnSuccessListener {
                        subscriber.onNext(user)
                        subscriber.onComplete()
                    }
                    .addOnFailureListener { error -> subscriber.onError(error) }
        }.map<User> {
            // Runs only after the write succeeds, so the cache and currentUserSubject never hold a
            // user whose save failed.
            appSettings.currentUser = it
            currentUserSubject.onNext(it)
            it
        }
    }

    override fun get(uid: String): Observable<User> {

        // Single read that emits once and completes. A missing node emits a default User(); a node
        // whose value is not a Map, or a null snapshot, completes without emitting.
        return Observable.create { subscriber ->
            FirebaseDatabase.getInstance().reference.child("users").child(uid)
                    .addListenerForSingleValueEvent(object : ValueEventListener {

                        // Always ends in an error, with a plain RuntimeException when Firebase
                        // supplies no DatabaseError.
                        override fun onCancelled(error: DatabaseError?) {
                            if (error != null) {
                                subscriber.onError(error.toException())
                            } else {
                                subscriber.onError(RuntimeException())
                            }
                        }

                        override fun onDataChange(dataSnapshot: DataSnapshot?) {
                            // If the subscriber has gone, nothing is emitted and onComplete is
                            // skipped too.
                            if (subscriber.isDisposed) return

                            dataSnapshot?.run {
                                if (exists()) {
                                    (value as? Map<String, Any>)?.let {
                                        // The key is forced to the requested uid, whatever the map
                                        // itself holds.
                                        subscriber.onNext(User(it).copy(key = uid))
                                    }
                                } else {
                                    subscriber.onNext(User())
                                }

                            }
                            subscriber.onComplete()
                        }
                    })
        }
    }

    override fun setAvatar(user: User, image: ByteArray): Observable<User> {
        // Re-reads the stored record, so the saved user keeps the database's fields plus the new
        // photo, not the fields of the passed user object.
        return get(user.key)
                .flatMap { existing ->
                    Observable.create<User> { subscriber ->
                        val avatarRef = FirebaseStorage.getInstance().reference.child("avatars").child(existing.key)
                        // continueWithTask fetches the download URL only once the upload has
                        // finished; a failure in either step reaches onError.
                        avatarRef.putBytes(image)
                                .continueWithTask { avatarRef.downloadUrl }
                                .addOnSuccessListener { uri ->
                                    subscriber.onNext(existing.copy(photo = uri.toString()))
                                    subscriber.onComplete()
                                }
                                .addOnFailureListener { error -> subscriber.onError(error) }
                    }
                }
                .flatMap(Function<User, ObservableSource<User>> { this.save(it) })
    }

    override fun setUnreadNotification(to: Boolean): Observable<Boolean> {
        val user = getUser()
        // With no user this reports false and does not error; unreadNotification below errors
        // in the same case.
        return if (user == User.nullObject) {
            Observable.just(false)
        } else Observable.create<Boolean> { subscriber ->
            FirebaseDatabase.getInstance().reference.child("users").child(user.key).child("unreadNotification")
                    .setValue(to)
                    .addOnSuccessListener {
                        subscriber.onNext(to)
                        subscriber.onComplete()
                    }
                    .addOnFailureListener { error -> subscriber.onError(error) }
        }
    }


    override val unreadNotification: Observable<Boolean> get() {
        // Resolved when the property is read, not when the returned Observable is subscribed.
        val user = getUser()
        return if (user == User.nullObject) {
            Observable.error(RuntimeException("No user"))
        } else Observable.create<Boolean> { subscriber ->
            FirebaseDatabase.getInstance().reference.child("users").child(user.key).child("unreadNotification")
                    .addListenerForSingleValueEvent(object : ValueEventListener {

                        override fun onCancelled(error: DatabaseError?) {
                            subscriber.onError(error?.toException() ?: RuntimeException())
                        }

                        override fun onDataChange(dataSnapshot: DataSnapshot?) {
                            // A missing value or a non-Boolean value reads as false.
                            subscriber.onNext(dataSnapshot?.value as? Boolean ?: false)
                            subscriber.onComplete()
                        }
                    })
        }
    }

    override fun update(lat: Double, lng: Double): Observable<Boolean> {
        val user = getUser()
        // With no session this reports false without touching the database.
        if (user == User.nullObject) return Observable.just(false)
        return Observable.create<Boolean> { subscriber ->
            FirebaseDatabase.getInstance().reference.child("users").child(user.key)
                    .updateChildren(mapOf<String, Any>("location" to mapOf("lat" to lat, "lng" to lng, "updatedAt" to ServerValue.TIMESTAMP)))
                    .addOnSuccessListener {
                        subscriber.onNext(true)
                        subscriber.onComplete()
                    }
                    .addOnFailureListener { error -> subscriber.onError(error) }
        }
    }

    override fun signOut() {
        // The cache is cleared before signing out so that any getUser() call triggered by the auth
        // change cannot return the old cached user.
        appSettings.currentUser = User.nullObject
        FirebaseAuth.getInstance().signOut()
        // With the Firebase session gone, getUser() returns User.nullObject; the auth-state
        // listener may emit it a second time.
        currentUserSubject.onNext(getUser())
    }

    /**
     * Example: cached key "a1" with Firebase uid "a1" gives the cached user with fresh providers;
     * uid "b2" gives User("b2", name = "") and ignores the cache; with no Firebase user it returns
     * nullObject whatever is cached.
     */
    private fun getUser(): User {
        val firebaseUser = FirebaseAuth.getInstance().currentUser

        if (firebaseUser != null) {
            val cachedUser = appSettings.currentUser

            return when (cachedUser.key) {
                firebaseUser.uid -> cachedUser.copy(providers = extractProviderIdList(firebaseUser))
                else -> User(firebaseUser.uid, name ="")
            }
        }

        return User.nullObject
    }

    /**
     * Does not read any stored record first, so save overwrites the node with a user built only
     * from the Firebase and Facebook profiles.
     */
    private fun signInWithFacebook(token: String): Observable<User> {
        return Observable.create<FirebaseUser> { subscriber ->
            FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential(token))
                    .addOnSuccessListener { result ->
                        subscriber.onNext(result.user)
                        subscriber.onComplete()
                    }
                    .addOnFailureListener { error -> subscriber.onError(error) }
        }.map {
            val user = mapFirebaseUserToUser(it)
            // When a Facebook provider entry exists, its name and photo override those taken from
            // the Firebase user.
            it.providerData.find { it.providerId == UserManager.FACEBOOK_PROVIDER_ID }?.run {
                bindProviderDataToUser(this, user)
            } ?: user
        }.flatMap { save(it) }
    }

    /**
     * The session check runs at subscription time, so a sign-out between call and subscribe ends
     * in the "No user" error.
     */
    private fun linkCurrentUserToFacebook(token: String): Observable<User> {
        return Observable.create<FirebaseUser> { subscriber ->
            val firebaseUser = FirebaseAuth.getInstance().currentUser
            if (firebaseUser == null) {
                subscriber.onError(RuntimeException("No user"))
                return@create
            }
            firebaseUser.linkWithCredential(FacebookAuthProvider.getCredential(token))
                    .addOnSuccessListener { result ->
                        subscriber.onNext(result.user)
                        subscriber.onComplete()
                    }
                    .addOnFailureListener { error -> subscriber.onError(error) }
        }.map {
            val user = mapFirebaseUserToUser(it)
            it.providerData.find { it.providerId == UserManager.FACEBOOK_PROVIDER_ID }?.run {
                bindProviderDataToUser(this, user)
            } ?: user
        }.flatMap { save(it) }
    }

    private fun bindProviderDataToUser(providerData: UserInfo, user: User): User {
        // A null name or photo becomes "", which still overwrites any existing value in the copy.
        val name = providerData.displayName ?: ""
        val avatar = providerData.photoUrl?.toString() ?: ""
        return user.copy(name = name, photo = avatar)
    }

    private fun mapFirebaseUserToUser(firebaseUser: FirebaseUser): User {
        // fcmId is read at mapping time, so a token that is not yet available is stored as "".
        return User(firebaseUser.uid, extractProviderIdList(firebaseUser), firebaseUser.displayName ?: "",
                photo = firebaseUser.photoUrl?.toString() ?: "", fcmId = fcmId ?: "")
    }

    /**
     * Keeps Firebase's providerData order and any duplicates; linkWithFacebook checks this list
     * for the Facebook provider id.
     */
    private fun extractProviderIdList(firebaseUser: FirebaseUser): List<String> {
        val providers = mutableListOf<String>()

        for (userInfo in firebaseUser.providerData) {
            providers.add(userInfo.providerId)
        }

        return providers
    }
}
