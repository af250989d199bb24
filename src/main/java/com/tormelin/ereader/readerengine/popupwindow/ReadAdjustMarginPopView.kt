/*
 * Provides a panel for tuning letter spacing, line spacing, paragraph spacing and the four body
 * margins of the reading page. Each value lives in the shared ReadPageSettings instance.
 * bindSeekBars maps those values onto integer seek bar progress, and the seek bar listener maps
 * progress back into the settings and notifies the optional AdjustListener. The plus and minus
 * buttons only move a bar's progress by one. The preset buttons write settings directly and then
 * rebind every bar, so a changed progress on either path also reaches the progress handler.
 */
package com.tormelin.ereader.readerengine.popupwindow

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.readerengine.page.ReadPageSettings
import com.tormelin.ereader3.R

class ReadAdjustMarginPopView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs), View.OnClickListener {

    /**
     * Callback for the host: margin changes call onMarginChanged, while spacing changes and
     * presets call onSpacingChanged.
     */
    interface AdjustListener {

        /**
         * 边距间距变化时，发出通知
         */
        fun onMarginChanged()

        /**
         * 间距变化时，发出通知
         */
        fun onSpacingChanged()
    }

    /**
     * Turns a bar's progress back into a setting by undoing the offset and scale used in
     * bindFloatSeekBar or bindIntSeekBar, and picks the case by the bar's view id. It does not
     * check fromUser, so progress set from code, by the step buttons or by bindSeekBars, is also
     * written to the settings.
     */
    inner class ReadAdjustMarginSeekBarListener : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            when (seekBar?.id) {
                R.id.paragraphSpacingSeekBar -> {
                    // The paragraph bar starts at 1.0 in tenths, so progress 5 gives 1.5. The
                    // equality check skips the write and the callback when the value is unchanged.
                    val value = progress / 10f + 1.0f
                    if (settings.paragraphSpacingMultiplier != value) {
                        settings.setParagraphSpacingMultiplier(value)
                        listener?.onSpacingChanged()
                    }
                }

                R.id.textLetterSpacingSeekBar -> {
                    // Letter spacing runs from -0.5 to 0.5 in hundredths, so progress 0 gives
                    // -0.5, 50 gives 0 and 60 gives 0.1.
                    val value = progress / 100f - 0.5f
                    if (settings.textLetterSpacing != value) {
                        settings.setTextLetterSpacing(value)
                        listener?.onSpacingChanged()
                    }
                }

                R.id.lineSpacingSeekBar -> {
                    // Line spacing starts at 0.5 in tenths, so progress 10 gives 1.5 and the top
                    // of 25 gives 3.0.
                    val value = progress / 10.0f + 0.5f
                    if (settings.lineSpacingMultiplier != value) {
                        settings.setLineSpacingMultiplier(value)
                        listener?.onSpacingChanged()
                    }
                }

                // Margin bars use min 0 and no scale, so progress is the margin itself. Unlike the
                // spacing cases, the write and the callback happen even when the value did not
                // change.
                R.id.bodyMarginLeftSeekBar -> {
                    settings.setBodyMarginLeft(progress)
                    listener?.onMarginChanged()
                }

                R.id.bodyMarginTopSeekBar -> {
                    settings.setBodyMarginTop(progress)
                    listener?.onMarginChanged()
                }

                R.id.bodyMarginRightSeekBar -> {
                    settings.setBodyMarginRight(progress)
                    listener?.onMarginChanged()
                }

                R.id.bodyMarginBottomSeekBar -> {
                    settings.setBodyMarginBottom(progress)
                    listener?.onMarginChanged()
                }
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {

        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
        }

    }


    /**
     * Stays null until setListener is called, so changes made while the view is being built notify
     * nobody.
     */
    private var listener: AdjustListener? = null

    /**
     * Read when binding and written on every change. It is declared above the init block because
     * Kotlin runs property initializers and init blocks in textual order, and initView already
     * reads it.
     */
    private val settings: ReadPageSettings = ReadPageSettings.getInstance()

    /**
     * One instance serves all seven bars and tells them apart by view id.
     */
    private val seekBarListener = ReadAdjustMarginSeekBarListener()

    init {
        initView(context)
    }

