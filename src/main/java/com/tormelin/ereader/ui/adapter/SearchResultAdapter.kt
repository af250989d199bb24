/*
 * Binds a search results list with three row kinds: a book row, a section title row and a
 * horizontally scrolling row of recommended books. Each SearchResultAdapterItem's item type picks
 * a layout registered in init. convert then sends the holder to the matching bind method, which
 * reads item.data as a SearchBook or as a list of SearchRecommendBook. Book rows nest a
 * SearchResultListItemTagListAdapter for their tags. Recommend rows nest a
 * SearchResultRecommendListAdapter whose clicks are passed on to the listener given to
 * setListener. Images are loaded asynchronously with Coil straight into their ImageViews.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.model.SearchBook
import com.tormelin.ereader.model.SearchRecommendBook
import com.tormelin.ereader.model.SearchResultAdapterItem
import com.tormelin.ereader.widget.FlexboxLayoutManagerWithMaxLines
import com.tormelin.ereader3.R
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.JustifyContent

class SearchResultAdapter(list: java.util.ArrayList<SearchResultAdapterItem>? = null) : BaseMultiItemQuickAdapter<SearchResultAdapterItem, BaseViewHolder>(list) {

    /**
     * Called when a recommended book is clicked. position is the index inside that horizontal row,
     * not in this adapter, and list is the whole row's data, so for a row of 5 books a click on
     * the third gives position 2 along with all 5 books.
     */
    interface OnRecommendBookClickListener {
        fun onItemClick(position: Int, book: SearchRecommendBook, list: ArrayList<SearchRecommendBook>)
    }

    /**
     * Item types 1, 2 and 3 select the book, title and recommend layouts, and convert dispatches
     * on these same numbers, so the two must be changed together.
     */
    init {
        addItemType(1, R.layout.search_result_list_item)
        addItemType(2, R.layout.search_result_type_title_item)
        addItemType(3, R.layout.search_result_type_recommend_item)
    }

    /**
     * Null until setListener is called; while it is null, clicks on recommended books are dropped.
     */
    private var listener: OnRecommendBookClickListener? = null

    /**
     * Title rows read iconUrl and title from the item itself, not from item.data.
     */
    private fun convertTitleItem(holder: BaseViewHolder, item: SearchResultAdapterItem) {
        holder.getView<ImageView>(R.id.iconView).apply {
            val iconUrl = item.iconUrl

            Coil.imageLoader(this.context).enqueue(
                ImageRequest.Builder(this.context)
                    .data(iconUrl)
                    .target(this)
                    .build()
            )
        }
        holder.setText(R.id.titleView, item.title)
    }

    private fun convertRecommendItem(holder: BaseViewHolder, item: SearchResultAdapterItem) {
        try {
            // The cast only checks that data is an ArrayList, since element types are erased at
            // runtime; data that is not a list throws, and the catch below leaves the row unbound.
            val data = item.data as ArrayList<SearchRecommendBook>
            // A new nested adapter is made on every bind, and its click lambda captures this row's
            // data, so the callback reports the list of the row that was actually clicked.
            val adapter = SearchResultRecommendListAdapter().apply {
                setOnItemClickListener { adapter, view, position ->
                    onItemClick(adapter, view, position, data)
                }
            }

            holder.getView<RecyclerView>(R.id.bookListRecyclerView).apply {
                this.adapter = adapter
                // Books in this row scroll sideways; the layout manager is also replaced on every
                // bind.
                layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false)
            }
            adapter.setNewData(data)
        } catch (e: Exception) {
        }

    }
    /**
     * Runs as an extension on the nested adapter, so getItem reads the nested list at the clicked
     * position while listener resolves to this outer adapter's field; a position with no item
     * returns without a callback.
     */
    private fun SearchResultRecommendListAdapter.onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int, data: ArrayList<SearchRecommendBook>) {
        val book = getItem(position) ?: return
        listener?.onItemClick(position, book, data)
    }
    private fun convertBookItem(holder: BaseViewHolder, item: SearchResultAdapterItem) {
        // Rows whose data is not a SearchBook are left unbound.
        if (item.data is SearchBook) {
            holder.getView<ImageView>(R.id.bookCoverView).apply {
                val coverUrl = (item.data as SearchBook).coverUrl

                Coil.imageLoader(this.context).enqueue(
                    ImageRequest.Builder(this.context)
                        .data(coverUrl)
                        .target(this)
                        .apply {
                            // Coil shows this default cover while loading, when the load fails,
                            // and when coverUrl is null.
                            placeholder(R.drawable.default_book_cover_icon)
                            error(R.drawable.default_book_cover_icon)
                            fallback(R.drawable.default_book_cover_icon)
                        }
                        .build()
                )
            }
            holder.setText(R.id.bookNameView, (item.data as SearchBook).spannedBookName)
            holder.setText(R.id.bookAuthorView, (item.data as SearchBook).spannedAuthorName)
            holder.getView<ImageView>(R.id.authorIconView).apply {
                val authorIcon = (item.data as SearchBook).authorIcon

                Coil.imageLoader(this.context).enqueue(
                    ImageRequest.Builder(this.context)
                        .data(authorIcon)
                        .target(this)
                        .build()
                )
            }
            holder.setText(R.id.bookStatusView, (item.data as SearchBook).bookStatusTip)
            // The status view is only shown when there is a tip to show
            if ((item.data as SearchBook).bookStatusTip.isNullOrBlank()) {
                holder.setGone(R.id.bookStatusView, false)
            } else {
                holder.setGone(R.id.bookStatusView, true)
            }
            holder.setText(R.id.bookDescriptionView, (item.data as SearchBook).spannedIntroduce)
            holder.getView<RecyclerView>(R.id.tagListView).apply {
                // The tag adapter is also rebuilt on each bind and is filled before it is attached
                // below.
                val tagAdapter = SearchResultListItemTagListAdapter().apply {
                    setNewData((item.data as SearchBook).tagList)
                }

                // The decoration is added only once per RecyclerView. Holders are recycled and
                // rebound, and RecyclerView sums the offsets of all decorations, so adding it on
                // every bind would stack them: after three binds the second tag would get three 15
                // dp gaps.
                if (itemDecorationCount == 0) {
                    addItemDecoration(object : RecyclerView.ItemDecoration() {
                        override fun getItemOffsets(
                            outRect: Rect,
                            view: View,
                            parent: RecyclerView,
                            state: RecyclerView.State
                        ) {
                            super.getItemOffsets(
                                outRect,
                                view,
                                parent,
                                state
                            )

                            try {
                                // The first tag sits flush left, and each later tag gets a 15 dp
                                // left gap converted to pixels; top, right and bottom stay 0.
                                outRect.set(
                                    if (parent.getChildAdapterPosition(view) == 0) {
                                        DisplayUtil.dp2pxInt(CDApplication.CONTEXT, 0f)
                                    } else {
                                        DisplayUtil.dp2pxInt(CDApplication.CONTEXT, 15f)
                                    },
                                    0,
                                    0,
                                    0,
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }
                    })
                }

                adapter = tagAdapter
                // The flexbox manager lays the tags out in rows from the left, with maxLine set to
                // 1; it is built from the outer adapter's mContext.
                layoutManager = FlexboxLayoutManagerWithMaxLines(this@SearchResultAdapter.mContext).apply {
                    flexWrap = FlexWrap.WRAP
                    flexDirection = FlexDirection.ROW
                    alignItems = AlignItems.STRETCH
                    justifyContent = JustifyContent.FLEX_START
                    maxLine = 1
                }

                // A null or empty tag list hides the whole tag RecyclerView so that it takes no
                // space.
                if ((item.data as SearchBook).tagList.isNullOrEmpty()) {
                    this.visibility = View.GONE
                } else {
                    this.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Dispatches on the holder's view type using the numbers registered in init; any other type
     * leaves the holder untouched.
     */
    override fun convert(holder: BaseViewHolder, item: SearchResultAdapterItem) {

        when(holder.itemViewType) {
            1 -> {
                convertBookItem(holder, item)
            }
            2 -> {
                convertTitleItem(holder, item)
            }
            3 -> {
                convertRecommendItem(holder, item)
            }
            else -> {}
        }

    }

    /**
     * Passing null stops callbacks. The listener is read at click time, so it can be set after
     * rows are already bound.
     */
    fun setListener(listener: OnRecommendBookClickListener?) {
        this.listener = listener
    }
}
