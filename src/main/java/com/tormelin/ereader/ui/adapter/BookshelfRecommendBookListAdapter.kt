/*
 * Feeds a looping RecyclerView with recommended books: it reports Int.MAX_VALUE rows and maps each
 * row position onto the book list with modulo, so the same books repeat without end. setBooks
 * replaces the data, getLoopOffset gives a start position that lands on the first book, and each
 * holder loads its cover with Coil. Clicks pass the raw looping position to the listener, which
 * can turn it back into a book through getBook.
 */
package com.tormelin.ereader.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import coil.imageLoader
import coil.request.ImageRequest
import com.tormelin.ereader.model.BookshelfTopRecommendBook
import com.tormelin.ereader3.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class BookshelfRecommendBookListAdapter : RecyclerView.Adapter<BookshelfRecommendBookListAdapter.BookshelfRecommendBookListViewHolder>() {

    private var books: ArrayList<BookshelfTopRecommendBook> = arrayListOf()
    private var clickListener: OnItemClickListener? = null

    fun setBooks(books: ArrayList<BookshelfTopRecommendBook>?) {
        this.books = books ?: arrayListOf()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // This is constant and does not depend on the book count, so the list never ends. With no
        // books, every row is still created but left unbound.
        return Int.MAX_VALUE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookshelfRecommendBookListViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.bookshelf_recommend_book_list_item, parent, false)
        return BookshelfRecommendBookListViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BookshelfRecommendBookListViewHolder, position: Int) {
        getBook(position)?.let { holder.bind(it) }
    }

    fun setClickListener(clickListener: OnItemClickListener) {
        this.clickListener = clickListener
    }

    fun getBookCount(): Int {
        return books.size
    }

    // Position near the middle of the endless list that maps to the first book
    fun getLoopOffset(): Int {
        // Needs at least one book, because the count is the divisor. Example with 5 books:
        // Int.MAX_VALUE shr 1 is 1073741823, and its remainder by 5 is 3. The offset is therefore
        // 1073741820, which maps to index 0.
        return (Int.MAX_VALUE shr 1) - (Int.MAX_VALUE shr 1) % getBookCount()
    }

    fun getBook(position: Int): BookshelfTopRecommendBook? {
        return try {
            // Wraps any position onto the list. With no books the modulo divides by zero, and a
            // negative position gives a negative index; both throw, are caught, and return null.
            return books[position % getBookCount()]
        } catch (e: Exception) {
            null
        }
    }

    inner class BookshelfRecommendBookListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val container: View = itemView.findViewById(R.id.bookContainer)
        val coverView: ImageView = itemView.findViewById(R.id.bookCoverView)
        val maskView: View = itemView.findViewById(R.id.maskView)

        init {
            container.setOnClickListener { view ->
                clickListener?.onItemClick(this@BookshelfRecommendBookListAdapter, view, adapterPosition)
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        }

        fun bind(book: BookshelfTopRecommendBook) {

            // Lets code that holds only the item view fetch this holder with getTag on the same
            // id.
            itemView.setTag(R.id.view_tag_bookshelf_recommend_view_holder, this)

            val imageLoader = coverView.context.imageLoader
            val request = ImageRequest.Builder(coverView.context).also { builder ->
                builder.data(book.coverImgUrl)
                builder.target(coverView)
                builder.placeholder(R.drawable.default_book_cover_icon)
                builder.error(R.drawable.default_book_cover_icon)
                builder.fallback(R.drawable.default_book_cover_icon)
            }.build()
            imageLoader.enqueue(request)
        }

    }

    interface OnItemClickListener {
        fun onItemClick(adapter: BookshelfRecommendBookListAdapter, view: View, position: Int)
    }

}
