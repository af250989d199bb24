/*
 * Binds each section of the bookstore home list to a row layout chosen by the section's type, with
 * layouts for types 1 to 8 and an empty layout for any other type. convert dispatches on the view
 * type to one setupTypeNData method and swallows any exception it throws. Each of those methods
 * builds a fresh inner adapter for the row's nested list on every bind. Type 1 is a ViewPager2
 * carousel whose page callback is kept in pageCallbacks. Types 2 to 5 are horizontal lists whose
 * exposure helpers are kept in exposureHelpers until the adapter is detached. Clicks and exposures
 * go to the single clickListener, which is read when each event fires, so a listener set after
 * binding still receives them.
 */
package com.tormelin.ereader.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.math.MathUtils
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tormelin.ereader.core.kt.dp
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.core.widget.recyclerviewadapter.BaseRVMultiViewTypeAdapter
import com.tormelin.ereader.core.widget.recyclerviewadapter.BaseRVViewHolder
import com.tormelin.ereader.model.BookstoreIndexSection
import com.tormelin.ereader.model.BookstoreIndexSectionBook
import com.tormelin.ereader.util.RecyclerViewExposureSimpleHelper
import com.tormelin.ereader.widget.FlexboxLayoutManagerWithMaxLines
import com.tormelin.ereader3.R
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.JustifyContent
import kotlin.math.abs

/**
 * lifecycleOwner is only handed on to each exposure helper built for types 2 to 5, and may stay
 * null.
 */
