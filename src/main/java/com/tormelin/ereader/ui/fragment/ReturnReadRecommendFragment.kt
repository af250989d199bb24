/*
 * Shows, as a bottom sheet over the reader, a carousel of recommended books that scrolls sideways,
 * for the book and chapter given to newInstance. Setup reads the arguments, wires the three
 * buttons and the list, then requests the recommendation page. A failed, hidden or invalid page
 * closes the sheet and finishes the host activity. Otherwise the name and description labels
 * follow the card that is fully visible when scrolling stops. Tapping a card, or the read button,
 * dismisses the sheet and runs the book's read action through NdActionUtil.
 */
package com.tormelin.ereader.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.widget.BottomDialogFragment
import com.tormelin.ereader.model.ReturnReadRecommendBook
import com.tormelin.ereader.readerengine.page.ReadPageSettings
import com.tormelin.ereader.repository.BookRepository
import com.tormelin.ereader.ui.adapter.ReturnReadRecommendAdapter
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader3.R
import kotlinx.coroutines.launch

/**
 * Shown when leaving a book that is on the shelf: books the server recommends for this book and
 * chapter. Reading one opens it; leaving closes the reader; continuing keeps it open. Without a
 * recommendation the reader closes at once.
 */
class ReturnReadRecommendFragment : BottomDialogFragment(), View.OnClickListener {
    /**
     * Empty when the argument is missing; the request is still sent with it.
     */
    private var bookId = ""
    private var chapterId = ""
    private val adapter = ReturnReadRecommendAdapter()
    /**
     * Set in doOnViewCreated; currentBook and the start scroll read it later.
     */
    private var layoutManager: LinearLayoutManager? = null
    private var bookNameView: TextView? = null
    private var bookDescView: TextView? = null

    override fun getLayoutResId(): Int = R.layout.fragment_return_read_recommend

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        bookId = arguments?.getString(KEY_BOOK_ID) ?: ""
        chapterId = arguments?.getString(KEY_CHAPTER_ID) ?: ""
        bookNameView = view.findViewById(R.id.bookNameView)
        bookDescView = view.findViewById(R.id.bookDescView)
        view.findViewById<View>(R.id.continueReadBtn).setOnClickListener(this)
        view.findViewById<View>(R.id.exitBtn).setOnClickListener(this)
        view.findViewById<View>(R.id.readBtn).setOnClickListener(this)
        // Night mode recolours only the background and the two labels.
        if (ReadPageSettings.getInstance().isNightMode) {
            view.setBackgroundColor(Color.parseColor("#2b2b2b"))
            bookNameView?.setTextColor(Color.parseColor("#cccccc"))
            bookDescView?.setTextColor(Color.parseColor("#999999"))
        }

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        // Snaps one card into place per swipe, so after each fling one card is fully visible for
        // currentBook.
        PagerSnapHelper().attachToRecyclerView(recyclerView)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Updates the labels only when scrolling stops, not on every frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) showBook(currentBook())
            }
        })
        adapter.onItemClickListener = object : ReturnReadRecommendAdapter.OnItemClickListener {
            override fun onItemClick(adapter: ReturnReadRecommendAdapter, view: View, position: Int) {
                openBook(adapter.getBook(position))
            }
        }

        launch {
            val result = BookRepository().getReturnReadRecommendPage(bookId, chapterId)
            val page = (result as? RequestResult.Success)?.value
            // Any of these cases ends reading at once through leaveReader, with nothing shown.
            if (page == null || !page.isShow || !page.isValid()) {
                leaveReader()
                return@launch
            }
            adapter.books = page.bookList
            // Subtracts getRealPosition of the loop base from the base itself. If the base were
            // 1000 and getRealPosition(1000) returned 1, the list would start at 999, and that
            // book fills the labels.
            val start = adapter.getLoopBaseIndex() - adapter.getRealPosition(adapter.getLoopBaseIndex())
            layoutManager?.scrollToPosition(start)
            showBook(adapter.getBook(start))
        }
    }

    private fun currentBook(): ReturnReadRecommendBook? {
        // Gives NO_POSITION when no card is fully on screen, for example mid-swipe, and then null.
        val position = layoutManager?.findFirstCompletelyVisibleItemPosition() ?: RecyclerView.NO_POSITION
        return if (position == RecyclerView.NO_POSITION) null else adapter.getBook(position)
    }

    private fun showBook(book: ReturnReadRecommendBook?) {
        // A null book leaves the labels unchanged.
        book ?: return
        bookNameView?.text = book.bookName
        bookDescView?.text = book.bookDesc
    }

    private fun openBook(book: ReturnReadRecommendBook?) {
        book ?: return
        // Uses dismissAllowingStateLoss so that closing after the host's state is saved does not
        // throw.
        dismissAllowingStateLoss()
        NdActionUtil.handleAction(requireActivity(), book.readBookNdActionStr)
    }

    private fun leaveReader() {
        dismissAllowingStateLoss()
        // Closes the sheet and then the reader activity under it.
        activity?.finish()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.continueReadBtn -> dismissAllowingStateLoss()
            R.id.exitBtn -> leaveReader()
            // When no card is fully visible, the read button falls back to book 0.
            R.id.readBtn -> openBook(currentBook() ?: adapter.getBook(0))
        }
    }

    companion object {
        private const val KEY_BOOK_ID = "bookId"
        private const val KEY_CHAPTER_ID = "chapterId"

        /**
         * Puts both ids in the arguments so they survive the fragment being recreated.
         */
        fun newInstance(bookId: String, chapterId: String): ReturnReadRecommendFragment {
            return ReturnReadRecommendFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_BOOK_ID, bookId)
                    putString(KEY_CHAPTER_ID, chapterId)
                }
            }
        }
    }
}