    /**
     * Pushes the current settings into all seven bars and their value labels. The min, max and
     * scale arguments here must stay in step with the formulas in onProgressChanged, or bars and
     * settings will disagree.
     */
    private fun bindSeekBars() {
        bindFloatSeekBar(findViewById(R.id.textLetterSpacingSeekBar), findViewById(R.id.textLetterSpacingValueView), settings.textLetterSpacing, -0.5f, 0.5f, 100)
        bindFloatSeekBar(findViewById(R.id.lineSpacingSeekBar), findViewById(R.id.lineSpacingValueView), settings.lineSpacingMultiplier, 0.5f, 3f, 10)
        bindFloatSeekBar(findViewById(R.id.paragraphSpacingSeekBar), findViewById(R.id.paragraphSpacingValueView), settings.paragraphSpacingMultiplier, 1.0f, 10f, 10)

        bindIntSeekBar(findViewById(R.id.bodyMarginLeftSeekBar), findViewById(R.id.bodyMarginLeftValueView), settings.bodyMarginLeft, 0, 100)
        bindIntSeekBar(findViewById(R.id.bodyMarginTopSeekBar), findViewById(R.id.bodyMarginTopValueView), settings.bodyMarginTop, 0, 100)
        bindIntSeekBar(findViewById(R.id.bodyMarginRightSeekBar), findViewById(R.id.bodyMarginRightValueView), settings.bodyMarginRight, 0, 100)
        bindIntSeekBar(findViewById(R.id.bodyMarginBottomSeekBar), findViewById(R.id.bodyMarginBottomValueView), settings.bodyMarginBottom, 0, 100)
    }

    /**
     * Shifts the range so the bar starts at zero. With min 0 and max 100, a margin of 12 becomes
     * progress 12 on a bar whose max is 100.
     */
    private fun bindIntSeekBar(seekBar: AppCompatSeekBar, textView: TextView?, value: Int, min: Int, max: Int) {
        seekBar.max = max - min
        seekBar.progress = value - min

        textView?.text = String.format("%d", value)
    }

    /**
     * Multiplies by scale and truncates with toInt, so line spacing from 0.5 to 3 with scale 10
     * gives a bar max of 25, and 1.5 maps to progress 10. The scale also sets the label's
     * decimals: two places for 100, one for 10, none below that.
     */
    private fun bindFloatSeekBar(seekBar: AppCompatSeekBar, textView: TextView?, value: Float, min: Float, max: Float, scale: Int) {
        val minValue = (min * scale).toInt()
        val maxValue = (max * scale).toInt()
        val realValue = (value * scale).toInt()

        seekBar.max = maxValue - minValue
        seekBar.progress = realValue - minValue

        if (scale >= 100) {
            textView?.text =  String.format("%.2f", value)
        } else if (scale >= 10) {
            textView?.text =  String.format("%.1f", value)
        } else {
            textView?.text =  String.format("%.0f", value)
        }
    }

    /**
     * Inflates the layout into this view and binds the bars before attaching the seek bar
     * listener, so the initial progress values are not written back to the settings. It then wires
     * every step and preset button to onClick.
     */
    private fun initView(context: Context) {
        View.inflate(context, R.layout.pop_read_adjust_margin, this)

        bindSeekBars()

        findViewById<TextView>(R.id.singleSpacingBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.doubleSpacingBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.tripleSpacingBtn).setOnClickListener(this)
        findViewById<TextView>(R.id.defaultSpacingBtn).setOnClickListener(this)

        findViewById<ImageView>(R.id.reduceTextLetterSpacingBtn).setOnClickListener(this)
        findViewById<AppCompatSeekBar>(R.id.textLetterSpacingSeekBar).setOnSeekBarChangeListener(seekBarListener)
        findViewById<ImageView>(R.id.increaseTextLetterSpacingBtn).setOnClickListener(this)

        findViewById<ImageView>(R.id.reduceLineSpacingBtn).setOnClickListener(this)
        findViewById<AppCompatSeekBar>(R.id.lineSpacingSeekBar).setOnSeekBarChangeListener(seekBarListener)
        findViewById<ImageView>(R.id.increaseLineSpacingBtn).setOnClickListener(this)

        findViewById<ImageView>(R.id.reduceParagraphSpacingBtn).setOnClickListener(this)
        findViewById<AppCompatSeekBar>(R.id.paragraphSpacingSeekBar).setOnSeekBarChangeListener(seekBarListener)
        findViewById<ImageView>(R.id.increaseParagraphSpacingBtn).setOnClickListener(this)

        findViewById<ImageView>(R.id.reduceBodyMarginLeftBtn).setOnClickListener(this)
        findViewById<AppCompatSeekBar>(R.id.bodyMarginLeftSeekBar).setOnSeekBarChangeListener(seekBarListener)
        findViewById<ImageView>(R.id.increaseBodyMarginLeftBtn).setOnClickListener(this)

        findViewById<ImageView>(R.id.reduceBodyMarginTopBtn).setOnClickListener(this)
        findViewById<AppCompatSeekBar>(R.id.bodyMarginTopSeekBar).setOnSeekBarChangeListener(seekBarListener)
        findViewById<ImageView>(R.id.increaseBodyMarginTopBtn).setOnClickListener(this)

        findViewById<ImageView>(R.id.reduceBodyMarginRightBtn).setOnClickListener(this)
        findViewById<AppCompatSeekBar>(R.id.bodyMarginRightSeekBar).setOnSeekBarChangeListener(seekBarListener)
        findViewById<ImageView>(R.id.increaseBodyMarginRightBtn).setOnClickListener(this)

        findViewById<ImageView>(R.id.reduceBodyMarginBottomBtn).setOnClickListener(this)
        findViewById<AppCompatSeekBar>(R.id.bodyMarginBottomSeekBar).setOnSeekBarChangeListener(seekBarListener)
        findViewById<ImageView>(R.id.increaseBodyMarginBottomBtn).setOnClickListener(this)
    }

