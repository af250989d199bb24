/*
 * Checks that RecyclerViewExposureHelper2 reports the adapter positions of rows inside the list's
 * visible area, but only after it is enabled, and that every check counts again. A real activity
 * hosts a 200 x 100 list of ten rows, each 40px high. The looper is idled so that layout runs
 * before the helper is built. After that, checkExposure is called directly, with no scrolling.
 */
package com.tormelin.component.customservice.util

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RecyclerViewExposureHelper2Test {

    @Test
    fun onlyRowsOnScreenAreReportedAndEachCheckCountsAgain() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    object : RecyclerView.ViewHolder(View(parent.context).apply {
                        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40)
                    }) {}
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
                override fun getItemCount() = 10
            }
        }
        activity.setContentView(FrameLayout(activity).apply { addView(list, ViewGroup.LayoutParams(200, 100)) })
        // Runs the pending layout pass. Without it the list has no laid-out children, so there are
        // no rows on screen to report.
        shadowOf(Looper.getMainLooper()).idle()

        val reported = ArrayList<ArrayList<Int>>()
        val helper = RecyclerViewExposureHelper2(list, { reported.add(it) })
        RecyclerViewExposureHelper2.checkExposure(helper)
        assertEquals("nothing is reported until enabled", 0, reported.size)

        helper.enabled = true
        RecyclerViewExposureHelper2.checkExposure(helper)
        RecyclerViewExposureHelper2.checkExposure(helper)
        // rows 0 and 1 are whole, row 2 is half shown; rows 3.. are below the 100px list
        assertEquals(listOf(listOf(0, 1, 2), listOf(0, 1, 2)), reported)
        // Row 2 was reported by both checks, so its count is 2. Counts add up per position across
        // calls and are not deduplicated.
        assertEquals(2, helper.exposureCounts[2])
    }
}
