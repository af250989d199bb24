/*
 * Builds the reader's bottom toolbar popup: it inflates a layout with chapter buttons, a chapter
 * progress seek bar, catalog, day/night, settings and back buttons plus a remove-ad banner, and
 * forwards user actions to a ReadBottomListener set by the host. Most button clicks first report a
 * numeric click position through SensorsDataHelper. Colours and icons follow the shared
 * ReadPageSettings state and are reapplied at construction, after the theme toggle and every time
 * the view becomes visible. The remove-ad banner depends on the ReadPageBookInfo given to
 * setReadPageBookInfo; it is refreshed on show and hidden, with its animation stopped, on hide or
 * when a seek drag starts.
 */
package com.tormelin.ereader.readerengine.popupwindow

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar

import androidx.appcompat.widget.AppCompatSeekBar

import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.page.ReadPageSettings
import com.tormelin.ereader3.R
import kotlinx.android.synthetic.main.pop_read_bottom_toolbar.view.*

class ReadBottomPopView : FrameLayout, View.OnClickListener {

    // Resolved on first use, which happens during construction through updateThemeViews in
    // initView.
    private val mReadBookControl: ReadPageSettings by lazy {
        ReadPageSettings.getInstance()
    }
    // Every forward uses a safe call, so while this is null actions are dropped, though click
    // analytics are still reported.
    var listener: ReadBottomListener? = null
    // While null, or while its menuRemoveAdInfo is invalid, the remove-ad banner stays hidden.
    private var bookInfo: ReadPageBookInfo? = null

    // The only constructor takes a non-null AttributeSet, so the view is created by layout
    // inflation and fully wired before it returns.
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    private fun initView(context: Context) {
        // Attaches the layout to this FrameLayout; the synthetic view references used below
        // resolve only after this call.
        inflate(context, R.layout.pop_read_bottom_toolbar, this)
        previousChapterBtn.setOnClickListener(this)
        nextChapterBtn.setOnClickListener(this)
        progressSeekBarView.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Shows a one-based position over the count, e.g. progress 0 with max 9 gives
                // "1/10". Because fromUser is not checked, programmatic progress changes update
                // the tip too.
                progressTipView.text = "${(progress + 1)}/${progressSeekBarView.max + 1}"
                // The listener is only told that progress moved, not the new value.
                listener?.onProgressChanged()
            }

