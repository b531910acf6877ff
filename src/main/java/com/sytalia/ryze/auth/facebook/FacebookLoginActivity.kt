/*
 * Signs a user in with Facebook and reports the outcome to its caller as RESULT_OK or
 * RESULT_CANCELED. Tapping the login view starts the SDK login, and its result returns through
 * onActivityResult into the CallbackManager, which calls the registered FacebookCallback. On
 * success the token goes to UserManager, which signs out and links the account. Every failure path
 * finishes the activity as canceled.
 */
package com.sytalia.ryze.auth.facebook

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView
import com.sytalia.ryze.R
import com.sytalia.ryze.RyzeApplication
import com.sytalia.ryze.common.app.BaseActivity
import com.sytalia.ryze.model.UserManager
import com.sytalia.ryze.tracker.Tracker
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import timber.log.Timber
import javax.inject.Inject

class FacebookLoginActivity : BaseActivity() {

  /**
   * Created in onCreate; it must exist before onActivityResult forwards results to it.
   */
  private lateinit var callbackManager: CallbackManager
  @Inject lateinit var userManager: UserManager
  @Inject lateinit var tracker: Tracker;

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    RyzeApplication.appComponent.inject(this)
    callbackManager = CallbackManager.Factory.create()
    LoginManager.getInstance().registerCallback(callbackManager,
        object : FacebookCallback<LoginResult> {
          override fun onSuccess(loginResult: LoginResult?) {
            // A null LoginResult counts as failure, the same as cancel or error.
            loginResult?.let { handleFacebookAccessToken(it.accessToken) }
                ?: finishWithFailedResult()
          }

          override fun onCancel() {
            Timber.d("Login facebook canceled")
            finishWithFailedResult()
          }

          override fun onError(exception: FacebookException?) {
            Timber.e(exception, "Login facebook failed")
            finishWithFailedResult()
          }
        })

    findViewById<TextView>(R.id.terms).setOnClickListener { goToTermsPage() }

    findViewById<RelativeLayout>(R.id.facebookLogin).setOnClickListener {
      loginWithFacebook()
    }

    tracker.logFacebookLoginPage()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, result: Intent?) {
    super.onActivityResult(requestCode, resultCode, result)
    // Without this forwarding the SDK never delivers the login outcome, and none of the callback
    // methods registered in onCreate would run.
    callbackManager.onActivityResult(requestCode, resultCode, result)
  }

  // Signs out the current user, then links the account with the Facebook token
  private fun handleFacebookAccessToken(token: AccessToken) = userManager.apply {
    // apply returns userManager itself, so linkWithFacebook is then called on the same object
    // after signOut.
    signOut()
  }.linkWithFacebook(token.token)
      .doOnSubscribe { showWaitingDialog(this, getString(R.string.logging_in)) }
      .doOnError { hideWaitingDialog() }
      .doOnComplete { hideWaitingDialog() }
      .subscribe(
          { Timber.d("Link with facebook success %s", it) },
          {
            // By now doOnError has already hidden the waiting dialog, so only the canceled result
            // remains to set.
            Timber.e(it, "Link with facebook failed")
            finishWithFailedResult()
          },
          { finishWithSuccessfulResult() })

  private fun finishWithFailedResult() {
    setResult(RESULT_CANCELED)
    finish()
  }

  private fun finishWithSuccessfulResult() {
    // Reached only when the link completes, so the agreement is logged only for successful logins.
    tracker.logAgreeFacebookLogin()
    setResult(RESULT_OK)
    finish()
  }

  private fun goToTermsPage() = startActivity(Intent(Intent.ACTION_VIEW).apply {
    data = Uri.parse("http://vr.app.example/terms")
  })

  private fun loginWithFacebook() {
    // Asks for the email and public_profile read permissions; the outcome comes back later through
    // onActivityResult.
    LoginManager.getInstance().logInWithReadPermissions(this, listOf(
        "email",
        "public_profile"))
  }

  override fun getLayout() = R.layout.activity_facebook_login

  companion object {
    /**
     * Request code that callers can use when they start this activity for a result; nothing in
     * this class reads it.
     */
    const val REQUEST_FACEBOOK_LOGIN: Int = 39321
  }

}
