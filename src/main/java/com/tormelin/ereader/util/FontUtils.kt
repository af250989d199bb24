/*
 * Builds the paths of downloaded font files under the app's base folder and checks whether a file
 * is there. prepare should run before fonts are written there, since it creates the folder.
 */
package com.tormelin.ereader.util

import com.tormelin.ereader.core.business.CDConstants
import java.io.File

/**
 * Downloaded fonts: each is a file named after the font in `<baseDir>/fonts`, the folder the font
 * list adapter and AppBizUtils.isFontExists read.
 */
object FontUtils {

    /** Creates the fonts folder when it is missing. */
    fun prepare() {
        // With an empty name the path ends in "/fonts/", so mkdirs creates that folder and any
        // missing parents.
        File(FontFileUtil.getFontFilePath("")).mkdirs()
    }

    object FontFileUtil {
        fun getFontFilePath(fontName: String): String = CDConstants.baseDirPath + "/fonts/" + fontName

        fun isFontFileExists(fontName: String): Boolean = File(getFontFilePath(fontName)).exists()
    }
}