            // Starting a drag hides the remove-ad banner and shows the tip group; the tip group is
            // hidden again the next time the popup becomes visible.
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                hideRemoveAdView()
                progressTipGroupView.visibility = View.VISIBLE
            }

            // The raw zero-based progress is delivered only once the drag ends, so intermediate
            // positions never reach the listener as a selection.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                listener?.onProgressSelected(seekBar.progress)
            }

        })
        catalogBtn.setOnClickListener(this)
        dayNightThemeBtn.setOnClickListener(this)
        readSettingsBtn.setOnClickListener(this)
        backToPreviousPageBtn.setOnClickListener(this)
        menuRemoveAdGroupView.setOnClickListener(this)
        // Applies the current theme immediately so the popup is styled before it is first shown.
        updateThemeViews()
    }

    override fun onClick(v: View) {
        when (v.id) {
            //上一章节
            R.id.previousChapterBtn -> {
                SensorsDataHelper.reportCDClickPosition(50090000L)
                listener?.onPreviousChapterClick()
            }
            //下一章节
            R.id.nextChapterBtn -> {
                SensorsDataHelper.reportCDClickPosition(50080000L)
                listener?.onNextChapterClick()
            }
            //目录
            R.id.catalogBtn -> {
                SensorsDataHelper.reportCDClickPosition(50050000L)
                listener?.onCatalogClick()
            }
            //日间、夜间主题
            R.id.dayNightThemeBtn -> {
                SensorsDataHelper.reportCDClickPosition(50060000L)
                // The style switch must happen before updateThemeViews so that it reads the new
                // isNightMode; the listener is notified last, after the views already match.
                mReadBookControl.applyCurrentStyle()
                updateThemeViews()
                listener?.onDayNightThemeClick()
            }
            //阅读设置
            R.id.readSettingsBtn -> {
                SensorsDataHelper.reportCDClickPosition(50070000L)
                listener?.onReadSettingsClick()
            }
            //返回
            R.id.backToPreviousPageBtn -> {
                // Back and remove-ad clicks report no click position, unlike the other buttons.
                listener?.onBackToPreviousPage()
            }
            R.id.menuRemoveAdGroupView -> {
                listener?.onRemoveAdClick()
            }
            else -> {
            }
        }
    }

    // Exposes the seek bar so the host can set its max and progress; setting progress fires
    // onProgressChanged and so updates the tip text.
    fun getReadProgressView(): AppCompatSeekBar {
        return progressSeekBarView
    }

    fun setChapterName(chapterName: String) {
        progressChapterNameView.text = chapterName
    }

    fun setNextChapterBtnEnable(enable: Boolean) {
        nextChapterBtn.isEnabled = enable
    }

    fun setPreviousChapterBtnEnable(enable: Boolean) {
        previousChapterBtn.isEnabled = enable
    }

    // Storing the info and refreshing right away keeps the banner in step with the current book.
    fun setReadPageBookInfo(bookInfo: ReadPageBookInfo?) {
        this.bookInfo = bookInfo
        refreshRemoveAdInfo()
    }

    fun refreshRemoveAdInfo() {
        // Any exception is swallowed, which can leave the banner partly updated.
        try {
            // The banner is shown only when info exists and its remove-ad info reports valid.
            if (bookInfo == null || !bookInfo!!.menuRemoveAdInfo.isValid) {
                hideRemoveAdView()
            } else {
                menuRemoveAdGroupView.visibility = View.VISIBLE
                menuRemoveAdRemarkView.text = bookInfo!!.menuRemoveAdInfo.removeAdRemark
                menuRemoveAdDetailView.text = bookInfo!!.menuRemoveAdInfo.removeAdDetail
                if (menuRemoveAdAnimView.background is AnimationDrawable) {
                    // This reads the popup's own visibility, so the icon animation runs only while
                    // the whole toolbar is visible and is stopped otherwise.
                    if (visibility == VISIBLE) {
                        (menuRemoveAdAnimView.background as AnimationDrawable).start()
                    } else {
                        (menuRemoveAdAnimView.background as AnimationDrawable).stop()
                    }
                }
            }
        } catch (_: Exception) {
        }
    }

    // Hiding also stops any running frame animation on the banner icon.
    private fun hideRemoveAdView() {
        menuRemoveAdGroupView.visibility = View.GONE
        if (menuRemoveAdAnimView.background is AnimationDrawable) {
            (menuRemoveAdAnimView.background as AnimationDrawable).stop()
        }
    }

    // Called for changes to this view or an ancestor; visibility is that of changedView, so
    // showing a parent also triggers the refresh below.
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        try {
            if (visibility == View.VISIBLE) {
                // Each show starts with the drag tip hidden.
                progressTipGroupView.visibility = View.GONE
                refreshRemoveAdInfo()
                // Exposure is reported only when the refresh actually left the banner visible, so
                // each show of a valid banner counts once.
                if (menuRemoveAdGroupView.visibility == VISIBLE) {
                    SensorsDataHelper.reportCDExposure(50310000L)
                }
                // Reapplies the theme so changes made elsewhere while the popup was hidden are
                // picked up.
                updateThemeViews()
            } else {
                hideRemoveAdView()
            }
        } catch (_: Exception) {
        }
    }

    // Sets every themed view from isNightMode, then picks the day/night button label separately
    // from the style comparison at the end.
    private fun updateThemeViews() {
        if (mReadBookControl.isNightMode) {
            progressTipGroupView.setBackgroundResource(R.drawable.read_page_progress_tip_night_bg)
            progressChapterNameView.setTextColor(Color.parseColor("#59ffffff"))
            progressTipView.setTextColor(Color.parseColor("#59ffffff"))
            backToPreviousPageBtn.setBackgroundResource(R.drawable.read_page_progress_tip_back_night_bg)
            backToPreviousPageBtn.setImageResource(R.drawable.read_page_back_to_previous_chapter_night_icon)
            funcGroupView.setBackgroundResource(R.color.night_theme_bg_color)
            funcGroupDivider1View.setBackgroundResource(R.color.divider_night_color)
            funcGroupDivider2View.setBackgroundResource(R.color.divider_night_color)
            previousChapterBtn.setTextColor(resources.getColor(R.color.main_text_night_color))
            nextChapterBtn.setTextColor(resources.getColor(R.color.main_text_night_color))
            progressSeekBarView.apply {
                progressDrawable = resources.getDrawable(R.drawable.seek_bar_layer_progress_night)
                thumb = resources.getDrawable(R.drawable.seek_bar_thumb_night)
            }
            catalogImageView.setImageResource(R.drawable.catalog_icon_night)
            catalogTextView.setTextColor(resources.getColor(R.color.main_text_night_color))
            dayNightTextView.setTextColor(resources.getColor(R.color.main_text_night_color))
            readSettingsImageView.setImageResource(R.drawable.read_settings_icon_night)
            readSettingsTextView.setTextColor(resources.getColor(R.color.main_text_night_color))
            //去广告
            menuRemoveAdGroupView.setBackgroundResource(R.drawable.read_page_bottom_toolbar_remove_ad_bg_night)
            menuRemoveAdRemarkView.setTextColor(Color.parseColor("#a19fa6"))
            menuRemoveAdDetailView.setTextColor(Color.parseColor("#a8977d"))
            // The icon drawable is replaced, and its new animation started, only when the banner
            // is visible; when hidden the old drawable is kept and just stopped.
            if (menuRemoveAdGroupView.visibility == View.VISIBLE) {
                menuRemoveAdAnimView.setBackgroundResource(R.drawable.read_page_bottom_toolbar_remove_ad_tip_icon_night)
                if (menuRemoveAdAnimView.background is AnimationDrawable) {
                    (menuRemoveAdAnimView.background as AnimationDrawable).start()
                }
            } else {
                if (menuRemoveAdAnimView.background is AnimationDrawable) {
                    (menuRemoveAdAnimView.background as AnimationDrawable).stop()
                }
            }
        } else {
            progressTipGroupView.setBackgroundResource(R.drawable.read_page_progress_tip_bg)
            progressChapterNameView.setTextColor(resources.getColor(R.color.white))
            progressTipView.setTextColor(Color.parseColor("#f3cecb"))
            backToPreviousPageBtn.setBackgroundResource(R.drawable.read_page_progress_tip_back_bg)
            backToPreviousPageBtn.setImageResource(R.drawable.read_page_back_to_previous_chapter_icon)
            funcGroupView.setBackgroundResource(R.color.white)
            funcGroupDivider1View.setBackgroundResource(R.color.divider_color)
            funcGroupDivider2View.setBackgroundResource(R.color.divider_color)
            previousChapterBtn.setTextColor(resources.getColor(R.color.second_text_color))
            nextChapterBtn.setTextColor(resources.getColor(R.color.second_text_color))
            progressSeekBarView.apply {
                progressDrawable = resources.getDrawable(R.drawable.seek_bar_layer_progress)
                thumb = resources.getDrawable(R.drawable.seek_bar_thumb)
            }
            catalogImageView.setImageResource(R.drawable.catalog_icon)
            catalogTextView.setTextColor(resources.getColor(R.color.second_text_color))
            dayNightTextView.setTextColor(resources.getColor(R.color.second_text_color))
            readSettingsImageView.setImageResource(R.drawable.read_settings_icon)
            readSettingsTextView.setTextColor(resources.getColor(R.color.second_text_color))
            menuRemoveAdGroupView.setBackgroundResource(R.drawable.read_page_bottom_toolbar_remove_ad_bg)
            menuRemoveAdRemarkView.setTextColor(Color.parseColor("#ffffff"))
            menuRemoveAdDetailView.setTextColor(Color.parseColor("#ffefaf"))
            if (menuRemoveAdGroupView.visibility == View.VISIBLE) {
                menuRemoveAdAnimView.setBackgroundResource(R.drawable.read_page_bottom_toolbar_remove_ad_tip_icon)
                if (menuRemoveAdAnimView.background is AnimationDrawable) {
                    (menuRemoveAdAnimView.background as AnimationDrawable).start()
                }
            } else {
                if (menuRemoveAdAnimView.background is AnimationDrawable) {
                    (menuRemoveAdAnimView.background as AnimationDrawable).stop()
                }
            }
        }

        // When the current style counts as the same as night, the button shows the night or day
        // icon and text according to whether previousStyle is night; in every other case it shows
        // the night icon and text.
        if (mReadBookControl.isCurrentSameAsNight) {
            if (mReadBookControl.previousStyle.isNight) {
                dayNightImageView.setImageResource(R.drawable.night_theme_icon)
                dayNightTextView.setText(R.string.night_theme)
            } else {
                dayNightImageView.setImageResource(R.drawable.day_theme_icon)
                dayNightTextView.setText(R.string.day_theme)
            }
        } else {
            dayNightImageView.setImageResource(R.drawable.night_theme_icon)
            dayNightTextView.setText(R.string.night_theme)
        }
    }

    // Callbacks the host implements; all of them are invoked from this view's click and seek bar
    // callbacks.
    interface ReadBottomListener {
        //章节进度拖动改变监听
        fun onProgressChanged()

        //上一章节点击监听
        fun onPreviousChapterClick()

        //下一章节点击监听
        fun onNextChapterClick()

        //章节选择监听
        fun onProgressSelected(index: Int)

        //目录点击监听
        fun onCatalogClick()

        //日间、夜间主题点击监听
        fun onDayNightThemeClick()

        //阅读设置
        fun onReadSettingsClick()

        //back to previous page
        fun onBackToPreviousPage()

        /**
         * Fires for a tap anywhere on the remove-ad banner group, with no analytics report.
         */
        fun onRemoveAdClick()
    }

}
