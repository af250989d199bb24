/*
 * Feeds a RecyclerView with book covers that seem to repeat without end. It reports about a
 * billion rows and maps each row back onto the books list by taking the row modulo the list size.
 * Callers can start at getLoopBaseIndex, near the middle, so that scrolling works in both
 * directions. Cover taps reach OnItemClickListener with the raw row, which getRealPosition or
 * getBook turn into a book. Each bind loads the cover with Coil and switches the placeholder and
 * dimming for night mode.
 */
package com.tormelin.ereader.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest

import com.tormelin.ereader.model.ReturnReadRecommendBook
import com.tormelin.ereader.readerengine.page.ReadPageSettings
import com.tormelin.ereader3.R

class ReturnReadRecommendAdapter : RecyclerView.Adapter<ReturnReadRecommendAdapter.ReturnReadRecommendAdapterViewHolder>() {

    var onItemClickListener: OnItemClickListener? = null

    /**
     * Each assignment redraws every row. The new list is kept by reference.
     */
    var books = ArrayList<ReturnReadRecommendBook>()
        set(value) {
            field = if (value != null) value else ArrayList<ReturnReadRecommendBook>()
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReturnReadRecommendAdapterViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.return_read_recommend_book_item, parent, false)
        return ReturnReadRecommendAdapterViewHolder(view, this)
    }

    override fun onBindViewHolder(holder: ReturnReadRecommendAdapterViewHolder, position: Int) {
        val realPosition = position
        val book = getBook(realPosition)
        if (book != null) {
            holder.bind(book, realPosition)
        }
    }

    /**
     * With an empty list the modulo divides by zero; the ArithmeticException is caught and 0 is
     * returned.
     */
    fun getRealPosition(position: Int): Int {
        return try {
            position % getBookCount()
        } catch (e: Exception) {
            0
        }
    }

    fun getBookCount() = books.size

    /**
     * On an empty list this returns null, and onBindViewHolder then leaves the row unbound.
     */
    fun getBook(position: Int): ReturnReadRecommendBook? {
        return try {
            books[position % getBookCount()]
        } catch (e: Exception) {
            null
        }
    }

    /**
     * With itemCount 1073741823 this gives 536870911. Which book sits there depends on the list
     * size: with three books 536870911 % 3 = 1, the second one.
     */
    fun getLoopBaseIndex(): Int {
        return (itemCount + 1) / 2 - 1
    }

    /**
     * The count is 1073741823 whatever the list holds, so an empty list still yields that many
     * cells, each left unbound.
     */
    override fun getItemCount(): Int {
        return Int.MAX_VALUE / 2
    }

    class ReturnReadRecommendAdapterViewHolder(view: View, val adapter: ReturnReadRecommendAdapter) : RecyclerView.ViewHolder(view) {
        val coverContainer: View = view.findViewById(R.id.bookCoverContainer)
        val coverView: ImageView = view.findViewById(R.id.bookCoverView)
        val readBookControl: ReadPageSettings by lazy {
            ReadPageSettings.getInstance()
        }

        init {
            // adapterPosition is the unwrapped row, so listeners must reduce it with
            // getRealPosition or getBook.
            coverView.setOnClickListener { it ->
                adapter.onItemClickListener?.onItemClick(adapter, it, adapterPosition)
            }
        }

        fun bind(book: ReturnReadRecommendBook, position: Int) {
            // Stores the holder on its root view, so code that has only the view can reach the
            // holder.
            itemView.setTag(R.id.view_tag_return_read_recommend_view_holder, this)
            var placeholder = R.drawable.default_book_cover_icon
            if (readBookControl.isNightMode) {
                placeholder = R.drawable.default_book_cover_night_icon
                coverView.alpha = 0.4f
            } else {
                coverView.alpha = 1f
            }
            val coverUrl = book.bookCoverUrl
            val loader: ImageLoader = Coil.imageLoader(coverView.context)
            val request = ImageRequest.Builder(coverView.context)
                .data(coverUrl)
                .target(coverView)
            // The same placeholder serves for loading and for failure. With crossfade off, the
            // cover appears without fading.
            request.placeholder(placeholder)
            request.error(placeholder)
            request.crossfade(false)
            loader.enqueue(request.build())
        }
    }

    interface OnItemClickListener {
        fun onItemClick(adapter: ReturnReadRecommendAdapter, view: View, position: Int)
    }
}
