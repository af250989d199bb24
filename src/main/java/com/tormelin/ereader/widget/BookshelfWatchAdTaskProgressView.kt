/*
 * Shows progress as a foreground drawable revealed upward from the bottom of the view, over a
 * fixed background. setProgress scales the foreground's intrinsic height by the fraction and
 * invalidates. onDraw then clips the canvas to a strip of that height at the bottom before drawing
 * the foreground.
 */
package com.tormelin.ereader.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.FloatRange
import com.tormelin.ereader3.R

class BookshelfWatchAdTaskProgressView:FrameLayout
{
    private var progressHeight: Int =0
    private var freezing: Boolean = false
    private lateinit var foreground: Drawable
    constructor(context: Context, attrs:AttributeSet):super(context,attrs){

        initDrawables()
    }

    @get:JvmName("getIsFreezing")
    val isFreezing
        get() = freezing

    fun setProgress(@FloatRange(from = 0.0, to = 1.0) progress:Float){
        // Any progress other than exactly 1 counts as freezing; 0.5 with a 40 px tall foreground
        // gives progressHeight 20.
        freezing = progress != 1f
        progressHeight=(foreground.intrinsicHeight*progress).toInt()
        invalidate()
    }

    fun initDrawables(){
        setBackgroundResource(R.drawable.bookshelf_watch_ad_task_progress_bg)
        foreground = resources.getDrawable(R.drawable.bookshelf_watch_ad_task_progress_fg)
        foreground.setBounds(
                0,
                0,
                foreground.intrinsicWidth,
                foreground.intrinsicHeight
        )
        // The foreground starts fully revealed until setProgress is first called.
        progressHeight = foreground.intrinsicHeight
    }

    override fun onDraw(canvas: Canvas) {
        canvas.run {
            save()
            if(isEnabled){
                clipRect(0, measuredHeight - progressHeight, measuredWidth, measuredHeight)
            }
            else{
                // When disabled the clip has zero height, so only the background shows.
                clipRect(0, measuredHeight, measuredWidth, measuredHeight)
            }

            foreground.draw(canvas)

            restore()
        }

        super.onDraw(canvas)
    }
}
