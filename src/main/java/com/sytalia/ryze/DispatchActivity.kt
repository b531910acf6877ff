/*
 * Launch screen that decides where the app starts: login, a chatroom's messages, or the tabs
 * screen. Before opening that destination it may show the location-permission screen and then the
 * tutorial, each launched for a result. onActivityResult picks the chain up again through
 * pendingIntent. The order is login, then permission, then tutorial, then the destination.
 * AppSettings records that permission was asked and that the tutorial was shown, so later launches
 * skip those screens.
 */
package com.sytalia.ryze

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.sytalia.ryze.auth.facebook.FacebookLoginActivity
import com.sytalia.ryze.chat.MessagesActivity
import com.sytalia.ryze.data.User
import com.sytalia.ryze.location.LocationPermissionActivity
import com.sytalia.ryze.location.LocationService
import com.sytalia.ryze.main.TabsActivity
import com.sytalia.ryze.model.UserManager
import com.sytalia.ryze.tracker.Tracker
import com.sytalia.ryze.tutorial.TutorialActivity
import com.sytalia.ryze.util.checkPermission

import javax.inject.Inject

class DispatchActivity : AppCompatActivity() {

    @Inject lateinit var appSettings: AppSettings
    @Inject lateinit var tracker: Tracker
    @Inject lateinit var userManager: UserManager

    /**
     * Holds the destination chosen by proceedToNextActivity until the permission and tutorial
     * screens are done; while it is null, the ?.run blocks do nothing.
     */
    private var pendingIntent: Intent? = null
    
    /**
     * Injection runs in init, before onCreate, so the lateinit fields are already set when
     * onCreate reads them.
     */
    init {
        RyzeApplication.appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dispatch)

        // If no user is stored, login opens. A user with a Facebook or email provider goes on to
        // routing. A user with any other provider is sent back to login.
        val user = userManager.currentUser
        when {
            user == User.nullObject -> launchFacebookLoginActivityForResult()
            user.providers.contains(UserManager.FACEBOOK_PROVIDER_ID) || user.providers.contains(UserManager.EMAIL_PROVIDER_ID) -> {
                when {
                    // TOKYO_SYTALIA is true, so this branch wins and the roomId extra below is not
                    // read.
                    Constants.TOKYO_SYTALIA -> proceedToNextActivity(getMessagesActivityIntent(Constants.TOKYO_CHATROOM_ID))

                    Constants.TTIH_SYTALIA -> proceedToNextActivity(getMessagesActivityIntent(Constants.TTIH_CHATROOM_ID))

                    else -> {
                        // A caller can open a specific chatroom through the "roomId" extra;
                        // without it, the tabs screen opens.
                        val chatroomId = intent.getStringExtra("roomId")

                        if (chatroomId != null) {
                            proceedToNextActivity(getMessagesActivityIntent(chatroomId))
                        } else {
                            proceedToNextActivity(getTabsActivityIntent())
                        }
                    }
                }
            }
            else -> {
                launchFacebookLoginActivityForResult()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Login
            FacebookLoginActivity.REQUEST_FACEBOOK_LOGIN -> {
                // Routing here matches onCreate but ignores roomId. A failed or cancelled login
                // relaunches login, so the chain cannot continue without signing in.
                if (resultCode == Activity.RESULT_OK) {
                    when {
                        Constants.TOKYO_SYTALIA -> proceedToNextActivity(getMessagesActivityIntent(Constants.TOKYO_CHATROOM_ID))

                        Constants.TTIH_SYTALIA -> proceedToNextActivity(getMessagesActivityIntent(Constants.TTIH_CHATROOM_ID))

                        else -> proceedToNextActivity(getTabsActivityIntent())
                    }
                } else {
                    launchFacebookLoginActivityForResult()
                }
            }
            // Location permission
            LocationPermissionActivity.REQUEST_LOCATION_PERMISSION -> {
                // When the result is OK, it is logged as agreement and location updates are
                // registered. The timestamp below is saved on either path, so
                // proceedToNextActivity will not ask again.
                if (resultCode == Activity.RESULT_OK) {
                    tracker.logAgreeLocationPermission("Always")
                    LocationService.register(applicationContext, appSettings)
                } else {
                    tracker.logRejectLocationPermission()
                }
                
                appSettings.locationPermissionRequestedAt = System.currentTimeMillis()

                if (appSettings.hasShownTutorial) {
                    pendingIntent?.run {
                        startActivity(this)
                        finish()
                    }
                } else {
                    launchTutorialActivityForResult()
                }
            }
            // Tutorial
            TutorialActivity.REQUEST_SHOW_TUTORIAL -> {
                // The tutorial is marked as shown whatever its resultCode, so it appears only
                // once.
                appSettings.hasShownTutorial = true
                pendingIntent?.run {
                    startActivity(this)
                    finish()
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun getMessagesActivityIntent(roomId: String): Intent {
        return Intent(this, MessagesActivity::class.java)
                .putExtra(MessagesActivity.EXTRA_CHATROOM_ID, roomId)
    }

    private fun getTabsActivityIntent(): Intent {
        return Intent(this, TabsActivity::class.java).apply {
            // With no animation, the switch from this launch screen to the tabs screen is instant.
            addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        }
    }

    private fun launchFacebookLoginActivityForResult() {
        val intent = Intent(this, FacebookLoginActivity::class.java)
        startActivityForResult(intent, FacebookLoginActivity.REQUEST_FACEBOOK_LOGIN)
    }

    private fun launchLocationPermissionActivityForResult() {
        val intent = Intent(this, LocationPermissionActivity::class.java)
        startActivityForResult(intent, LocationPermissionActivity.REQUEST_LOCATION_PERMISSION)
    }

    private fun launchTutorialActivityForResult() {
        val intent = Intent(this, TutorialActivity::class.java)
        startActivityForResult(intent, TutorialActivity.REQUEST_SHOW_TUTORIAL)
    }

    /**
     * The intent is stored first so the result handlers can start it later. Example: on a first
     * run with coarse location already granted, the permission screen is skipped and the tutorial
     * opens; its REQUEST_SHOW_TUTORIAL result then starts the stored intent.
     */
    private fun proceedToNextActivity(intent: Intent) {
        pendingIntent = intent

        if (!checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                && appSettings.locationPermissionRequestedAt <= 0) {

            launchLocationPermissionActivityForResult()
        } else if (!appSettings.hasShownTutorial) {
            launchTutorialActivityForResult()
        } else {
            pendingIntent?.run {
                startActivity(this)
                // Finishing removes this screen, so pressing back from the destination does not
                // return here.
                finish()
            }
        }
    }
}
