/*
 * Settings contract: user, tutorial and location values, plus a BehaviorSubject that emits the
 * settings object to observers.
 */
package com.sytalia.ryze

import com.sytalia.ryze.data.User

import io.reactivex.subjects.BehaviorSubject

interface AppSettings {
    val changeObservable: BehaviorSubject<AppSettings>

    var currentUser: User
    var locationPermissionRequestedAt: Long
    var hasShownTutorial: Boolean
    var locationUpdateWindowStart: Int
    var locationUpdateWindowEnd: Int
}
