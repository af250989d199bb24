/*
 * Turns custom fontc tags met during Html.fromHtml parsing into spans on the output text. On an
 * opening tag, handleTag clears the attribute map, fills it through readAttributes and records the
 * output length as spanStart. On the closing tag it records spanEnd and calls applySpans, which
 * turns the stored size, color, text-decoration, clickable and id values into spans over that
 * range. The map and both offsets hold one tag at a time and are not kept on a stack, so a nested
 * opening fontc replaces the outer tag's start and attributes.
 */
package com.tormelin.ereader.web

import android.graphics.Color
import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.util.TypedValue
import android.view.View
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.util.DisplayUtil
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import org.xml.sax.XMLReader
import java.lang.reflect.Field

class FontTagHandler : Html.TagHandler {
    private var spanStart: Int = 0
    private var spanEnd: Int = 0
    private val attributes = hashMapOf<String, String>()
    /**
     * Receives the parsed id when a clickable span is tapped; when null, a tap only reaches the
     * auto-track helper.
     */
    private var delegate: ViewClickListener? = null

    constructor()

    constructor(delegate: ViewClickListener?) : this() {
        this.delegate = delegate
    }

    companion object {
        const val sizeKey = "size"
        const val colorKey = "color"
        const val textDecorationKey = "text-decoration"
        /**
         * A value compared against the text-decoration attribute, not an attribute name.
         */
        const val lineThroughKey = "line-through"
        const val idKey = "id"
        const val clickableKey = "clickable"
    }

    // Reads the current tag's attributes from the parser's private fields through reflection
    fun readAttributes(reader: XMLReader) {
        try {
            val readerField: Field = reader.javaClass.getDeclaredField("theNewElement")
            readerField.isAccessible = true
            val elementField = readerField.get(reader)!!
            val elementFieldValue = elementField.javaClass.getDeclaredField("theAtts")
            elementFieldValue.isAccessible = true
            val attsField: Any = elementFieldValue.get(elementField)!!
            val dataField = attsField.javaClass.getDeclaredField("data")
            dataField.isAccessible = true
            val attributes = dataField.get(attsField) as Array<String>
            val indexField = attsField.javaClass.getDeclaredField("length")
            indexField.isAccessible = true
            val index = indexField.get(attsField) as Int
            // Each attribute takes five consecutive entries in data; the loop takes offset 1 of
            // each group as the name and offset 4 as the value, so for i = 1 the name is data[6]
            // and the value data[9].
            val pieceSize = 5
            for (i in 0 until index) {
                this.attributes[attributes[i * pieceSize + 1]] =
                    attributes[i * pieceSize + pieceSize - 1]
            }
        } catch (e: Exception) {
            // Any reflection failure is printed and leaves the map as handleTag cleared it, so
            // applySpans then adds no span.
            e.printStackTrace()
        }
    }

    fun applySpans(output: Editable) {
        try {
            val color = attributes[colorKey]
            val size = attributes[sizeKey]
            val textDecoration = attributes[textDecorationKey]
            val clickable = attributes[clickableKey]
            val idString = attributes[idKey]
            // Only the exact value "line-through" turns this on.
            val lineThrough = textDecoration == lineThroughKey
            if (!size.isNullOrEmpty()) {
                // The size is parsed as a float in sp units and converted to pixels; a non-numeric
                // size throws, which the outer catch prints, and no span is set for this tag.
                val pixelSize =
                    DisplayUtil.getRawSize(CDApplication.CONTEXT, TypedValue.COMPLEX_UNIT_SP, size.toFloat())
                output.setSpan(
                    AbsoluteSizeSpan(pixelSize.toInt()),
                    spanStart,
                    spanEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            // Without clickable, color wins over strike-through: a tag with both gets only the
            // color span.
            if (clickable.isNullOrEmpty()) {
                if (!color.isNullOrEmpty()) {
                    output.setSpan(
                        ForegroundColorSpan(Color.parseColor(color)),
                        spanStart,
                        spanEnd,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                } else if (lineThrough) {
                    output.setSpan(
                        StrikethroughSpan(),
                        spanStart,
                        spanEnd,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            } else {
                // With clickable set, color and decoration are applied through the paint on each
                // draw instead of as separate spans.
                output.setSpan(object : ClickableSpan() {
                    @SensorsDataInstrumented
                    override fun onClick(widget: View) {
                        try {
                            // A missing id is sent as 0; a non-numeric id throws before the
                            // delegate is called, but the click is still tracked below.
                            val id = if (idString.isNullOrEmpty()) "0" else idString
                            delegate?.onViewClick(widget, id.toInt())
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(widget)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        try {
                            // An empty or unparsable color throws here and is caught, so the paint
                            // keeps what super.updateDrawState set.
                            ds.color = Color.parseColor(color.orEmpty())
                            ds.isUnderlineText = lineThrough
                            ds.clearShadowLayer()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun handleTag(opening: Boolean, tag: String?, output: Editable?, xmlReader: XMLReader?) {
        if (tag != null && output != null && xmlReader != null) {
            // Attributes are read afresh for each opening fontc tag, so a fontc tag without a
            // color does not inherit the color of an earlier tag.
            if (tag.equals("fontc", ignoreCase = true)) {
                if (opening) {
                    attributes.clear()
                    readAttributes(xmlReader)
                    // If the output holds 10 characters at the opening tag and 15 at the closing
                    // one, the span covers offsets 10 to 15.
                    spanStart = output.length
                } else {
                    spanEnd = output.length
                    applySpans(output)
                }
            }
        }
    }
}
