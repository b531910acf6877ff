/*
 * Shows a user's profile in the MVP pattern, where the activity is the view and ProfilePresenter
 * is the presenter. onCreate sets up the toolbar, then passes the user id extra to the presenter.
 * The presenter calls back into the loading, avatar, name, description and error methods. Profile
 * views become visible only when their setter is called.
 */
package com.sytalia.ryze.profile

import android.content.DialogInterface
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import com.sytalia.ryze.R
import com.sytalia.ryze.common.mvp.BaseActivity
import com.bumptech.glide.Glide

import jp.wasabeef.glide.transformations.CropCircleTransformation

import kotlinx.android.synthetic.main.activity_profile.*

class ProfileActivity : BaseActivity<ProfileView, ProfilePresenter>(), ProfileView {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSupportActionBar(toolbar)
        // Let Android does not show the title.
        toolbarTitle.text = toolbar.title
        // The toolbar's own title is hidden so only toolbarTitle shows text.
        supportActionBar?.setDisplayShowTitleEnabled(false)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // This goes through the overridden setTitle below, so toolbarTitle also gets the string.
        setTitle(R.string.profile)

        // A missing intent or extra yields null, and the presenter turns that into an error
        // dialog.
        val userId = intent?.getStringExtra(EXTRA_USER_ID)
        presenter.loadData(userId)
    }

    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        toolbarTitle.text = title
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                // The up arrow closes this screen instead of navigating to a parent.
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun createPresenter(): ProfilePresenter = ProfilePresenter(this)

    override fun getLayout(): Int = R.layout.activity_profile

    override fun setAvatar(url: String) {
        avatar.visibility = View.VISIBLE
        // The avatar is cropped to a circle, and avatar_lg is shown while loading or when the load
        // fails.
        Glide.with(this)
                .load(url)
                .bitmapTransform(CropCircleTransformation(this))
                .placeholder(R.drawable.avatar_lg)
                .error(R.drawable.avatar_lg)
                .into(avatar)
    }

    override fun setName(name: String) {
        textView.visibility = View.VISIBLE
        textView.text = name
    }

    override fun setDescription(description: String) {
        textView2.visibility = View.VISIBLE
        textView2.text = description
    }

    override fun showLoadingIndicator() {
        showWaitingDialog(this, "")
    }

    override fun hideLoadingIndicator() {
        hideWaitingDialog()
    }

    override fun showError(message: String) {
        // Any click on the error dialog finishes the activity, so a failed load always leaves the
        // screen.
        showErrorDialog(this, "", message, DialogInterface.OnClickListener { dialog, which ->  finish() })
    }

    companion object {
        const val EXTRA_USER_ID = "extra_user_id"
    }
}
