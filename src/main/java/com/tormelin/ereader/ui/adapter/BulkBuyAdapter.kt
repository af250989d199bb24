/*
 * Binds a list of bulk-purchase options with two row types: type 0 shows a fixed option with its
 * discount and remaining-day badges, and type 1 shows an editable count with decrease and increase
 * buttons. Selection is single: selectItem marks at most one index and redraws every row. Focusing
 * or clicking the count field first selects the first unselected type-1 entry and then tells the
 * InputListener. Text edits reach the listener through one shared watcher, which is detached
 * before each rebind.
 */
package com.tormelin.ereader.ui.adapter

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.ereader.model.BulkBuyInfo
import com.tormelin.ereader.readerengine.page.PageSettings
import com.tormelin.ereader3.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

/**
 * The isNightMode argument is copied into the private field in init. Night styling also needs the
 * global page theme to be night.
 */
class BulkBuyAdapter(isNightMode: Boolean = false, list: ArrayList<BulkBuyItem>? = null) :
    BaseMultiItemQuickAdapter<BulkBuyItem, BaseViewHolder>(list) {

    interface InputListener {
        fun onInputClicked()
        fun onInputChanged(text: String)
    }

    private var isNightMode = false
    /**
     * Set through setInputListener. While it is null, clicks, focus and text changes are still
     * handled but nothing is reported.
     */
    private var inputListener: InputListener? = null

    /**
     * isNightTheme is read from this object on every bind, so a theme change shows up the next
     * time rows are redrawn.
     */
    private val mReadBookControl by lazy {
        PageSettings.instance
    }

    /**
     * One watcher instance is shared by every bound count field. It forwards the whole text after
     * each change, so the listener is not told which row changed.
     */
    private val textWatcher = object :TextWatcher{
        override fun afterTextChanged(s: Editable) {
            inputListener?.onInputChanged(s.toString())
        }

        override fun beforeTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {}

        override fun onTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {}
    }

    /**
     * Only gaining focus is acted on; losing focus reports nothing.
     */
    private val onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
        if (hasFocus) {
            selectFirstUnselectedInput()
            inputListener?.onInputClicked()
        }
    }

    /**
     * Behaves like gaining focus, then reports the click to the analytics helper.
     */
    private val onClickListener = View.OnClickListener { view ->
        selectFirstUnselectedInput()
        inputListener?.onInputClicked()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    init {
        // View type 0 is the fixed option and 1 is the editable count. convert switches on the
        // same numbers, so BulkBuyItem item types must match them.
        addItemType(0, R.layout.bulk_buy_list_item_normal)
        addItemType(1, R.layout.bulk_buy_list_item_input)
        this.isNightMode = isNightMode
    }

    fun setInputListener(listener: InputListener) {
        this.inputListener = listener
    }

    /**
     * Sets isSelected on every item so that only the item at position is true. A position outside
     * the list clears every selection.
     */
    fun selectItem(position: Int) {
        data.forEachIndexed { index, item ->
            item.bulkBuyInfo.isSelected = index == position
        }
        notifyDataSetChanged()
    }

    /**
     * Replaces the entry at position with an editable-count row wrapping the given info. The
     * library's setData also refreshes that row.
     */
    fun setInputItem(position:Int, bulkBuyInfo: BulkBuyInfo) {
        val newItem = BulkBuyItem(1, bulkBuyInfo)
        setData(position, newItem)
    }
    /**
     * Checks the info's type field, not the row's view type. It selects the first type-1 entry
     * that is not yet selected and stops. If every type-1 entry is already selected, nothing
     * changes and no redraw happens.
     */
    fun selectFirstUnselectedInput() {
        data.forEachIndexed { index, item ->
            if (item.bulkBuyInfo.type == 1 && !item.bulkBuyInfo.isSelected) {
                selectItem(index)
                return
            }
        }
    }

    /**
     * Returns the info of the first entry whose type is 1, or null when there is none. The
     * isSelected flag is not consulted.
     */
    fun getSelectedInfo(): BulkBuyInfo? {
        for (item in data) {
            if (item.bulkBuyInfo.type == 1) {
                return item.bulkBuyInfo
            }
        }

        return null

    }

    override fun convert(helper: BaseViewHolder, item: BulkBuyItem) {
        when (helper.itemViewType) {
            0 -> {
                // normal
                val rootView = helper.getView<ViewGroup>(R.id.normalRootView)
                rootView.isSelected = item.bulkBuyInfo.isSelected
                helper.setText(R.id.chapterCountView, item.bulkBuyInfo.name)
                helper.setText(R.id.chapterCountDiscountView, item.bulkBuyInfo.discount)
                // The discount badge is hidden when the discount is null, empty or "0". Passing
                // true to setGone makes the view visible.
                if (item.bulkBuyInfo.discount.isNullOrEmpty() || item.bulkBuyInfo.discount == "0") {
                    helper.setGone(R.id.chapterCountDiscountView, false)
                } else {
                    helper.setGone(R.id.chapterCountDiscountView, true)
                }

                // The remaining-day badge appears only for a positive day count, filled through
                // the remain_days string with the count as text. Zero or a negative count hides
                // it.
                if (item.bulkBuyInfo.days > 0) {
                    helper.setGone(R.id.remainDayView, true)
                    helper.setText(
                        R.id.remainDayView,
                        mContext.resources.getString(
                            R.string.remain_days,
                            item.bulkBuyInfo.days.toString()
                        )
                    )
                } else {
                    helper.setGone(R.id.remainDayView, false)
                }

                // Night resources need both the constructor flag and the global night theme;
                // otherwise day resources apply. Each branch sets the same views, so a recycled
                // row never keeps colours from its previous binding.
                if (isNightMode && mReadBookControl.isNightTheme) {
                    helper.setBackgroundRes(
                        R.id.normalRootView,
                        R.drawable.bulk_buy_list_item_night_bg
                    )
                    helper.setTextColor(
                        R.id.chapterCountView,
                        mContext.resources.getColor(R.color.main_text_night_color)
                    )
                    helper.setTextColor(
                        R.id.chapterCountDiscountView,
                        mContext.resources.getColor(R.color.main_red_night_color)
                    )
                    helper.setTextColor(R.id.remainDayView, Color.parseColor("#896d6a"))
                    helper.setBackgroundRes(
                        R.id.remainDayView,
                        R.drawable.bulk_buy_list_item_discount_night_bg
                    )
                } else {
                    helper.setBackgroundRes(R.id.normalRootView, R.drawable.bulk_buy_list_item_bg)
                    helper.setTextColor(
                        R.id.chapterCountView,
                        mContext.resources.getColor(R.color.main_text_color)
                    )
                    helper.setTextColor(
                        R.id.chapterCountDiscountView,
                        mContext.resources.getColor(R.color.main_red_color)
                    )
                    helper.setTextColor(
                        R.id.remainDayView,
                        mContext.resources.getColor(R.color.white)
                    )
                    helper.setBackgroundRes(
                        R.id.remainDayView,
                        R.drawable.bulk_buy_list_item_discount_bg
                    )
                }
            }

            1 -> {
                // input
                val rootView = helper.getView<ViewGroup>(R.id.inputRootView)
                rootView.isSelected = item.bulkBuyInfo.isSelected
                // Registers both buttons with the adapter's child-click handling, so their taps go
                // to whichever child-click listener is set on the adapter.
                helper.addOnClickListener(R.id.decreaseBtn, R.id.increaseBtn)
                val editText = helper.getView<EditText>(R.id.chapterCountInputView)

                // The tag holds the watcher attached at the previous bind. Removing it before
                // setText keeps the bound value from being reported as input and stops watchers
                // from stacking on recycled views.
                if (editText.tag is TextWatcher) {
                    editText.removeTextChangedListener(editText.tag as TextWatcher)
                }

                editText.setText(item.bulkBuyInfo.value.toString())

                editText.onFocusChangeListener = onFocusChangeListener
                editText.addTextChangedListener(textWatcher)
                editText.setOnClickListener(onClickListener)
                editText.tag = textWatcher
                // Moves the cursor to the end of the shown value; for example, a value of 12 puts
                // it at index 2.
                editText.setSelection(item.bulkBuyInfo.value.toString().length)


                if (isNightMode && mReadBookControl.isNightTheme) {
                    helper.setBackgroundRes(
                        R.id.inputRootView,
                        R.drawable.bulk_buy_list_item_night_bg
                    )
                    helper.setTextColor(
                        R.id.chapterCountInputView,
                        mContext.resources.getColor(R.color.main_text_night_color)
                    )
                    helper.setTextColor(
                        R.id.chapterCountInputChapterView,
                        mContext.resources.getColor(R.color.main_text_night_color)
                    )

                    helper.setBackgroundRes(
                        R.id.decreaseBtn,
                        R.drawable.decrease_chapter_count_night_icon
                    )
                    helper.setBackgroundRes(
                        R.id.increaseBtn,
                        R.drawable.increase_chapter_count_night_icon
                    )
                    
                } else {
                    helper.setBackgroundRes(R.id.inputRootView, R.drawable.bulk_buy_list_item_bg)
                    helper.setTextColor(
                        R.id.chapterCountInputView,
                        mContext.resources.getColor(R.color.main_text_color)
                    )
                    helper.setTextColor(
                        R.id.chapterCountInputChapterView,
                        mContext.resources.getColor(R.color.main_text_color)
                    )
                    helper.setBackgroundRes(R.id.decreaseBtn, R.drawable.decrease_chapter_count_icon)
                    helper.setBackgroundRes(R.id.increaseBtn, R.drawable.increase_chapter_count_icon)
                }

            }
            else -> {

            }
        }
    }

}
