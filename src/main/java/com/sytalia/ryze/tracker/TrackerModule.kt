/*
 * Dagger module that supplies one app-wide Tracker. It wires the Tracker to Answers for every
 * build flavor except "tokyo", which starts no Fabric and gets the log-only destination instead.
 */
package com.sytalia.ryze.tracker

import com.sytalia.ryze.BuildConfig
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class TrackerModule {
    @Provides
    @Singleton
    fun provideTracker(): Tracker {
        val tracker = Tracker()
        val destination: Destination
        if (BuildConfig.FLAVOR != "tokyo") {
            destination = FabricDestination()
        } else {
            destination = DummyDestination()
        }
        tracker.destination = destination
        return tracker
    }
}
