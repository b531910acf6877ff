/*
 * Hosts the thread list screen. onCreate sets up a toolbar with a custom title view and an up
 * arrow. It then places a ThreadsFragment built with the EXTRA_USER_ID it was started with into the
 * content container, so that fragment's presenter loads that user's threads, or the current user's
 * without one.
 */
package com.sytalia.ryze.thread.threads

import android.os.Bundle

import com.sytalia.ryze.R
import com.sytalia.ryze.common.app.BaseActivity
import kotlinx.android.synthetic.main.activity_threads.*

class ThreadsActivity : BaseActivity() {
    companion object {
        const val EXTRA_USER_ID = "extra_user_id"
    }

    override fun getLayout(): Int = R.layout.activity_threads

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setUpToolBar()

        setUpThreadsFragment()
    }

    private fun setUpToolBar() {
        setSupportActionBar(toolbar)
        toolbarTitle.text = toolbar.title
        // The built-in title is hidden so that only toolbarTitle shows text.
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        toolbarTitle.text = getString(R.string.title_threads)
    }

    private fun setUpThreadsFragment() {
        val fragment = ThreadsFragment.newInstance(intent.getStringExtra(EXTRA_USER_ID))
        supportFragmentManager
                .beginTransaction()
                .replace(com.sytalia.ryze.tokyo.R.id.content, fragment)
                .commit()
    }

    override fun onSupportNavigateUp(): Boolean {
        // The up arrow acts like back, and returning true marks the navigation as handled.
        onBackPressed()
        return true
    }
}
