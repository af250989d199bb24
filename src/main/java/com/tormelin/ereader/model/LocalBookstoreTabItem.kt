/*
 * Serializable tab descriptor whose every field has a default, so it can be built with any subset
 * of arguments.
 */
package com.tormelin.ereader.model

import java.io.Serializable

data class LocalBookstoreTabItem(
    val position: Int = 0,
    val type: Int = 0,
    val customToolBar: Boolean = false,
    val title: String = "",
    val id: Int = ID_DEFAULT,
    val cdTrackPosition: String = "",
) : Serializable {
    companion object {
        /**
         * Candidate values for type, numbered 1 to 4; the constructor default of 0 matches none of
         * them.
         */
        const val TYPE_INDEX = 1 // 书城index类型
        const val TYPE_RANK = 2 // 书城排行类型
        const val TYPE_CATEGORY = 3 // 书城分类页类型
        const val TYPE_SERVER = 4 // 书城自定义页类型

        /**
         * Used as the constructor default for id.
         */
        const val ID_DEFAULT = -1
    }
}
