/*
 * Hosts the settings screen. It installs the toolbar as the action bar and shows the title in a
 * separate toolbarTitle text view, with the built-in title hidden. It also turns on the up arrow
 * and places a new SettingsFragment in the content container.
 */
package com.sytalia.ryze.settings

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.widget.TextView

import com.sytalia.ryze.R
import com.sytalia.ryze.common.app.BaseActivity

class SettingsActivity : BaseActivity() {

    override fun getLayout(): Int = R.layout.activity_settings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // The toolbar's title is copied into the custom text view because the next lines hide the
        // action bar's own title.
        findViewById<TextView>(R.id.toolbarTitle).text = findViewById<Toolbar>(R.id.toolbar).title
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        showSettings()
    }

    private fun showSettings() {
        supportFragmentManager.beginTransaction().run {
            replace(com.sytalia.ryze.tokyo.R.id.content, SettingsFragment.newInstance())
            commit()
        }
    }

    /**
     * Later title changes are mirrored into the custom text view so it stays in step with the
     * activity title.
     */
    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        findViewById<TextView>(R.id.toolbarTitle).text = title
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The up arrow simply finishes this activity, returning to whatever screen lies beneath
        // it.
        if (item?.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
