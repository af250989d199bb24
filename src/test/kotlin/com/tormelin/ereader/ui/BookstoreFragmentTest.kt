package com.tormelin.ereader.ui

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.core.widget.recyclerviewadapter.BaseRVViewHolder
import com.tormelin.ereader.model.BookDetailBannerItem
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.ui.activity.BookListActivity
import com.tormelin.ereader.ui.StoreTestSupport.screen
import com.tormelin.ereader.ui.StoreTestSupport.waitFor
import com.tormelin.ereader.ui.adapter.BookListAdapter
import com.tormelin.ereader.ui.adapter.BookstoreCategoryAdapter
import com.tormelin.ereader.ui.adapter.BookstoreIndexAdapter
import com.tormelin.ereader.ui.adapter.BookstoreRankAdapter
import com.tormelin.ereader.ui.adapter.BookstoreServerTabAdapter
import com.tormelin.ereader.widget.NoScrollableViewPager
import com.tormelin.ereader.widget.verticaltablayout.VerticalTabLayout
import com.tormelin.ereader3.R
import com.zhpan.bannerview.BannerViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BookstoreFragmentTest {
    private lateinit var activity: AppCompatActivity
    private lateinit var bookstore: Fragment

    @Before
    fun setUp() {
        val bookstoreClass = screen("com.tormelin.ereader.ui.fragment.BookstoreFragment")
        StoreTestSupport.connect()
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        bookstore = bookstoreClass.getDeclaredConstructor().newInstance() as Fragment
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, bookstore).commitNow()
        waitFor("tabs built") { pager().adapter?.count == 5 }
    }

    private fun pager() = activity.findViewById<NoScrollableViewPager>(R.id.viewPager)

    /** The list with listId on the page at position, once filled says it shows something. */
    private fun <T : RecyclerView.Adapter<*>> page(position: Int, listId: Int, filled: (T) -> Boolean): T {
        pager().currentItem = position
        var adapter: T? = null
        waitFor("page $position filled") {
            @Suppress("UNCHECKED_CAST")
            adapter = list(listId)?.adapter as T?
            adapter?.let(filled) == true
        }
        return adapter!!
    }

    private fun list(id: Int): RecyclerView? =
        (pager().adapter?.instantiateItem(pager(), pager().currentItem) as Fragment?)?.view?.findViewById(id)

    private fun indexAdapter() = page<BookstoreIndexAdapter>(0, R.id.bookstoreRecyclerView) { it.itemCount > 0 }

    @Test
    fun homeShowsTheServersSectionsAndATappedBookOpensWithItsSection() {
        val index = indexAdapter()
        assertEquals(listOf("Featured", "Recommended", "Guess you like"), index.getAllData().map { it.title })
        val rows = list(R.id.bookstoreRecyclerView)!!
        val recommended = (rows.findViewHolderForAdapterPosition(1) as BaseRVViewHolder).getView(R.id.bookListRecyclerView) as RecyclerView
        waitFor("section books laid out") { recommended.childCount > 0 }
        recommended.getChildAt(1).performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(BookDetailActivity::class.java.name, started.component?.className)
        assertEquals(1, started.getIntExtra("bookListSelectedPosition", -1))
        // The detail shows the section's books as its carousel, at the tapped one.
        val detail = Robolectric.buildActivity(BookDetailActivity::class.java, started).setup().get()
        assertEquals(listOf("1002", "2002", "1001"), detail.findViewById<BannerViewPager<BookDetailBannerItem>>(R.id.bannerView).data.map { it.bookId })
        waitFor("tapped book shown") { detail.findViewById<TextView>(R.id.bookNameView).text.toString() == "Harbor Lights" }
    }

    @Test
    fun moreOpensTheBookListOfItsId() {
        indexAdapter()
        val rows = list(R.id.bookstoreRecyclerView)!!
        (rows.findViewHolderForAdapterPosition(1) as BaseRVViewHolder).getView<View>(R.id.moreBtn)!!.performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals("1", started.getStringExtra("id"))
        val bookList = Robolectric.buildActivity(BookListActivity::class.java, started).setup().get()
        val books = bookList.findViewById<RecyclerView>(R.id.bookListRecyclerView).adapter as BookListAdapter
        waitFor("rank's books listed") { books.data.isNotEmpty() }
        assertEquals(listOf("The Glass Dragon", "Harbor Lights", "The Silent Clockmaker", "Moonlit Orchard"), books.data.map { it.name })
    }

    @Test
    fun changeBatchSwapsTheSectionsBooks() {
        val index = indexAdapter()
        val rows = list(R.id.bookstoreRecyclerView)!!
        rows.scrollToPosition(2)
        waitFor("tags section laid out") { rows.findViewHolderForAdapterPosition(2) != null }
        val before = index.getData(2)!!.bookList.map { it.bookId }
        (rows.findViewHolderForAdapterPosition(2) as BaseRVViewHolder).getView<View>(R.id.refreshBtn)!!.performClick()

        // another batch: books the home page does not show yet, as many as the section held
        waitFor("section swapped") { index.getData(2)!!.bookList.map { it.bookId }.let { it.size == before.size && it.none(before::contains) } }
    }

    @Test
    fun serverTabShowsItsCategorysSections() {
        val tab = page<BookstoreServerTabAdapter>(1, R.id.bookstoreRecyclerView) { it.itemCount > 0 }
        assertEquals(listOf("Fantasy", "Popular in Fantasy"), tab.getAllData().map { it.title })
        val books = tab.getData(0)!!.bookList.map { it.bookName }
        assertTrue(books.containsAll(listOf("The Glass Dragon", "Moonlit Orchard")) && "The Silent Clockmaker" !in books)
    }

    @Test
    fun rankingShowsTheSelectedRanksBooks() {
        val rank = page<BookstoreRankAdapter>(3, R.id.rankBookRecyclerView) { it.data.isNotEmpty() }
        assertEquals(listOf("The Glass Dragon", "Harbor Lights", "The Silent Clockmaker", "Moonlit Orchard"), rank.data.map { it.name })

        activity.findViewById<VerticalTabLayout>(R.id.rankTabLayout).getTabAt(1)!!.performClick()

        waitFor("second rank shown") { rank.data.firstOrNull()?.name == "Harbor Lights" && rank.data[1].name == "Moonlit Orchard" }
    }

    @Test
    fun categoryOpensItsBookList() {
        val categories = page<BookstoreCategoryAdapter>(4, R.id.categoryRecyclerView) { it.data.isNotEmpty() }
        assertEquals(listOf("Fantasy", "Mystery"), categories.data.map { it.name })
        val grid = list(R.id.categoryRecyclerView)!!
        waitFor("categories laid out") { grid.childCount == 2 }
        grid.getChildAt(1).performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals("com.tormelin.ereader.ui.activity.BookListActivity", started.component?.className)
        @Suppress("UNCHECKED_CAST")
        val bookList = Robolectric.buildActivity(Class.forName(started.component!!.className) as Class<AppCompatActivity>, started).setup().get()
        assertEquals("Mystery", bookList.findViewById<TextView>(R.id.titleView).text.toString())
        val books = bookList.findViewById<RecyclerView>(R.id.bookListRecyclerView).adapter as BookListAdapter
        waitFor("book list filled") { books.data.isNotEmpty() }
        assertTrue(books.data.map { it.name }.containsAll(listOf("The Silent Clockmaker", "Harbor Lights")))
        assertTrue(books.data.none { it.name == "The Glass Dragon" })
    }
}
