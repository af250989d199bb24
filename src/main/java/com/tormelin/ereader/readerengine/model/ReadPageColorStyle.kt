/*
 * Describes one reader page color style: title and text colors, a background that is either a
 * color or an image, and an id prefixed by style kind. getBgBitmap loads the image from assets or
 * from a downloaded file, sampled against the screen size. It returns null for color backgrounds
 * or when loading fails. When the downloaded file is missing, it asks BookDataManager to download
 * it and returns null, so the image can only appear on a later call.
 */
package com.tormelin.ereader.readerengine.model

import android.graphics.Bitmap
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.util.ImageUtil
import com.tormelin.ereader.repository.BookDataManager
import com.tormelin.ereader3.R
import java.io.File

/**
 *@description 阅读界面样式
 */
data class ReadPageColorStyle(
    val id: Int,
    val isCustom: Boolean, // 是否自定义
    val isNight: Boolean, // 是否是使用夜间模式
    val name: String,
    val titleColor: Int = CDApplication.RESOURCE_CONTEXT.resources.getColor(R.color.read_title_color_1),
    val textColor: Int = CDApplication.RESOURCE_CONTEXT.resources.getColor(R.color.read_text_color_1),
    val bgType: Int = BG_TYPE_DEFAULT,
    val bgColor: Int = CDApplication.RESOURCE_CONTEXT.resources.getColor(R.color.read_background_1),
    val bgFileName: String = "",
    val thumbnailImgUrl: String = "",
    val bgImgUrl: String = "",
    val isTrial: Boolean = false,
) {

    /**
     * bgType chooses which branch getBgBitmap and bgIsColor take.
     */
    companion object {
        // 背景类型 0: 默认 1: 颜色 2: assets中文件 3: 下载的图片文件
        const val BG_TYPE_DEFAULT = 0
        const val BG_TYPE_COLOR = 1
        const val BG_TYPE_ASSETS = 2
        const val BG_TYPE_FILE = 3
    }

    /**
     * 返回完整ID
     */
    fun getFullId(): String {
        // 前缀区分类型: sf 自定义, nc 夜间, dc 其他; 后接id
        return if (isCustom) "sf$id" else if (isNight) "nc$id" else "dc$id"
    }

    /**
     * Types 0 and 1 are color backgrounds, and types 2 and 3 are image backgrounds.
     */
    fun bgIsColor(): Boolean {
        return bgType == BG_TYPE_DEFAULT || bgType == BG_TYPE_COLOR
    }

    fun getBgBitmap(): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            if (bgType != BG_TYPE_ASSETS && bgType != BG_TYPE_FILE) {
                return null
            }
            // A blank file name leaves nothing to load, even for image types.
            if(bgFileName.isBlank()){
                return null
            }
            // 当前屏幕宽度和高度
            val metrics = CDApplication.INSTANCE.resources.displayMetrics
            val displayWidth = metrics.widthPixels
            val displayHeight = metrics.heightPixels
            // Screen width and height are passed as the sampling targets for both image sources.
            bitmap = if(bgType==BG_TYPE_ASSETS){
                ImageUtil.getAssetsBitmapWithSample(
                    CDApplication.INSTANCE.assets, bgFileName, displayWidth,
                    displayHeight
                )
            } else {
                val bgPath = BookDataManager
                    .getBgImgSavePath(bgFileName)
                val bgImgFile = File(bgPath)
                // For type 3 the file must already be saved locally; otherwise a download of this
                // style's image is started and null is returned.
                if (bgImgFile.exists()) {
                    ImageUtil.getBitmapWithSample(
                        bgPath,
                        displayWidth, displayHeight
                    )
                } else {
                    // 本地没有背景图时触发下载
                    BookDataManager.downloadBgImage(this)
                    null
                }
            }

        } catch (e: Exception) {
            // An exception inside the branch is thrown before bitmap is assigned, so this returns
            // null.
            return bitmap
        }
        return bitmap
    }

    /**
     * The same path getBgBitmap reads (keyed on bgFileName); other types get an empty string.
     */
    fun getBgBitmapDownloadSavePath(): String {
        if (bgType != BG_TYPE_FILE) {
            return ""
        }
        val bgPath = BookDataManager.getBgImgSavePath(bgFileName)
        return bgPath
    }
}
