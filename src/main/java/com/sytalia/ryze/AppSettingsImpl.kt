/*
 * Stores each AppSettings property under its own key in PersistentSettings. Getters read the
 * stored value every time, falling back to a default, so no value is cached here. Setters write
 * the value and then push this object through changeObservable, so subscribers re-read whichever
 * properties they need.
 */
package com.sytalia.ryze

import com.sytalia.ryze.common.util.android.PersistentSettings
import com.sytalia.ryze.data.User
import com.crashlytics.android.Crashlytics

import io.reactivex.subjects.BehaviorSubject

class AppSettingsImpl(
        private val persistentSettings: PersistentSettings
) : AppSettings {
    /**
     * Created on first use with this instance as its default value, so a new subscriber receives
     * the settings object at once, before any change.
     */
    override val changeObservable: BehaviorSubject<AppSettings> by lazy {
        BehaviorSubject.createDefault(this)
    }

    override var currentUser: User
        set(value) {
            persistentSettings.setObject(CURRENT_USER, value)
            // Every build flavor except "dev" passes the saved user's key and name to Crashlytics.
            if ("dev" != BuildConfig.FLAVOR) {
                Crashlytics.setUserIdentifier(value.key)
                Crashlytics.setUserName(value.name)
            }

            changeObservable.onNext(this)
        }
        get() = persistentSettings.getObject(CURRENT_USER, User::class.java, null) as? User
                ?: User.nullObject

    override var locationPermissionRequestedAt: Long
        set(value) {
            persistentSettings.setLong(LOCATION_PERMISSION_REQUESTED_AT, value)
            changeObservable.onNext(this)
        }
        get() = persistentSettings.getLong(LOCATION_PERMISSION_REQUESTED_AT, 0L)

    override var locationUpdateWindowStart: Int
        set(value) {
            persistentSettings.setInt(LOCATION_UPDATE_WINDOW_START, value)
            changeObservable.onNext(this)
        }
        get() = persistentSettings.getInt(LOCATION_UPDATE_WINDOW_START, 3600)

    override var locationUpdateWindowEnd: Int
        set(value) {
            persistentSettings.setInt(LOCATION_UPDATE_WINDOW_END, value)
            changeObservable.onNext(this)
        }
        get() = persistentSettings.getInt(LOCATION_UPDATE_WINDOW_END, 7200)

    override var hasShownTutorial: Boolean
        set(value) {
            persistentSettings.setBoolean(HAS_SHOWN_TUTORIAL, value)
            changeObservable.onNext(this)
        }
        get() = persistentSettings.getBoolean(HAS_SHOWN_TUTORIAL, false)

    companion object {
        const val CURRENT_USER = "current_user"
        const val HAS_SHOWN_TUTORIAL = "has_shown_tutorial"
        const val LOCATION_PERMISSION_REQUESTED_AT = "location_permission_requested_at"
        const val LOCATION_UPDATE_WINDOW_END = "location_update_window_end"
        const val LOCATION_UPDATE_WINDOW_START = "location_update_window_start"
    }
}