class BookstoreIndexAdapter(
    val lifecycleOwner: LifecycleOwner? = null
) : BaseRVMultiViewTypeAdapter<BookstoreIndexSection>(ArrayList(), false) {

    /**
     * Callbacks for this list's events. onBookClick gets the book's index in its section's
     * bookList along with that list. onRefreshClick gets the row's adapter position and the
     * section type. onMoreClick gets a link and a track position. onExposure gets the section's
     * track position and the track positions of the books in view.
     */
    interface BookstoreIndexClickListener {
        fun onBookClick(position: Int, item: BookstoreIndexSectionBook, list: ArrayList<BookstoreIndexSectionBook>)
        fun onRefreshClick(position: Int, type: Int)
        fun onMoreClick(link: String, trackPosition: String?)
        fun onExposure(trackPosition: String, positionList: ArrayList<String>)
    }

    /**
     * Every handler checks for null at event time, so with no listener set, clicks and exposures
     * are dropped.
     */
    private var clickListener: BookstoreIndexClickListener? = null

    /**
     * Keyed by pager instance, so a recycled row rebinding the same pager finds and unregisters
     * its previous callback instead of stacking a new one.
     */
    private val pageCallbacks = HashMap<ViewPager2, ViewPager2.OnPageChangeCallback>()

    fun setClickListener(listener: BookstoreIndexClickListener?) {
        clickListener = listener
    }

    /**
     * The section's type number is the view type as it stands. getItemLayoutId maps 1 to 8 to
     * layouts, and convert binds nothing for any other value.
     */
    override fun getViewType(position: Int, item: BookstoreIndexSection): Int {
        return item.type
    }

    /**
     * Any type outside 1 to 8 falls to the empty layout, so unknown section types take a row
     * without failing.
     */
    override fun getItemLayoutId(viewType: Int): Int {
        return when (viewType) {
            1 -> R.layout.bookstore_index_item_type_1
            2 -> R.layout.bookstore_index_item_type_2
            3 -> R.layout.bookstore_index_item_type_3
            4 -> R.layout.bookstore_index_item_type_4
            5 -> R.layout.bookstore_index_item_type_5
            6 -> R.layout.bookstore_index_item_type_6
            7 -> R.layout.bookstore_index_item_type_7
            8 -> R.layout.bookstore_index_item_type_8
            else -> R.layout.recyclerview_list_item_type_empty
        }
    }

    /**
     * Builds a centred carousel: the selected book sits in the middle with its name and
     * introduction shown below, while shrunken neighbours peek from each side.
     */
    fun setupType1Data(holder: BaseRVViewHolder, item: BookstoreIndexSection) {
        val viewPager = holder.getView(R.id.bookViewPager) as ViewPager2
        val nameView = holder.getView(R.id.bookNameView) as TextView
        val descView = holder.getView(R.id.bookDescView) as TextView

        //初始化适配器
        val adapter = BookstoreIndexType1Adapter()
        // Tapping a side page only scrolls to it. For example, with current item 2, a tap on page
        // 4 gives offset 2 and a smooth scroll to 4. Only a tap on the centred page opens its
        // link.
        adapter.setClickListener(BookstoreIndexType1Adapter.OnItemClickListener { t, view, pos ->
            try {
                val offset = abs(pos - viewPager.currentItem)
                //如果点击的是非当前item,则当前Item滚动到点击的item
                if (offset > 0) {
                    viewPager?.setCurrentItem(pos, true)
                } else {
                    //点击当前item
                    val book = adapter.getItem(pos) ?: return@OnItemClickListener
                    // Books with a blank link do nothing when tapped.
                    if (!book.link.isNullOrBlank()) {
                        clickListener?.onMoreClick(book.link, book.cdTrackPosition)
                    }
                }
            } catch (e: Exception) {
            }
        })

        //左右展示
        val transformer = object : ViewPager2.PageTransformer {
            // offset0 is the page's position relative to the current one: 0 when centred, -1 or 1
            // for direct neighbours, larger beyond. Any exception leaves that page's transforms as
            // they were.
            override fun transformPage(view: View, offset0: Float) {
                try {
                    //通过view的tag获取viewholder
                    val viewHolder =
                        view.getTag(R.id.view_tag_bookstore_index_type1_view_holder) as BookstoreIndexType1Adapter.BookstoreIndexType1ViewHolder
                    // Uses the pager's width, but before the first layout that width is 0, so the
                    // screen width stands in.
                    val parent = view.parent as View
                    val viewPagerWidth: Int = if (parent.width > 0) {
                        parent.width
                    } else {
                        DisplayUtil.getScreenWidth(view.context.applicationContext)
                    }

                    // A vertical pivot at mid height makes the vertical shrink symmetric.
                    viewHolder.container.pivotY = viewHolder.container.height.toFloat() / 2
                    // Scale falls linearly with distance and stops at 0.86. An offset of 0 gives
                    // 1, 0.5 gives 0.93, and 1 or more gives 0.86.
                    val scale =
                        if (abs(offset0) > 1) 0.86f else 1 - abs(
                            offset0
                        ) * (1 - 0.86f)
                    // Caps the scale at 1, so no page is ever drawn larger than its layout.
                    val clampScale = scale.coerceAtMost(1.0f)
                    viewHolder.container.scaleY = clampScale
                    // The horizontal pivot slides with the offset: 0 gives the centre, and 0.5 or
                    // more clamps to the left edge. A page to the right therefore shrinks toward
                    // its left edge, the side facing the centred page, and a page at -0.5 or less
                    // shrinks toward its right edge.
                    val pivotX = (viewHolder.container.width.toFloat() * MathUtils.clamp(0.5f - offset0, 0.0f, 1.0f))
                    viewHolder.container.pivotX = pivotX
                    viewHolder.container.scaleX = clampScale
                    // The pager width W and the container width w reduce to travelPivot = offset0
                    // × (W − w) + (W − w) / 2. For example, W = 1000 and w = 600 give 200 at
                    // offset 0 and 600 at offset 1.
                    run {
                        //按偏移量计算的基础平移距离
                        val travelPivot =
                            offset0 * viewPagerWidth + viewPagerWidth / 2 - ((offset0 - 0.5f) * viewHolder.container.width + viewHolder.container.width)
                        // The sign of the offset, 1 or -1. A zero offset counts as 1 and so avoids
                        // dividing by zero. For example, -2.5 gives -1.
                        val distanceAndDirectionCoefficient = if (offset0 == 0f) 1 else (abs(offset0) / offset0).toInt()
                        // The width a page loses at the minimum scale. For example, 0.14 × 600 =
                        // 84 px.
                        val maxNotVisiblePx: Float = (1 - 0.86f) * viewHolder.container.width
                        //超出相邻位置的页面需要额外平移
                        val extra = if (abs(offset0) <= 1) 0f else (abs(offset0) - 1) * maxNotVisiblePx * distanceAndDirectionCoefficient
                        // Pages more than one step away also slide in by the lost width for each
                        // step past the first. For example, offset 2 with w = 600 adds 84 px, and
                        // offset -3 takes away 168 px.
                        val finalTransPx = (travelPivot + extra)
                        //再减去2dp间距
                        val transPx = -finalTransPx - 2.dp
                        // Only translation changes the position. The page's layout stays
                        // untouched, so touch areas still follow the pager's own paging.
                        view.translationX = transPx
                    }
                } catch (e: Exception) {
                }
            }
        }
        //绑定设置
        viewPager.adapter = adapter
        // The transformer finds each page's holder through a view tag. Any page without that tag
        // fails the cast and stays untransformed.
        viewPager.setPageTransformer(transformer)
        viewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL //支持水平左右滚动
        // Keeps up to three pages on each side attached, so neighbouring pages exist for the
        // transformer to lay out beside the centred one.
        viewPager.offscreenPageLimit = 3  //指定离屏页 Item 数量

        //滑动监听
        val callback = object : ViewPager2.OnPageChangeCallback() {
            // Reads currentItem rather than the position argument. It refreshes the text below the
            // pager and reports the current book and, when there is one, the next book, under the
            // section's track position.
            override fun onPageSelected(position: Int) {
                val book = adapter.getItem(viewPager.currentItem) ?: return
                nameView.text = book.bookName
                descView.text = book.introduction
                val exposureItemList = ArrayList<String>()
                exposureItemList.add(book.cdTrackPosition)
                // The next book is added only when getItem returns one, so on the last page only
                // the current book is reported.
                val nextBook = adapter.getItem(viewPager.currentItem + 1)
                if (nextBook != null) {
                    exposureItemList.add(nextBook.cdTrackPosition)
                }
                clickListener?.onExposure(item.cdTrackPosition, exposureItemList)
            }
        }
        // A new callback is registered on each bind of this holder, replacing the one from the
        // previous bind.
        pageCallbacks.put(viewPager, callback)?.let { viewPager.unregisterOnPageChangeCallback(it) }
        // Registered after the swap above, so each pager has exactly one callback from this
        // adapter at a time.
        viewPager.registerOnPageChangeCallback(callback)
        //阻止viewPager的子View获取焦点
        viewPager.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS

        // Books are set only after the adapter, transformer and callback are all attached.
        adapter.setItems(item.bookList)
    }

    /**
     * The latest exposure helper of each list is kept here until the adapter is detached from its
     * RecyclerView, where all are released together.
     */
    val exposureHelpers = HashMap<RecyclerView, RecyclerViewExposureSimpleHelper>()

    /**
     * A horizontal single-row list. Because the inner adapter holds item.bookList itself, a click
     * position p is already the book's index in that list.
     */
    fun setupType2Data(holder: BaseRVViewHolder, item: BookstoreIndexSection) {
        holder.setText(R.id.titleView, item.title)
        // The More button needs both its text and its link. INVISIBLE rather than GONE keeps the
        // header layout the same either way.
        if (item.moreText.isNullOrBlank() || item.moreLink.isNullOrBlank()) {
            holder.setVisibility(R.id.moreBtn, View.INVISIBLE)
        } else {
            holder.setVisibility(R.id.moreBtn, View.VISIBLE)
            holder.setText(R.id.moreBtn, item.moreText)
            holder.setOnClickListener(R.id.moreBtn) {
                clickListener?.onMoreClick(item.moreLink, item.cdTrackPosition)
            }
        }
        val adapter = BookstoreIndexType2Adapter()
        adapter.setOnItemClickListener { a: BaseQuickAdapter<*, *>, v: View, p: Int ->
            adapter.getItem(p)?.let {
                clickListener?.onBookClick(p, it, item.bookList)
            }
        }
        val recyclerView = holder.getView(R.id.bookListRecyclerView) as RecyclerView
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.HORIZONTAL, false)
        // The helper below maps visible positions through this same list, so the data has to be in
        // place first.
        adapter.setNewData(item.bookList)
        //曝光控件
        val helper = RecyclerViewExposureSimpleHelper(recyclerView, 10, object : RecyclerViewExposureSimpleHelper.VisibleItemsListener {
            // Visible adapter positions are mapped to books. Positions with no book are skipped,
            // and the report still fires even when the list ends up empty.
            override fun onVisibleItemsChanged(visibleItems: ArrayList<Int>) {
                val listener = clickListener
                if (listener != null) {
                    val exposureItemList = ArrayList<String>()
                    visibleItems.forEach { pos ->
                        adapter.getItem(pos)?.let { listItem ->
                            exposureItemList.add(listItem.cdTrackPosition)
                        }
                    }
                    listener.onExposure(item.cdTrackPosition, exposureItemList)
                }
            }
        }, lifecycleOwner, false)
        // Kept on each bind; a rebind of a type 2 to 5 row releases the helper it replaces.
        exposureHelpers.put(recyclerView, helper)?.release()
    }

    //首本书占两行,其余书两行横向排列
    fun setupType3Data(holder: BaseRVViewHolder, item: BookstoreIndexSection) {
        // Wraps its whole exposure callback in try/catch, as types 4 and 5 do too.
        holder.setText(R.id.titleView, item.title)
        if (item.moreText.isNullOrBlank() || item.moreLink.isNullOrBlank()) {
            holder.setVisibility(R.id.moreBtn, View.INVISIBLE)
        } else {
            holder.setVisibility(R.id.moreBtn, View.VISIBLE)
            holder.setText(R.id.moreBtn, item.moreText)
            holder.setOnClickListener(R.id.moreBtn) {
                clickListener?.onMoreClick(item.moreLink, item.cdTrackPosition)
            }
        }
        // The header adapter holds only the first book, and the grid adapter below holds the rest.
        val headerAdapter = BookstoreIndexType3HeaderAdapter()
        headerAdapter.setOnItemClickListener { a: BaseQuickAdapter<*, *>, v: View, p: Int ->
            headerAdapter.getItem(p)?.let {
                clickListener?.onBookClick(p, it, item.bookList)
            }
        }
        val headerDataList = ArrayList<BookstoreIndexSectionBook>()
        // An empty bookList leaves the header empty instead of failing.
        val newFirstItem = item.bookList.getOrNull(0)
        if (newFirstItem != null) {
            headerDataList.add(newFirstItem)
        }
        headerAdapter.setNewData(headerDataList)
        val adapter = BookstoreIndexType3Adapter()
        adapter.setOnItemClickListener { a: BaseQuickAdapter<*, *>, v: View, p: Int ->
            adapter.getItem(p)?.let {
                // Grid positions start after the header, so adding the header size turns them back
                // into bookList indexes. For example, with one header book, grid item 2 is
                // bookList[3].
                clickListener?.onBookClick(p + headerDataList.size, it, item.bookList)
            }
        }
        // A sublist view from index 1. Sections with zero or one book give the grid an empty list.
        adapter.setNewData(if (item.bookList.size > 1) item.bookList.subList(1, item.bookList.size) else ArrayList())
        // Two horizontal rows. Position 0, the header book, spans both rows, and every other book
        // takes one.
        val layoutManager = GridLayoutManager(mContext, 2, RecyclerView.HORIZONTAL, false)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                if (position == 0) return 2
                return 1
            }
        }
        val recyclerView = holder.getView(R.id.bookListRecyclerView) as RecyclerView
        // Header rows come first in the ConcatAdapter, so a combined position equals the book's
        // index in bookList. The exposure code below relies on that when it uses item.bookList
        // directly.
        recyclerView.adapter = ConcatAdapter(headerAdapter, adapter)
        recyclerView.layoutManager = layoutManager
        //曝光控件
        val helper = RecyclerViewExposureSimpleHelper(recyclerView, 10, object : RecyclerViewExposureSimpleHelper.VisibleItemsListener {
            override fun onVisibleItemsChanged(visibleItems: ArrayList<Int>) {
                val listener = clickListener
                if (listener != null) {
                    try {
                        val exposureItemList = ArrayList<String>()
                        // getOrNull skips positions past the end of bookList instead of throwing.
                        visibleItems.forEach { pos ->
                            item.bookList.getOrNull(pos)?.let { listItem ->
                                exposureItemList.add(listItem.cdTrackPosition)
                            }
                        }
                        listener.onExposure(item.cdTrackPosition, exposureItemList)
                    } catch (e: Exception) {
                    }
                }
            }
        }, lifecycleOwner, false)
        exposureHelpers.put(recyclerView, helper)?.release()
    }

    /**
     * A horizontal single-row list like type 2. Its positions index bookList directly because the
     * adapter holds that same list.
     */
    fun setupType4Data(holder: BaseRVViewHolder, item: BookstoreIndexSection) {
        holder.setText(R.id.titleView, item.title)
        if (item.moreText.isNullOrBlank() || item.moreLink.isNullOrBlank()) {
            holder.setVisibility(R.id.moreBtn, View.INVISIBLE)
        } else {
            holder.setVisibility(R.id.moreBtn, View.VISIBLE)
            holder.setText(R.id.moreBtn, item.moreText)
            holder.setOnClickListener(R.id.moreBtn) {
                clickListener?.onMoreClick(item.moreLink, item.cdTrackPosition)
            }
        }
        val adapter = BookstoreIndexType4Adapter()
        adapter.setOnItemClickListener { a: BaseQuickAdapter<*, *>, v: View, p: Int ->
            adapter.getItem(p)?.let {
                clickListener?.onBookClick(p, it, item.bookList)
            }
        }
        val recyclerView = holder.getView(R.id.bookListRecyclerView) as RecyclerView
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.HORIZONTAL, false)
        adapter.setNewData(item.bookList)
        //曝光控件
        val helper = RecyclerViewExposureSimpleHelper(recyclerView, 10, object : RecyclerViewExposureSimpleHelper.VisibleItemsListener {
            override fun onVisibleItemsChanged(visibleItems: ArrayList<Int>) {
                val listener = clickListener
                if (listener != null) {
                    try {
                        val exposureItemList = ArrayList<String>()
                        visibleItems.forEach { pos ->
                            item.bookList.getOrNull(pos)?.let { listItem ->
                                exposureItemList.add(listItem.cdTrackPosition)
                            }
                        }
                        listener.onExposure(item.cdTrackPosition, exposureItemList)
                    } catch (e: Exception) {
                    }
                }
            }
        }, lifecycleOwner, false)
        exposureHelpers.put(recyclerView, helper)?.release()
    }

    /**
     * The same flow as type 4, but laid out in a horizontal grid.
     */
    fun setupType5Data(holder: BaseRVViewHolder, item: BookstoreIndexSection) {
        holder.setText(R.id.titleView, item.title)
        if (item.moreText.isNullOrBlank() || item.moreLink.isNullOrBlank()) {
            holder.setVisibility(R.id.moreBtn, View.INVISIBLE)
        } else {
            holder.setVisibility(R.id.moreBtn, View.VISIBLE)
            holder.setText(R.id.moreBtn, item.moreText)
            holder.setOnClickListener(R.id.moreBtn) {
                clickListener?.onMoreClick(item.moreLink, item.cdTrackPosition)
            }
        }
        val adapter = BookstoreIndexType5Adapter()
        adapter.setOnItemClickListener { a: BaseQuickAdapter<*, *>, v: View, p: Int ->
            adapter.getItem(p)?.let {
                clickListener?.onBookClick(p, it, item.bookList)
            }
        }
        val recyclerView = holder.getView(R.id.bookListRecyclerView) as RecyclerView
        recyclerView.adapter = adapter
        // Three rows that scroll sideways. Books fill each column top to bottom before the next
        // column starts.
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 3, RecyclerView.HORIZONTAL, false)
        adapter.setNewData(item.bookList)
        //曝光控件
        val helper = RecyclerViewExposureSimpleHelper(recyclerView, 10, object : RecyclerViewExposureSimpleHelper.VisibleItemsListener {
            override fun onVisibleItemsChanged(visibleItems: ArrayList<Int>) {
                val listener = clickListener
                if (listener != null) {
                    try {
                        val exposureItemList = ArrayList<String>()
                        visibleItems.forEach { pos ->
                            item.bookList.getOrNull(pos)?.let { listItem ->
                                exposureItemList.add(listItem.cdTrackPosition)
                            }
                        }
                        listener.onExposure(item.cdTrackPosition, exposureItemList)
                    } catch (e: Exception) {
                    }
                }
            }
        }, lifecycleOwner, false)
        exposureHelpers.put(recyclerView, helper)?.release()
    }

    /**
     * A tag cloud with a refresh button. There is no More button and no exposure helper here.
     */
    fun setupType6Data(holder: BaseRVViewHolder, item: BookstoreIndexSection) {
        holder.setText(R.id.titleView, item.title)
        holder.setOnClickListener(R.id.refreshBtn) {
            // adapterPosition is read when the button is tapped, so it reflects where the row sits
            // at that moment, not where it was bound.
            clickListener?.onRefreshClick(holder.adapterPosition, item.type)
        }
        val adapter = BookstoreIndexType6Adapter()
        adapter.setOnItemClickListener { a: BaseQuickAdapter<*, *>, v: View, p: Int ->
            val listItem = adapter.getItem(p) ?: return@setOnItemClickListener
            if (!listItem.link.isNullOrBlank()) {
                // Passes the section's track position, not the tag's, and tags with blank links
                // are ignored.
                clickListener?.onMoreClick(listItem.link, item.cdTrackPosition)
            }
        }
        // A flexbox layout: tags wrap onto new lines and show at most two rows.
        val flexboxLayoutManager = FlexboxLayoutManagerWithMaxLines(mContext)
        //自动换行
        flexboxLayoutManager.flexWrap = FlexWrap.WRAP
        //主轴的方向
        flexboxLayoutManager.flexDirection = FlexDirection.ROW
        //所有flexItem在cross轴上的对齐方式
        flexboxLayoutManager.alignItems = AlignItems.STRETCH
        //所有flexItem在main轴上的对齐方式
        flexboxLayoutManager.justifyContent = JustifyContent.FLEX_START
        //最多展示2行
        flexboxLayoutManager.maxLine = 2

        val recyclerView = holder.getView(R.id.tagListView) as RecyclerView
        recyclerView.adapter = adapter
        recyclerView.layoutManager = flexboxLayoutManager
        adapter.setNewData(item.bookList)
    }

    /**
     * A vertical three-column grid with both a More button and a refresh button.
     */
    fun setupType7Data(holder: BaseRVViewHolder, item: BookstoreIndexSection) {
        holder.setText(R.id.titleView, item.title)
        if (item.moreText.isNullOrBlank() || item.moreLink.isNullOrBlank()) {
            holder.setVisibility(R.id.moreBtn, View.INVISIBLE)
        } else {
            holder.setVisibility(R.id.moreBtn, View.VISIBLE)
            holder.setText(R.id.moreBtn, item.moreText)
            holder.setOnClickListener(R.id.moreBtn) {
                clickListener?.onMoreClick(item.moreLink, item.cdTrackPosition)
            }
        }
        val adapter = BookstoreIndexType7Adapter()
        adapter.setOnItemClickListener { a: BaseQuickAdapter<*, *>, v: View, p: Int ->
            adapter.getItem(p)?.let {
                clickListener?.onBookClick(p, it, item.bookList)
            }
        }
        val recyclerView = holder.getView(R.id.bookListRecyclerView) as RecyclerView
        recyclerView.adapter = adapter
        // Vertical, so the grid grows downward with three books per row.
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 3, RecyclerView.VERTICAL, false)
        adapter.setNewData(item.bookList)
        // Bound on every bind, so a recycled row always reports the section it currently shows.
        holder.setOnClickListener(R.id.refreshBtn) {
            clickListener?.onRefreshClick(holder.adapterPosition, item.type)
        }
    }

    /**
     * A vertical list with only a title: no More button, no refresh button and no exposure
     * tracking.
     */
    fun setupType8Data(holder: BaseRVViewHolder, item: BookstoreIndexSection) {
        holder.setText(R.id.titleView, item.title)
        val adapter = BookstoreIndexType8Adapter()
        adapter.setOnItemClickListener { a: BaseQuickAdapter<*, *>, v: View, p: Int ->
            adapter.getItem(p)?.let {
                clickListener?.onBookClick(p, it, item.bookList)
            }
        }
        val recyclerView = holder.getView(R.id.bookListRecyclerView) as RecyclerView
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.VERTICAL, false)
        adapter.setNewData(item.bookList)
    }

    /**
     * A null item binds nothing. Each type's setup runs inside its own try/catch, so an exception
     * partway through leaves that row partly bound, and the remaining rows still bind.
     */
    override fun convert(holder: BaseRVViewHolder, item: BookstoreIndexSection?, position: Int, viewType: Int) {
        if (item == null) return
        when (viewType) {
            1 -> {
                try {
                    setupType1Data(holder, item)
                } catch (e: Exception) {
                }
            }

            2 -> {
                try {
                    setupType2Data(holder, item)
                } catch (e: Exception) {
                }
            }

            3 -> {
                try {
                    setupType3Data(holder, item)
                } catch (e: Exception) {
                }
            }

            4 -> {
                try {
                    setupType4Data(holder, item)
                } catch (e: Exception) {
                }
            }

            5 -> {
                try {
                    setupType5Data(holder, item)
                } catch (e: Exception) {
                }
            }

            6 -> {
                try {
                    setupType6Data(holder, item)
                } catch (e: Exception) {
                }
            }

            7 -> {
                try {
                    setupType7Data(holder, item)
                } catch (e: Exception) {
                }
            }

            8 -> {
                try {
                    setupType8Data(holder, item)
                } catch (e: Exception) {
                }
            }

            else -> {}
        }
    }

    /**
     * Releases the exposure helpers when the whole adapter leaves its RecyclerView; rows recycled
     * earlier keep their latest helper until then.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // An exception thrown by any helper's release is caught here, and the map is cleared in
        // every case, so later binds start with no helpers held.
        super.onDetachedFromRecyclerView(recyclerView)
        try {
            exposureHelpers.values.forEach { it.release() }
        } catch (e: Exception) {
        }
        exposureHelpers.clear()
    }
}
