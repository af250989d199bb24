/*
 * Drives BookstoreFragment inside a plain AppCompatActivity against the test backend. Every wait
 * runs the main looper through StoreTestSupport.waitFor until the server's data shows. setUp waits
 * for the pager's five pages; page selects one and waits for its list to fill, and row scrolls and
 * waits for a row's holder. Taps record an intent that Robolectric keeps, and tests build the
 * started activity from that intent to check what it shows. Expected names and order are those the
 * backend serves.
 */
package com.tormelin.ereader.ui

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.tormelin.ereader.ui.activity.BookDetailActivity
import com.tormelin.ereader.ui.activity.BookListActivity
import com.tormelin.ereader.ui.fragment.BookstoreFragment
import com.tormelin.ereader.ui.StoreTestSupport.shown
import com.tormelin.ereader.ui.StoreTestSupport.tap
import com.tormelin.ereader.ui.StoreTestSupport.waitFor
import com.tormelin.ereader.widget.NoScrollableViewPager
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
        StoreTestSupport.connect()
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        bookstore = BookstoreFragment()
        // commitNow attaches the fragment and creates its view before the wait below looks for the
        // pager.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, bookstore).commitNow()
        // Five pages; positions 0, 1, 3 and 4 are used below.
        waitFor("tabs built") { pager().adapter?.count == 5 }
    }

    private fun pager() = activity.findViewById<NoScrollableViewPager>(R.id.viewPager)

    /** The list with listId on the page at position, once it shows rows. */
    private fun page(position: Int, listId: Int): RecyclerView {
        // Switching the page lets the pager create that page's fragment, whose list fills once its
        // data arrives.
        pager().currentItem = position
        waitFor("page $position filled") { (list(listId)?.childCount ?: 0) > 0 }
        return list(listId)!!
    }

    /**
     * Asks the adapter for the item at the current position and searches its view. It is null
     * until that view exists, so callers see zero rows instead of failing.
     */
    private fun list(id: Int): RecyclerView? =
        (pager().adapter?.instantiateItem(pager(), pager().currentItem) as Fragment?)?.view?.findViewById(id)

    private fun home() = page(0, R.id.bookstoreRecyclerView)

    private fun row(rows: RecyclerView, position: Int): View {
        // Holders exist only for rows that are laid out, so the row is scrolled to and its layout
        // awaited first.
        rows.scrollToPosition(position)
        waitFor("row $position laid out") { rows.findViewHolderForAdapterPosition(position) != null }
        return rows.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The books that the screen shows (as many as fit) are the first of the "Most read" rank, in its order. */
    private fun inOrder(names: List<String>) =
        names.size >= 2 && names == listOf("The Glass Dragon", "Harbor Lights", "The Silent Clockmaker", "Moonlit Orchard").take(names.size)

    /** The detail that the last tap started, once it shows the book's name. */
    private fun detailOf(name: String): BookDetailActivity {
        // Reading the intent removes it, so each tap's intent is checked exactly once.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(BookDetailActivity::class.java.name, started.component?.className)
        // Built from the recorded intent, so the detail receives the extras the tap put there.
        val detail = Robolectric.buildActivity(BookDetailActivity::class.java, started).setup().get()
        waitFor("$name's detail shown") { detail.findViewById<TextView>(R.id.bookNameView).text.toString() == name }
        return detail
    }

    @Test
    fun homeShowsTheServersSectionsAndTappedBooksOpenTheirDetail() {
        // Row 0 is the banner. Its ViewPager2 keeps its pages in an inner RecyclerView, and the
        // current page's book container is clicked.
        val rows = home()
        val banner = row(rows, 0)
        val name = banner.findViewById<TextView>(R.id.bookNameView).text.toString()
        assertEquals("The Glass Dragon", name)
        val pages = banner.findViewById<ViewPager2>(R.id.bookViewPager)
        (pages.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pages.currentItem)!!.itemView
            .findViewById<View>(R.id.bookContainer).performClick()
        detailOf(name)

        val recommended = row(rows, 1)
        assertEquals(listOf("Recommended"), shown(recommended, R.id.titleView))
        tap(recommended, "Harbor Lights")
        // The detail shows the section's books as its carousel, at the tapped one.
        val detail = detailOf("Harbor Lights")
        // Jumps to item 2 without animation, and the wait checks which book that shows.
        detail.findViewById<BannerViewPager<*>>(R.id.bannerView).setCurrentItem(2, false)
        waitFor("next book of the section shown") { detail.findViewById<TextView>(R.id.bookNameView).text.toString() == "The Glass Dragon" }
    }

    @Test
    fun moreOpensTheBookListOfItsId() {
        // Row 1 is the "Recommended" section, whose id is passed as the "id" extra.
        row(home(), 1).findViewById<View>(R.id.moreBtn).performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals("1", started.getStringExtra("id"))
        val bookList = Robolectric.buildActivity(BookListActivity::class.java, started).setup().get()
        val books = bookList.findViewById<RecyclerView>(R.id.bookListRecyclerView)
        waitFor("rank's books listed") { inOrder(shown(books, R.id.bookNameView)) }
    }

    @Test
    fun changeBatchShowsAnotherBatchEachTimeAndATagOpensItsBook() {
        val rows = home()
        // Finds row 2 again on each call, since a refresh can rebind it.
        val tags = { shown(row(rows, 2), R.id.tagView) }
        val batches = mutableListOf(tags())
        repeat(2) {
            row(rows, 2).findViewById<View>(R.id.refreshBtn).performClick()
            // another batch: books the home page does not show, none of those shown before, as many as the section held
            waitFor("section swapped") { tags().let { t -> t.size == 2 && batches.none { b -> b.any(t::contains) } } }
            batches.add(tags())
        }
        // Tapping a tag from the last batch shows that swapped tags are live.
        val book = batches.last().first()
        tap(row(rows, 2), book)
        detailOf(book)
    }

    @Test
    fun serverTabShowsItsCategorysSectionsAndATappedBookOpens() {
        // Page 1 is a server-provided category tab.
        val rows = page(1, R.id.bookstoreRecyclerView)
        val popular = row(rows, 1)
        assertEquals(listOf("Popular in Fantasy"), shown(popular, R.id.titleView))
        waitFor("books shown") { shown(popular, R.id.bookNameView).containsAll(listOf("The Glass Dragon", "Moonlit Orchard")) }
        // With no id, shown returns every visible text in the list.
        assertTrue("The Silent Clockmaker" !in shown(rows))
        assertTrue(shown(row(rows, 0), R.id.bookNameView).isNotEmpty())
        tap(popular, "Moonlit Orchard")
        detailOf("Moonlit Orchard")
    }

    @Test
    fun rankingShowsTheSelectedRanksBooks() {
        // Page 3 is the ranking, which shows its first rank first.
        val books = page(3, R.id.rankBookRecyclerView)
        waitFor("first rank shown") { inOrder(shown(books, R.id.bookNameView)) }

        // Tapping the tab's text clicks the nearest ancestor that has a click listener.
        tap(activity.findViewById(R.id.rankTabLayout), "New arrivals")

        waitFor("second rank shown") { shown(books, R.id.bookNameView).take(2) == listOf("Harbor Lights", "Moonlit Orchard") }
    }

    @Test
    fun categoryOpensItsBookList() {
        // Page 4 is the category grid.
        val grid = page(4, R.id.categoryRecyclerView)
        waitFor("categories shown") { shown(grid, R.id.categoryNameView) == listOf("Fantasy", "Mystery") }
        tap(grid, "Mystery")

        val started = shadowOf(activity).nextStartedActivity
        assertEquals("com.tormelin.ereader.ui.activity.BookListActivity", started.component?.className)
        @Suppress("UNCHECKED_CAST")
        val bookList = Robolectric.buildActivity(Class.forName(started.component!!.className) as Class<AppCompatActivity>, started).setup().get()
        assertEquals("Mystery", bookList.findViewById<TextView>(R.id.titleView).text.toString())
        val books = bookList.findViewById<RecyclerView>(R.id.bookListRecyclerView)
        waitFor("book list shown") { shown(books, R.id.bookNameView).containsAll(listOf("The Silent Clockmaker", "Harbor Lights")) }
        assertTrue("The Glass Dragon" !in shown(books, R.id.bookNameView))
    }
}