    /**
     * Step buttons move the matching bar by one progress unit, which the seek bar listener turns
     * into a settings change. SeekBar clamps progress to its range, so presses at either end have
     * no effect. Preset buttons set paragraph and line spacing directly, then rebind the bars to
     * show the new values and notify the listener.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.increaseBodyMarginBottomBtn -> findViewById<AppCompatSeekBar>(R.id.bodyMarginBottomSeekBar).let { it.progress = it.progress + 1 }
            R.id.increaseBodyMarginLeftBtn -> findViewById<AppCompatSeekBar>(R.id.bodyMarginLeftSeekBar).let { it.progress = it.progress + 1 }
            R.id.increaseBodyMarginRightBtn -> findViewById<AppCompatSeekBar>(R.id.bodyMarginRightSeekBar).let { it.progress = it.progress + 1 }
            R.id.increaseBodyMarginTopBtn -> findViewById<AppCompatSeekBar>(R.id.bodyMarginTopSeekBar).let { it.progress = it.progress + 1 }
            R.id.increaseLineSpacingBtn -> findViewById<AppCompatSeekBar>(R.id.lineSpacingSeekBar).let { it.progress = it.progress + 1 }
            R.id.increaseParagraphSpacingBtn -> findViewById<AppCompatSeekBar>(R.id.paragraphSpacingSeekBar).let { it.progress = it.progress + 1 }
            R.id.increaseTextLetterSpacingBtn -> findViewById<AppCompatSeekBar>(R.id.textLetterSpacingSeekBar).let { it.progress = it.progress + 1 }

            R.id.reduceBodyMarginBottomBtn -> findViewById<AppCompatSeekBar>(R.id.bodyMarginBottomSeekBar).let { it.progress = it.progress - 1 }
            R.id.reduceBodyMarginLeftBtn -> findViewById<AppCompatSeekBar>(R.id.bodyMarginLeftSeekBar).let { it.progress = it.progress - 1 }
            R.id.reduceBodyMarginRightBtn -> findViewById<AppCompatSeekBar>(R.id.bodyMarginRightSeekBar).let { it.progress = it.progress - 1 }
            R.id.reduceBodyMarginTopBtn -> findViewById<AppCompatSeekBar>(R.id.bodyMarginTopSeekBar).let { it.progress = it.progress - 1 }
            R.id.reduceLineSpacingBtn -> findViewById<AppCompatSeekBar>(R.id.lineSpacingSeekBar).let { it.progress = it.progress - 1 }
            R.id.reduceParagraphSpacingBtn -> findViewById<AppCompatSeekBar>(R.id.paragraphSpacingSeekBar).let { it.progress = it.progress - 1 }
            R.id.reduceTextLetterSpacingBtn -> findViewById<AppCompatSeekBar>(R.id.textLetterSpacingSeekBar).let { it.progress = it.progress - 1 }

            R.id.singleSpacingBtn -> {
                settings.setParagraphSpacingMultiplier(1.0f)
                settings.setLineSpacingMultiplier(1.5f)

                bindSeekBars()
                listener?.onSpacingChanged()
            }

            R.id.doubleSpacingBtn -> {
                settings.setParagraphSpacingMultiplier(1.2f)
                settings.setLineSpacingMultiplier(1.8f)

                bindSeekBars()
                listener?.onSpacingChanged()
            }

            R.id.tripleSpacingBtn -> {
                settings.setParagraphSpacingMultiplier(1.8f)
                settings.setLineSpacingMultiplier(2.0f)

                bindSeekBars()
                listener?.onSpacingChanged()
            }

            // Chooses between the ZH and EN default constants of ReadPageSettings by
            // CDConstants.IS_CHINESE_LANGUAGE, for both paragraph and line spacing.
            R.id.defaultSpacingBtn -> {
                settings.setParagraphSpacingMultiplier(if (CDConstants.IS_CHINESE_LANGUAGE) ReadPageSettings.DEFAULT_PARAGRAPH_SPACING_MULTIPLIER_ZH else ReadPageSettings.DEFAULT_PARAGRAPH_SPACING_MULTIPLIER_EN)
                settings.setLineSpacingMultiplier(if (CDConstants.IS_CHINESE_LANGUAGE) ReadPageSettings.DEFAULT_LINE_SPACING_MULTIPLIER_ZH else ReadPageSettings.DEFAULT_LINE_SPACING_MULTIPLIER_EN)

                bindSeekBars()
                listener?.onSpacingChanged()
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    fun setListener(listener: AdjustListener?) {
        this.listener = listener
    }
}
