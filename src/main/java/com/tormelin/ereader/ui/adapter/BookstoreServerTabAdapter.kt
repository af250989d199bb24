/*
 * Shows bookstore sections in a RecyclerView, where each section's type picks one of four row
 * layouts and a matching setup routine: an autoplaying, looping banner, a two-row horizontal grid
 * led by one full-height book, a three-column grid, or a vertical list. Every nested view sends
 * book clicks, banner page changes, "more" taps and exposure through the one listener given to
 * setListener. The lambdas read that field when an event fires, so a listener set after binding
 * still gets events. Exposure helpers are kept per nested RecyclerView in exposureHelpers and are
 * released when the adapter detaches.
 */
package com.tormelin.ereader.ui.adapter

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.core.widget.recyclerviewadapter.BaseRVMultiViewTypeAdapter
import com.tormelin.ereader.core.widget.recyclerviewadapter.BaseRVViewHolder
import com.tormelin.ereader.model.BookstoreServerTabSection
import com.tormelin.ereader.model.BookstoreServerTabSectionBook
import com.tormelin.ereader.util.RecyclerViewExposureSimpleHelper
import com.tormelin.ereader3.R
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.bannerview.indicator.DrawableIndicator

@Suppress("UNCHECKED_CAST")
class BookstoreServerTabAdapter(val lifecycleOwner: LifecycleOwner) :
    BaseRVMultiViewTypeAdapter<BookstoreServerTabSection>(ArrayList(), false) {
    /**
     * In every call of onBookClickInSection, position is an index into books, which is always the
     * section's full bookList, even where the clicked view shows only part of it.
     */
    interface BookstoreItemListener {
        fun onBannerPageSelected(position: Int, book: BookstoreServerTabSectionBook)
        fun onBookClickInSection(
            position: Int,
            book: BookstoreServerTabSectionBook,
            books: ArrayList<BookstoreServerTabSectionBook>
        )

        fun onMoreClick(moreLink: String, trackPosition: String)
        /**
         * Only type 2 sections report exposure; ids holds the cdTrackPosition of each visible
         * book, in the order the helper reports their positions.
         */
        fun onExposure(trackPosition: String, ids: ArrayList<String>)
    }

    /**
     * Keyed by nested RecyclerView; put in setupType2Data replaces and releases the earlier helper
     * for the same view, so each view keeps at most one.
     */
    val exposureHelpers = HashMap<RecyclerView, RecyclerViewExposureSimpleHelper>()

    /**
     * If the indicator or banner view is missing, setup stops early and the banner is left
     * unconfigured; interval 5000 is in milliseconds.
     */
    fun setupType1Data(holder: BaseRVViewHolder, section: BookstoreServerTabSection) {
        val indicator = holder.getView<DrawableIndicator>(R.id.indicatorView) ?: return
        indicator.setIndicatorGap(5.dp)
        indicator.setIndicatorDrawable(
            R.drawable.bookstore_server_tab_item_type_1_indicator_normal,
            R.drawable.bookstore_server_tab_item_type_1_indicator_selected
        )
        val adapter = BookstoreServerTabType1Adapter()
        // The BannerViewPager's type argument matches BookstoreServerTabType1Adapter's items, the
        // books from section.bookList.
        val bannerViewPager = holder.getView<BannerViewPager<BookstoreServerTabSectionBook>>(R.id.bannerView) ?: return
        bannerViewPager.setAdapter(adapter)
        bannerViewPager.setLifecycleRegistry(lifecycleOwner.lifecycle)
        bannerViewPager.registerOnPageChangeCallback(object: ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // A page change, by a swipe or by autoplay, is reported through onBannerPageSelected;
                // positions outside bookList are ignored.
                val book = section.bookList.getOrNull(position) ?: return
                listener?.onBannerPageSelected(position, book)
            }
        })
        bannerViewPager.setAutoPlay(true)
        bannerViewPager.setCanLoop(true)
        bannerViewPager.setInterval(5000)
        bannerViewPager.disallowParentInterceptDownEvent(true)
        // The clicked position is looked up in bookList, and the whole list is passed on, so the
        // receiver gets the index and its list together.
        bannerViewPager.setOnPageClickListener { _, position ->
            val book = section.bookList.getOrNull(position) ?: return@setOnPageClickListener
            listener?.onBookClickInSection(position, book, section.bookList)
        }
        bannerViewPager.setIndicatorView(indicator)
        // create is called only after the adapter, lifecycle, callbacks, loop settings and
        // indicator are set.
        bannerViewPager.create(section.bookList)
        // keep focus away from the banner's pages
        bannerViewPager.descendantFocusability =
            ViewGroup.FOCUS_BLOCK_DESCENDANTS
    }

    /**
     * The first book becomes a header and the rest fill a horizontal grid two rows high. With 5
     * books, book 0 fills column 0 by itself, books 1–2 fill column 1 and books 3–4 fill column 2.
     */
    fun setupType2Data(holder: BaseRVViewHolder, section: BookstoreServerTabSection) {
        // headerView
        // title
        holder.setText(R.id.titleView, section.title)
        // more
        // moreBtn
        if (section.moreText.isNullOrBlank() || section.moreLink.isNullOrBlank()) {
            holder.setVisibility(R.id.moreBtn, View.INVISIBLE)
        } else {
            holder.setVisibility(R.id.moreBtn, View.VISIBLE)
            holder.setText(R.id.moreBtn, section.moreText)
            holder.setOnClickListener(R.id.moreBtn) {
                listener?.onMoreClick(section.moreLink, section.cdTrackPosition)
            }
        }

        val headerAdapter = BookstoreServerTabType2HeaderAdapter()
        headerAdapter.setOnItemClickListener { _, _, position ->
            val item = headerAdapter.getItem(position) ?: return@setOnItemClickListener
            listener?.onBookClickInSection(position, item, section.bookList)
        }
        // Holds at most one book, bookList[0]; it stays empty when bookList is empty.
        val headerDataArray = ArrayList<BookstoreServerTabSectionBook>().apply {
            section.bookList.getOrNull(0)?.let {
                add(it)
            }
        }
        headerAdapter.setNewData(headerDataArray)

        val listAdapter = BookstoreServerTabType2Adapter()
        listAdapter.setOnItemClickListener { _, _, position ->
            val item = listAdapter.getItem(position) ?: return@setOnItemClickListener
            // Adds the header's size so the index points back into bookList. The list item at
            // position 2 is bookList[3] when a header is present.
            listener?.onBookClickInSection(position + headerDataArray.size, item, section.bookList)
        }
        // Everything after the first book; subList is a view backed by bookList, not a copy.
        val firstTwoGroup = if (section.bookList.size > 1) {
            section.bookList.subList(1, section.bookList.size)
        } else {
            ArrayList()
        }
        listAdapter.setNewData(firstTwoGroup)

        // In a HORIZONTAL grid the span count of 2 means two rows. Positions here count across the
        // ConcatAdapter, so position 0 is the header book spanning both rows.
        val layoutManager = androidx.recyclerview.widget.GridLayoutManager(mContext, 2, RecyclerView.HORIZONTAL, false).apply {
            spanSizeLookup = object : androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    if (position == 0) return 2
                    else return 1
                }
            }
        }
        val bookListRecyclerView = holder.getView<RecyclerView>(R.id.bookListRecyclerView) ?: return
        val concatAdapter = ConcatAdapter(headerAdapter, listAdapter)
        bookListRecyclerView.adapter = concatAdapter
        bookListRecyclerView.layoutManager = layoutManager

        // Reported positions are ConcatAdapter positions. They match bookList indexes because the
        // header holds exactly bookList[0], and getOrNull drops any position past the list.
        val exposureSimpleHelper = RecyclerViewExposureSimpleHelper(
            bookListRecyclerView,
            10,
            object : RecyclerViewExposureSimpleHelper.VisibleItemsListener {
                override fun onVisibleItemsChanged(positions: ArrayList<Int>) {
                    // Any exception while mapping positions to ids is swallowed, so that exposure
                    // change is simply not reported.
                    try {
                        val positionList = positions.mapNotNull { section.bookList.getOrNull(it) }
                            .map { it.cdTrackPosition }
                            .toMutableList() as ArrayList<String>
                        listener?.onExposure(section.cdTrackPosition, positionList)
                    } catch (e: Exception) {
                    }
                }
            },
            lifecycleOwner,
            false
        )
        // Each bind releases the helper previously made for this view and adds a new one;
        // onDetachedFromRecyclerView releases all of them.
        exposureHelpers.put(bookListRecyclerView, exposureSimpleHelper)?.release()
    }

    /**
     * Same title and "more" rules as type 2, but every book goes into a vertical three-column
     * grid. The adapter position is the bookList index, and no exposure is tracked.
     */
    fun setupType3Data(holder: BaseRVViewHolder, section: BookstoreServerTabSection) {
        // headerView
        // title
        holder.setText(R.id.titleView, section.title)
        // more
        // moreBtn
        if (section.moreText.isNullOrBlank() || section.moreLink.isNullOrBlank()) {
            holder.setVisibility(R.id.moreBtn, View.INVISIBLE)
        } else {
            holder.setVisibility(R.id.moreBtn, View.VISIBLE)
            holder.setText(R.id.moreBtn, section.moreText)
            holder.setOnClickListener(R.id.moreBtn) {
                listener?.onMoreClick(section.moreLink, section.cdTrackPosition)
            }
        }

        // bookList
        val bookListAdapter = BookstoreServerTabType3Adapter()
        bookListAdapter.setOnItemClickListener { _, _, position ->
            val item = bookListAdapter.getItem(position) ?: return@setOnItemClickListener
            listener?.onBookClickInSection(position, item, section.bookList)
        }
        val bookListRecyclerView = holder.getView<RecyclerView>(R.id.bookListRecyclerView) ?: return
        bookListRecyclerView.adapter = bookListAdapter
        bookListRecyclerView.layoutManager =
            androidx.recyclerview.widget.GridLayoutManager(bookListRecyclerView.context, 3)
        bookListAdapter.setNewData(section.bookList)
    }

    /**
     * Title only, with no "more" button; all books are shown in a vertical list, and positions are
     * bookList indexes.
     */
    fun setupType4Data(holder: BaseRVViewHolder, section: BookstoreServerTabSection) {
        // headerView
        // title
        holder.setText(R.id.titleView, section.title)

        // bookList
        val bookListAdapter = BookstoreServerTabType4Adapter()
        bookListAdapter.setOnItemClickListener { _, _, position ->
            val item = bookListAdapter.getItem(position) ?: return@setOnItemClickListener
            listener?.onBookClickInSection(position, item, section.bookList)
        }
        val bookListRecyclerView = holder.getView<RecyclerView>(R.id.bookListRecyclerView) ?: return
        bookListRecyclerView.adapter = bookListAdapter
        bookListRecyclerView.layoutManager =
            LinearLayoutManager(
                bookListRecyclerView.context,
                RecyclerView.VERTICAL,
                false
            )
        bookListAdapter.setNewData(section.bookList)
    }

    /**
     * While null, every click, page change and exposure event is dropped.
     */
    private var listener: BookstoreItemListener? = null
    fun setListener(listener: BookstoreItemListener?) {
        this.listener = listener
    }

    /**
     * Types 1–4 map to their own layouts. Any other type gets the empty layout, and convert binds
     * nothing into it.
     */
    override fun getItemLayoutId(viewType: Int): Int {
        when (viewType) {
            1 -> {
                return R.layout.bookstore_server_tab_item_type_1
            }
            2 -> {
                return R.layout.bookstore_server_tab_item_type_2
            }
            3 -> {
                return R.layout.bookstore_server_tab_item_type_3
            }
            4 -> {
                return R.layout.bookstore_server_tab_item_type_4
            }
            else -> {
            }
        }
        return R.layout.recyclerview_list_item_type_empty
    }

    override fun convert(
        holder: BaseRVViewHolder,
        item: BookstoreServerTabSection?,
        position: Int,
        viewType: Int
    ) {
        // Null items are skipped, leaving the row's views as the layout defines them.
        item ?: return
        // type
        try {
            // An exception in any setup routine is swallowed, so that row stays only partly bound
            // instead of crashing the list.
            when (viewType) {
                1 -> {
                    setupType1Data(holder, item)
                }
                2 -> {
                    setupType2Data(holder, item)
                }
                3 -> {
                    setupType3Data(holder, item)
                }
                4 -> {
                    setupType4Data(holder, item)
                }
                else -> { /*Nothing*/
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The section's own type field drives both getItemLayoutId and the branch in convert.
     */
    override fun getViewType(position: Int, item: BookstoreServerTabSection): Int {
        return item.type
    }

    /**
     * Helpers are released when this adapter leaves its outer RecyclerView. Because forEach sits
     * inside the try, an exception from one release stops the remaining releases.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)

        try {
            exposureHelpers.values.forEach {
                it.release()
            }
        } catch (e: Exception) {
        }
    }
}
