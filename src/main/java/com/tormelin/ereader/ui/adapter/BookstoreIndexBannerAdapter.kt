/*
 * Shows a list of image URLs as banner pages, building one rounded, center-cropped image view per
 * page and loading each URL into it with Glide. While loading, GlidePalette derives a color
 * palette from the bitmap and passes it, with its URL, to the registered listener.
 */
package com.tormelin.ereader.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.tormelin.ereader.core.widget.RoundCornerImageView
import com.github.florent37.glidepalette.BitmapPalette
import com.github.florent37.glidepalette.GlidePalette
import com.youth.banner.adapter.BannerAdapter

class BookstoreIndexBannerAdapter(imageList: ArrayList<String>) :
    BannerAdapter<String, BookstoreIndexBannerAdapter.BookstoreIndexBannerAdapterViewHolder>(imageList) {
    /**
     * Null until setPaletteListener is called; while null, palettes are still computed but
     * discarded.
     */
    private var paletteListener: PaletteListener? = null

    /**
     * 创建ViewHolder
     */
    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BookstoreIndexBannerAdapterViewHolder {
        val context = parent.context
        // The new view itself becomes the holder's item view, so it must be an ImageView for the
        // cast in the holder to succeed.
        val imageView = RoundCornerImageView(context).apply {
            radius =
                20.toFloat()
            layoutParams =
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        return BookstoreIndexBannerAdapterViewHolder(imageView)
    }

    override fun onBindView(holder: BookstoreIndexBannerAdapterViewHolder, data: String, position: Int, size: Int) {
        try {
            Glide.with(holder.imageView)
                .load(data)
                .listener(GlidePalette.with(data)
                    .use(2)
                    .intoCallBack(object : BitmapPalette.CallBack {
                        override fun onPaletteLoaded(palette: Palette?) {
                            // The URL is passed along so the listener can match the palette to its
                            // page; the palette may be null.
                            paletteListener?.onPaletteGenerated(data, palette)
                        }
                    })
                )
                .into(holder.imageView)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 定义接口
     */
    interface PaletteListener {
        fun onPaletteGenerated(url: String, palette: Palette?)
    }

    // 设置接口监听器
    fun setPaletteListener(listener: PaletteListener) {
        // Replaces any earlier listener, and takes effect for loads that finish afterwards.
        this.paletteListener = listener
    }
    /**
     * ViewHolder类
     */
    class BookstoreIndexBannerAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
         /**
          * Throws ClassCastException if given a view that is not an ImageView.
          */
         val imageView: ImageView = itemView as ImageView
    }
}
