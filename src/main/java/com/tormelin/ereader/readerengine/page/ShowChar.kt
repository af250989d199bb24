/*
 * Records one laid-out character: its text, selection flag, four corner points, measured width and
 * index.
 */
package com.tormelin.ereader.readerengine.page

import android.graphics.Point

class ShowChar {
    /**
     * Defaults to a single space, so an unset ShowChar still adds one character to TxtLine.text.
     */
    var data: String = " " // 数据
    var isSelected: Boolean = false // 是否选中
    var topLeftPosition: Point = Point()
    var topRightPosition: Point = Point()
    var bottomLeftPosition: Point = Point()
    var bottomRightPosition: Point = Point()
    var width: Float = 0f // 数据宽度
    var index: Int = 0

    override fun toString(): String {
        return "ShowChar [Data=$data, IsSelected=$isSelected, TopLeftPosition=$topLeftPosition, " +
                "TopRightPosition=$topRightPosition, BottomLeftPosition=$bottomLeftPosition, BottomRightPosition=$bottomRightPosition, " +
                "width=$width, Index=$index]"
    }
}
