/*
 * Shows a two-page tutorial in a ViewPager with back and next/done buttons. A page-change listener
 * retargets the right button so it advances, or on the last page finishes with RESULT_OK. The same
 * listener hides the left button on the first page. All listeners are set up before the adapter is
 * attached to the pager.
 */
package com.sytalia.ryze.tutorial

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import com.sytalia.ryze.R
import com.sytalia.ryze.common.app.BaseActivity
import kotlinx.android.synthetic.main.activity_tutorial.*

class TutorialActivity : BaseActivity() {
    private lateinit var pagerAdapter: FragmentPagerAdapter

    override fun getLayout(): Int = R.layout.activity_tutorial

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        pagerAdapter = object : FragmentPagerAdapter(supportFragmentManager) {
            // Positions other than 0 and 1 throw, and getCount keeps the pager from requesting
            // them, so adding a page means changing both methods.
            override fun getItem(position: Int): Fragment = when (position) {
                0 -> TutorialFragment.newInstance(R.layout.fragment_tutorial_translation)
                1 -> TutorialFragment.newInstance(R.layout.fragment_tutorial_thread)
                else -> throw RuntimeException("Index out of bound")
            }

            override fun getCount(): Int {
                return 2
            }
        }

        val nextListener = View.OnClickListener {
            pager.currentItem = pager.currentItem + 1
        }

        val doneListener = View.OnClickListener {
            setResult(RESULT_OK)
            finish()
        }

        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // With a count of 2, position 1 is the last page, so there the right button reads
                // done and finishes the activity.
                if (position == pagerAdapter.count - 1) {
                    rightButton.setText(R.string.done)
                    rightButton.setOnClickListener(doneListener)
                } else {
                    rightButton.setText(R.string.next)
                    rightButton.setOnClickListener(nextListener)
                }

                if (position == 0) {
                    leftButton.visibility = View.INVISIBLE
                } else {
                    leftButton.visibility = View.VISIBLE
                }
            }
        })

        leftButton.setOnClickListener {
            pager.currentItem = pager.currentItem - 1
        }
        // Gives the right button its next behaviour before any page change has been reported.
        rightButton.setOnClickListener(nextListener)
        pager.adapter = pagerAdapter
    }

    // Request code constant for callers that start this activity for a result.
    companion object {
        const val REQUEST_SHOW_TUTORIAL = 13124
    }
}
