/*
 * Routes drags on the margin and spacing seek bars into the reader settings held by the popup
 * view. Each change first writes the new value to view.settings. Margin changes then redraw the
 * preview and call onMarginChanged. Spacing changes instead update a value label and call
 * onSpacingChanged. Analytics tracking fires once, when a touch ends.
 */
package com.tormelin.ereader.readerengine.popupwindow

import android.widget.SeekBar
import android.widget.TextView

import com.tormelin.ereader3.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class ReadAdjustMarginSeekBarListener constructor(val view: ReadAdjustMarginPopView) :
    SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, data: Int, fromUser: Boolean) {
        // Progress changed from code is ignored, so setting a bar's position programmatically
        // never writes settings back or fires the callbacks.
        if (!fromUser) {
            return
        }
        // A seek bar id not listed here changes nothing.
        when (seekBar.id) {
            R.id.bodyMarginBottomSeekBar -> {
                view.settings.setBodyMarginBottom(data)
                view.refreshPreview()
                view.seekBarListener?.onMarginChanged()
            }
            R.id.bodyMarginLeftSeekBar -> {
                view.settings.setBodyMarginLeft(data)
                view.refreshPreview()
                view.seekBarListener?.onMarginChanged()
            }
            R.id.bodyMarginRightSeekBar -> {
                view.settings.setBodyMarginRight(data)
                view.refreshPreview()
                view.seekBarListener?.onMarginChanged()
            }
            R.id.bodyMarginTopSeekBar -> {
                view.settings.setBodyMarginTop(data)
                view.refreshPreview()
                view.seekBarListener?.onMarginChanged()
            }
            // For example, progress 15 gives 0.5 + 15/10 = 2.0, and the label shows "2.0". Spacing
            // branches do not call refreshPreview.
            R.id.lineSpacingSeekBar -> {
                // Progress maps to a multiplier starting at 0.5 in steps of 0.1
                view.settings.setLineSpacingMultiplier(0.5f + data * 1.0f / 10)
                (view.findCachedView(com.tormelin.app.ereader.R.id.lineSpacingValueView) as TextView).text =
                    String.format("%.1f", view.settings.lineSpacingMultiplier)
                view.seekBarListener?.onSpacingChanged()
            }
            R.id.paragraphSpacingSeekBar -> {
                // Progress maps to a multiplier starting at 1.0 in steps of 0.1
                view.settings.setParagraphSpacingMultiplier(1.0f + data * 1.0f / 10)
                (view.findCachedView(com.tormelin.app.ereader.R.id.paragraphSpacingValueView) as TextView).text =
                    String.format("%.1f", view.settings.paragraphSpacingMultiplier)
                view.seekBarListener?.onSpacingChanged()
            }
            // For example, progress 50 gives -0.5 + 50/100 = 0.0, shown with two decimals as
            // "0.00".
            R.id.textLetterSpacingSeekBar -> {
                // Progress maps to a spacing starting at -0.5 in steps of 0.01
                view.settings.setTextLetterSpacing(-0.5f + data * 1.0f / 100)
                (view.findCachedView(com.tormelin.app.ereader.R.id.textLetterSpacingValueView) as TextView).text =
                    String.format("%.2f", view.settings.textLetterSpacing)
                view.seekBarListener?.onSpacingChanged()
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    /**
     * Analytics reports the seek bar once per drag, when it ends, not at every progress step.
     */
    @SensorsDataInstrumented
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        SensorsDataAutoTrackHelper.trackViewOnClick(seekBar)
    }
}
