package com.tormelin.ereader.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.model.SearchBook
import com.tormelin.ereader.repository.SearchRepository
import com.tormelin.ereader.ui.adapter.SearchResultAdapter
import com.tormelin.ereader.ui.adapter.SearchHotAdapter
import com.tormelin.ereader.ui.StoreTestSupport.screen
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
        screen(SEARCH_ACTIVITY)
        StoreTestSupport.connect()
        SearchRepository().clearSearchHistory()
    }

    private fun open(): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = screen(SEARCH_ACTIVITY) as Class<Activity>
        val intent = Intent(RuntimeEnvironment.getApplication(), cls).putExtra("source", "BookStore")
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun Activity.submit(keyword: String) {
        findViewById<EditText>(R.id.searchEditView).setText(keyword)
        findViewById<View>(R.id.searchBtn).performClick()
    }

    @Test
    fun keywordListsBooksWhoseTitleOrAuthorMatches() {
        val activity = open()
        val hot = activity.findViewById<RecyclerView>(R.id.hotRecyclerView).adapter as SearchHotAdapter
        waitFor("hot list shown") { hot.data.isNotEmpty() }
        assertEquals("The Glass Dragon", hot.data[0].bookName)

        activity.submit("quill")

        val results = activity.findViewById<RecyclerView>(R.id.resultRecyclerView)
        waitFor("results shown") { results.visibility == View.VISIBLE }
        val books = (results.adapter as SearchResultAdapter).data.mapNotNull { (it.data as? SearchBook)?.name }
        assertEquals(listOf("The Glass Dragon", "Harbor Lights"), books)
        assertEquals(listOf("quill"), SearchRepository().loadSearchHistory())
    }

    @Test
    fun emptyKeywordFindsNothingAndIsNotRemembered() {
        val activity = open()

        activity.submit("")

        waitFor("empty result shown") { activity.findViewById<View>(R.id.emptyView).visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.resultRecyclerView).visibility)
        assertEquals(emptyList<String>(), SearchRepository().loadSearchHistory())
    }

    private companion object {
        const val SEARCH_ACTIVITY = "com.tormelin.ereader.ui.activity.SearchActivity"
    }
}
