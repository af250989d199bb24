/*
 * Opens SearchActivity against the test backend and submits keywords through its edit field and
 * button. It then checks the result lists and what SearchRepository remembers. setUp clears the
 * history, so history assertions see only the current test's submits.
 */
package com.tormelin.ereader.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.repository.SearchRepository
import com.tormelin.ereader.ui.activity.SearchActivity
import com.tormelin.ereader.ui.StoreTestSupport.shown
import com.tormelin.ereader.ui.StoreTestSupport.waitFor
import com.tormelin.ereader3.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {
    @Before
    fun setUp() {
        StoreTestSupport.connect()
        SearchRepository().clearSearchHistory()
    }

    private fun open(): Activity {
        // The intent carries the "source" extra with "BookStore".
        val intent = Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java).putExtra("source", "BookStore")
        return Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
    }

    /**
     * Sets the text first, so the click submits the keyword just written.
     */
    private fun Activity.submit(keyword: String) {
        findViewById<EditText>(R.id.searchEditView).setText(keyword)
        findViewById<View>(R.id.searchBtn).performClick()
    }

    @Test
    fun keywordListsBooksWhoseTitleOrAuthorMatchesThenTheRecommended() {
        val activity = open()
        val hot = activity.findViewById<RecyclerView>(R.id.hotRecyclerView)
        // Waits for the hot list before submitting, so the initial load has settled first.
        waitFor("hot list shown") { shown(hot, R.id.bookNameView).firstOrNull() == "The Glass Dragon" }

        activity.submit("quill")

        val results = activity.findViewById<RecyclerView>(R.id.resultRecyclerView)
        waitFor("results shown") { shown(results, R.id.bookNameView).take(2) == listOf("The Glass Dragon", "Harbor Lights") }
        // A non-empty keyword is stored as one history entry.
        assertEquals(listOf("quill"), SearchRepository().loadSearchHistory())
        // Rows further down are laid out only after scrolling; shown reads only views that are
        // visible.
        results.scrollToPosition(3)
        waitFor("recommended shown") { "Recommended" in shown(results) && "The Silent Clockmaker" in shown(results, R.id.bookNameView) }
    }

    @Test
    fun emptyKeywordFindsNothingAndIsNotRemembered() {
        val activity = open()

        activity.submit("")

        // An empty keyword shows emptyView and hides the result list.
        waitFor("empty result shown") { activity.findViewById<View>(R.id.emptyView).visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.resultRecyclerView).visibility)
        // An empty keyword is not added to the history.
        assertEquals(emptyList<String>(), SearchRepository().loadSearchHistory())
    }
}
