/*
 * Holds one tab's fixed text settings; Builder starts from defaults and changes only the fields
 * its setters are given.
 */
package com.tormelin.ereader.widget.verticaltablayout

/**
 * A tab's title: its text, the text colour when selected and when not, and the text size in sp.
 */
class TabItem(val title: String, val selectedColor: Int, val normalColor: Int, val textSize: Int) {

    class Builder {
        private var title = ""
        /**
         * These hex literals exceed Int's range, so they are Long; toInt keeps the low 32 bits,
         * the packed ARGB colour int Android uses.
         */
        private var selectedColor = 0xFFF44336.toInt()
        private var normalColor = 0xFF757575.toInt()
        private var textSize = 16

        fun setTitle(title: String) = apply { this.title = title }

        fun setTextColor(selectedColor: Int, normalColor: Int) = apply {
            this.selectedColor = selectedColor
            this.normalColor = normalColor
        }

        fun setTextSize(textSize: Int) = apply { this.textSize = textSize }

        fun build() = TabItem(title, selectedColor, normalColor, textSize)
    }
}
