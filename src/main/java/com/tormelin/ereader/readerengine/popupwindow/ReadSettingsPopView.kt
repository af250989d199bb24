/*
 * Shows the reader's settings panel and keeps it in step with the shared ReadPageSettings
 * singleton. Each control writes its new value into those settings, redraws the affected part of
 * the panel and then tells the ReadSettingsListener. Brightness also reaches the host Activity's
 * window through DisplayUtil, which needs init to have supplied the activity and listener; before
 * that, changes are stored but neither applied to the window nor announced. refreshAll pulls every
 * control from the settings, while becoming visible refreshes only the theme, brightness and
 * background list. Clicks are reported through SensorsDataHelper and SensorsDataAutoTrackHelper.
 */
package com.tormelin.ereader.readerengine.popupwindow

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader3.R
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.readerengine.model.ReadPageColorStyle
import com.tormelin.ereader.readerengine.page.ReadPageSettings
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import de.hdodenhof.circleimageview.CircleImageView
import java.util.HashMap

/**
 * Implements View.OnClickListener itself, so a single onClick switches on the view id for every
 * button wired in initView; the seek bar and the background list use their own listeners.
 */
class ReadSettingsPopView(context: Context, attrs: AttributeSet) :
    FrameLayout(context, attrs), View.OnClickListener {

    /**
     * Stays null until init, and every callback is made with ?., so events before init are
     * dropped.
     */
    private var listener: ReadSettingsListener? = null
    /**
     * Window whose brightness is changed; while null, brightness changes are only saved in the
     * settings.
     */
    private var activity: Activity? = null
    /**
     * Lazily fetched singleton; the panel holds no copy of its values, and every update method
     * reads them afresh.
     */
    private val mReadBookControl by lazy {
        ReadPageSettings.getInstance()
    }

    /**
     * Declared before the init block so it is already built when initView runs; Kotlin runs
     * property initialisers and init blocks in source order, and moving this below init would
     * leave it null there.
     */
    private val backgroundAdapter = ReadSettingsBackgroundListAdapter()

    /**
     * Builds the panel during construction, so the layout and controls exist before init is
     * called.
     */
    init {
        initView(context)
    }

    fun initView(context: Context) {
        inflate(context, R.layout.pop_read_settings, this)
        // A tapped background is applied first and reported afterwards; the report gets a 1-based
        // index, so the first swatch (position 0) is sent as 1.
        backgroundAdapter.itemClickListener = (object : ReadSettingsBackgroundListAdapter.OnItemClickListener {
            override fun onItemClick(adapter: ReadSettingsBackgroundListAdapter, view: View, position: Int) {
                setReadBackground(position)
                // When getItem yields null for the position nothing is reported, and
                // setReadBackground returns early in that same case.
                backgroundAdapter.getItem(position)?.let {
                    try {
                        val map = HashMap<String, Any>()
                        map["position"] = 50070600L
                        map["index"] = position + 1
                        map["modulename"] = it.name
                        SensorsDataHelper.reportCDClick(map)
                    } catch (e: Exception) {
                        // a failed report must not affect the background change
                    }
                }

            }
        })
        // Seeds the list now; updateBackgroundList later replaces it from the same settings.
        backgroundAdapter.setBackgroundList(mReadBookControl.colorStyles)
        findViewById<RecyclerView>(R.id.backgroundListView)!!.let {
            // Swatches sit in a single horizontal, non-reversed row.
            it.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            it.adapter = backgroundAdapter
        }

        // The seek bar runs 0..255 and its progress is stored directly as the brightness value
        // passed to setWindowBrightness. No scaling happens in between, so 128 on the bar is
        // 128 in settings. The range is set before refreshAll, which would otherwise clamp a kept
        // brightness to the default maximum of 100.
        findViewById<AppCompatSeekBar>(R.id.brightnessView)!!.max = 255
        // Runs before any seek bar listener is attached, so setting the progress here does not
        // reach onProgressChanged and cannot switch off system brightness.
        refreshAll()

        findViewById<TextView>(R.id.useSystemBrightnessBtn)!!.setOnClickListener(this)
        findViewById<AppCompatSeekBar>(R.id.brightnessView)!!.let {
            it.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // Called for every progress change, with fromUser unchecked; it turns system
                // brightness off, deselects its button, then saves and applies the value, e.g.
                // dragging to 200 stores 200 and sets the window to 200.
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    mReadBookControl.setUseSystemBrightness(false)
                    findViewById<TextView>(R.id.useSystemBrightnessBtn)!!.isSelected = false
                    mReadBookControl.setBrightness(progress)
                    activity?.let { act ->
                        DisplayUtil.setWindowBrightness(act, progress)
                    }

                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                // Reports once per drag, when the finger lifts, rather than on every progress
                // step.
                @SensorsDataInstrumented
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(seekBar)
                }

            })
        }
        // These buttons all route to this view's onClick.
        findViewById<ImageView>(R.id.reduceTextSizeBtn)!!.setOnClickListener(this)
        findViewById<ImageView>(R.id.increaseTextSizeBtn)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.textConvertBtn)!!.setOnClickListener(this)
        findViewById<ImageView>(R.id.typefaceView)!!.setOnClickListener(this)
        findViewById<FrameLayout>(R.id.backgroundMoreBtn)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.pageModeSimulationBtn)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.pageModeCoverBtn)!!.setOnClickListener(this)
        findViewById<TextView>(R.id.pageModeSlideBtn)!!.setOnClickListener(this)
    }

    /**
     * Stores the mode, re-marks the selected button, then notifies, so a listener that reads the
     * settings sees the new mode.
     */
    private fun setPageMode(pageMode: Int) {
        mReadBookControl.setPageMode(pageMode)
        updatePageModeButtons()
        listener?.onPageModeChanged()
    }

    /**
     * Returns without changing anything when the adapter has no item at position. Otherwise the
     * style is stored first, so applyTheme, the list refresh and the listener all read the updated
     * settings.
     */
    private fun setReadBackground(position: Int) {
        val item = backgroundAdapter.getItem(position)?:return
        mReadBookControl.applyColorStyle(item)
        applyTheme()
        updateBackgroundList()
        listener?.onBackgroundChanged()
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        when (v.id) {
            R.id.useSystemBrightnessBtn -> {
                SensorsDataHelper.reportCDClickPosition(50070100L)
                // Toggles the flag and reads it back, so the button state and the window follow
                // the stored value: on restores the system default brightness, off reapplies the
                // saved brightness.
                mReadBookControl.setUseSystemBrightness(!mReadBookControl.isUseSystemBrightness)
                findViewById<TextView>(R.id.useSystemBrightnessBtn)!!.isSelected = mReadBookControl.isUseSystemBrightness
                if (mReadBookControl.isUseSystemBrightness) {
                    activity?.let {
                        DisplayUtil.setWindowBrightnessToSystemDefault(it)
                    }

                } else {
                    activity?.let {
                        DisplayUtil.setWindowBrightness(it, mReadBookControl.brightness)
                    }
                }
            }
            R.id.reduceTextSizeBtn -> {
                // Steps down by one with a floor of 10: at 11 it becomes 10 and is saved; at 10 it
                // becomes 9, is clamped back to 10, equals the current size and returns without
                // saving or notifying.
                var textSize = mReadBookControl.textSize
                textSize -= 1
                textSize = if (textSize < 10) 10 else textSize
                if (textSize == mReadBookControl.textSize) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }
                mReadBookControl.setTextSize(textSize)
                updateTextSizeView()
                // Disables whichever button has reached a limit; the equality check above still
                // covers a click at the limit.
                updateTextSizeButtons()
                listener?.onTextSizeChanged()

            }
            R.id.increaseTextSizeBtn -> {
                // Mirrors the reduce branch with a ceiling of 30: 29 becomes 30 and is saved,
                // while at 30 the click only tracks and returns.
                var textSize = mReadBookControl.textSize
                textSize += 1
                textSize = if (textSize > 30) 30 else textSize

                if (textSize == mReadBookControl.textSize) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return
                }

                mReadBookControl.setTextSize(textSize)
                updateTextSizeView()
                updateTextSizeButtons()
                listener?.onTextSizeChanged()
            }
            R.id.textConvertBtn -> {
                // Acts only when IS_TRADITIONAL_CHINESE is set; otherwise updateTextConvertButton
                // hides the button and a click changes nothing. A value of 1 becomes 0 and any
                // other value becomes 1, and the label uses the same mapping as
                // updateTextConvertButton: 1 shows simplified_chinese, 0 shows
                // traditional_chinese.
                if (CDConstants.IS_TRADITIONAL_CHINESE) {
                    if (mReadBookControl.textConvert == 1) {
                        findViewById<TextView>(R.id.textConvertBtn)!!.setText(R.string.traditional_chinese)
                        mReadBookControl.setTextConvert(0)
                    } else {
                        findViewById<TextView>(R.id.textConvertBtn)!!.setText(R.string.simplified_chinese)
                        mReadBookControl.setTextConvert(1)
                    }
                    // Only this branch calls refresh, and it does so after the new value is saved.
                    listener?.refresh()
                }
            }
            // Typeface and more-backgrounds only report and hand off to the listener; this view
            // changes no setting for them.
            R.id.typefaceView -> {
                SensorsDataHelper.reportCDClickPosition(50070500L)
                listener?.onTypefaceClick()
            }
            R.id.backgroundMoreBtn -> {
                SensorsDataHelper.reportCDClickPosition(50070700L)
                listener?.onBackgroundMoreClick()
            }
            // Buttons map to modes as simulation 1, cover 0 and slide 2, matching
            // updatePageModeButtons.
            R.id.pageModeSimulationBtn -> {
                SensorsDataHelper.reportCDClickPosition(50070200L)
                setPageMode(1)
            }
            R.id.pageModeCoverBtn -> {
                SensorsDataHelper.reportCDClickPosition(50070300L)
                setPageMode(0)
            }
            R.id.pageModeSlideBtn -> {
                SensorsDataHelper.reportCDClickPosition(50070400L)
                setPageMode(2)
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Fires when this view or an ancestor changes visibility. On becoming VISIBLE it rereads the
     * theme, brightness and background list, but not the text size, page mode or conversion.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == VISIBLE) {
            applyTheme()
            updateBrightness()
            updateBackgroundList()
        }
    }

    /**
     * Rereads every control from the settings; initView calls it once, after the seek bar range is
     * set.
     */
    fun refreshAll() {
        applyTheme()
        updateBrightness()
        updateTextSizeView()
        updateTextSizeButtons()
        updateBackgroundList()
        updatePageModeButtons()
        updateTextConvertButton()
    }

    fun updateTextSizeView() {
        findViewById<TextView>(R.id.textSizeView)!!.let {
            // %s formats the size as its plain number, e.g. 18 shows as 18.
            it.text = String.format("%s", mReadBookControl.textSize)
        }
    }

    fun updateTextSizeButtons() {
        findViewById<ImageView>(R.id.reduceTextSizeBtn)!!.let {
            // Enabled only strictly inside the 10 to 30 range that onClick clamps to: at 10 reduce
            // is off, at 30 increase is off.
            it.isEnabled = mReadBookControl.textSize > 10
        }
        findViewById<ImageView>(R.id.increaseTextSizeBtn)!!.let {
            it.isEnabled = mReadBookControl.textSize < 30
        }
    }

    fun updateTextConvertButton() {
        // Outside the traditional Chinese build the button is GONE and takes no space.
        if (CDConstants.IS_TRADITIONAL_CHINESE) {
            findViewById<TextView>(R.id.textConvertBtn)!!.let {
                it.visibility = View.VISIBLE
                // 1 shows simplified_chinese; any other value shows traditional_chinese.
                if (mReadBookControl.textConvert == 1) {
                    findViewById<TextView>(R.id.textConvertBtn)!!.setText(R.string.simplified_chinese)
                } else {
                    findViewById<TextView>(R.id.textConvertBtn)!!.setText(R.string.traditional_chinese)
                }
            }
        } else {
            findViewById<TextView>(R.id.textConvertBtn)!!.let {
                it.visibility = View.GONE
            }
        }

    }

    fun updateBrightness() {
        findViewById<AppCompatSeekBar>(R.id.brightnessView)!!.let {
            // The stored brightness goes straight onto the 0..255 bar set up in initView.
            it.progress = mReadBookControl.brightness
        }
        findViewById<TextView>(R.id.useSystemBrightnessBtn)!!.let {
            it.isSelected = mReadBookControl.isUseSystemBrightness
        }
        // While system brightness is in use the window is left as it is; the switch back to the
        // system default happens in onClick.
        if (!mReadBookControl.isUseSystemBrightness) {
            activity?.let {
                DisplayUtil.setWindowBrightness(it, mReadBookControl.brightness)
            }
        }
    }

    /**
     * Takes the settings' colour styles again, so styles added since initView (a background bought
     * in the shop) show up.
     */
    fun updateBackgroundList() {
        val colorStyles = mReadBookControl.colorStyles
        backgroundAdapter.setBackgroundList(colorStyles)
    }

    fun updatePageModeButtons() {
        // Exactly one button is selected for each mode 0, 1 or 2; any other mode leaves the
        // buttons as they were.
        when (mReadBookControl.pageMode) {
            0 -> {
                findViewById<TextView>(R.id.pageModeCoverBtn)!!.isSelected = true
                findViewById<TextView>(R.id.pageModeSimulationBtn)!!.isSelected = false
                findViewById<TextView>(R.id.pageModeSlideBtn)!!.isSelected = false
            }
            1 -> {
                findViewById<TextView>(R.id.pageModeSimulationBtn)!!.isSelected = true
                findViewById<TextView>(R.id.pageModeCoverBtn)!!.isSelected = false
                findViewById<TextView>(R.id.pageModeSlideBtn)!!.isSelected = false
            }
            2 -> {
                findViewById<TextView>(R.id.pageModeSlideBtn)!!.isSelected = true
                findViewById<TextView>(R.id.pageModeCoverBtn)!!.isSelected = false
                findViewById<TextView>(R.id.pageModeSimulationBtn)!!.isSelected = false
            }
        }
    }

    /**
     * Both branches set the same views with day or night resources, so each branch fully replaces
     * the other's look; a view added to one branch must be added to the other.
     */
    fun applyTheme() {
        if (mReadBookControl.isNightMode) {
            findViewById<LinearLayout>(R.id.readSettingsGroupView)!!.setBackgroundResource(R.color.night_theme_bg_color)
            findViewById<TextView>(R.id.brightnessHintView)!!.setTextColor(resources.getColor(R.color.second_text_night_color))
            findViewById<AppCompatSeekBar>(R.id.brightnessView)!!.let {
                // The seek bar's progress and thumb drawables are swapped too, not just the text
                // colours.
                it.progressDrawable = it.resources.getDrawable(R.drawable.seek_bar_layer_progress_night)
                it.setThumb(it.resources.getDrawable(R.drawable.seek_bar_thumb_night))
            }
            findViewById<TextView>(R.id.useSystemBrightnessBtn)!!.setBackgroundResource(R.drawable.read_settings_pop_item_btn_night_bg)
            findViewById<TextView>(R.id.useSystemBrightnessBtn)!!.setTextColor(resources.getColor(R.color.main_text_night_color))
            findViewById<TextView>(R.id.textSizeHintView)!!.setTextColor(resources.getColor(R.color.second_text_night_color))
            findViewById<ImageView>(R.id.reduceTextSizeBtn)!!.setBackgroundResource(R.drawable.reduce_text_size_btn_night_bg)
            findViewById<ImageView>(R.id.increaseTextSizeBtn)!!.setBackgroundResource(R.drawable.increase_text_size_btn_night_bg)
            findViewById<TextView>(R.id.textSizeView)!!.setTextColor(resources.getColor(R.color.main_text_night_color))
            findViewById<TextView>(R.id.textConvertBtn)!!.setBackgroundResource(R.drawable.read_settings_pop_item_btn_night_bg)
            findViewById<TextView>(R.id.textConvertBtn)!!.setTextColor(resources.getColor(R.color.main_text_night_color))
            findViewById<ImageView>(R.id.typefaceView)!!.setBackgroundResource(R.drawable.read_settings_pop_item_typeface_select_btn_night_bg)
            findViewById<ImageView>(R.id.typefaceView)!!.setImageResource(R.drawable.read_settings_typeface_night_icon)
            findViewById<TextView>(R.id.backgroundHintView)!!.setTextColor(resources.getColor(R.color.second_text_night_color))
            findViewById<CircleImageView>(R.id.backgroundMoreIconView)!!.setImageResource(R.drawable.read_settings_background_more_icon_night)
            findViewById<TextView>(R.id.pageModeHintView)!!.setTextColor(resources.getColor(R.color.second_text_night_color))
            findViewById<TextView>(R.id.pageModeSimulationBtn)!!.setBackgroundResource(R.drawable.read_settings_pop_item_btn_night_bg)
            findViewById<TextView>(R.id.pageModeSimulationBtn)!!.setTextColor(resources.getColor(R.color.main_text_night_color))
            findViewById<TextView>(R.id.pageModeCoverBtn)!!.setBackgroundResource(R.drawable.read_settings_pop_item_btn_night_bg)
            findViewById<TextView>(R.id.pageModeCoverBtn)!!.setTextColor(resources.getColor(R.color.main_text_night_color))
            findViewById<TextView>(R.id.pageModeSlideBtn)!!.setBackgroundResource(R.drawable.read_settings_pop_item_btn_night_bg)
            findViewById<TextView>(R.id.pageModeSlideBtn)!!.setTextColor(resources.getColor(R.color.main_text_night_color))
        } else {
            findViewById<LinearLayout>(R.id.readSettingsGroupView)!!.setBackgroundResource(R.color.white)
            findViewById<TextView>(R.id.brightnessHintView)!!.setTextColor(resources.getColor(R.color.second_text_color))
            findViewById<AppCompatSeekBar>(R.id.brightnessView)!!.let {
                it.progressDrawable = it.resources.getDrawable(R.drawable.seek_bar_layer_progress)
                it.setThumb(it.resources.getDrawable(R.drawable.seek_bar_thumb))
            }
            findViewById<TextView>(R.id.useSystemBrightnessBtn)!!.setBackgroundResource(R.drawable.read_settings_pop_item_btn_bg)
            findViewById<TextView>(R.id.useSystemBrightnessBtn)!!.setTextColor(resources.getColor(R.color.main_text_color))
            findViewById<TextView>(R.id.textSizeHintView)!!.setTextColor(resources.getColor(R.color.second_text_color))
            findViewById<ImageView>(R.id.reduceTextSizeBtn)!!.setBackgroundResource(R.drawable.reduce_text_size_btn_bg)
            findViewById<ImageView>(R.id.increaseTextSizeBtn)!!.setBackgroundResource(R.drawable.increase_text_size_btn_bg)
            findViewById<TextView>(R.id.textSizeView)!!.setTextColor(resources.getColor(R.color.main_text_color))
            findViewById<TextView>(R.id.textConvertBtn)!!.setBackgroundResource(R.drawable.read_settings_pop_item_btn_bg)
            findViewById<TextView>(R.id.textConvertBtn)!!.setTextColor(resources.getColor(R.color.main_text_color))
            findViewById<ImageView>(R.id.typefaceView)!!.setBackgroundResource(R.drawable.read_settings_pop_item_typeface_select_btn_bg)
            findViewById<ImageView>(R.id.typefaceView)!!.setImageResource(R.drawable.read_settings_typeface_icon)
            findViewById<TextView>(R.id.backgroundHintView)!!.setTextColor(resources.getColor(R.color.second_text_color))
            findViewById<CircleImageView>(R.id.backgroundMoreIconView)!!.setImageResource(R.drawable.read_settings_background_more_icon)
            findViewById<TextView>(R.id.pageModeHintView)!!.setTextColor(resources.getColor(R.color.second_text_color))
            findViewById<TextView>(R.id.pageModeSimulationBtn)!!.setBackgroundResource(R.drawable.read_settings_pop_item_btn_bg)
            findViewById<TextView>(R.id.pageModeSimulationBtn)!!.setTextColor(resources.getColor(R.color.main_text_color))
            findViewById<TextView>(R.id.pageModeCoverBtn)!!.setBackgroundResource(R.drawable.read_settings_pop_item_btn_bg)
            findViewById<TextView>(R.id.pageModeCoverBtn)!!.setTextColor(resources.getColor(R.color.main_text_color))
            findViewById<TextView>(R.id.pageModeSlideBtn)!!.setBackgroundResource(R.drawable.read_settings_pop_item_btn_bg)
            findViewById<TextView>(R.id.pageModeSlideBtn)!!.setTextColor(resources.getColor(R.color.main_text_color))
        }
    }

    /**
     * Must be called after construction to connect the window and callbacks; it reapplies the
     * stored brightness at once, since initView's refresh ran with no activity.
     */
    fun init(activity: Activity, listener: ReadSettingsListener) {
        this.activity = activity
        this.listener = listener
        updateBrightness()
    }

    /**
     * Callbacks the host implements; each setting-related one is called after the change is saved,
     * while onBackgroundMoreClick and onTypefaceClick come with no setting change.
     */
    interface ReadSettingsListener {
        fun onBackgroundChanged()
        fun onTextSizeChanged()
        fun onPageModeChanged()
        fun onBackgroundMoreClick()
        fun onTypefaceClick()
        /**
         * Called only after the text conversion setting changes.
         */
        fun refresh()
    }
}
