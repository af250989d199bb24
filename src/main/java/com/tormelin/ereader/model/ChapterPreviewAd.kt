/*
 * Describes one chapter-preview ad read from JSON, and turns its numeric codes into yes/no checks.
 * isAdValid looks at adShowType and the link. The other checks look at watchAdShowType and, for
 * the finish check, the watch counts.
 */
package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * 广告预览信息
 *
 * @param
 * id：序号
 * unitID：广告ID
 * adType：广告类型
 * adShowType：广告展示方式（3：可配置类型广告，需有跳转链接）
 * titleFirstLine：标题第一行文字
 * titleSecondLine： 标题第二行文字
 * ndActionLink: 跳转链接
 * watchAdShowType  0：普通类型 1：看广告任务（多广告源类型） 2：看广告任务（单广告源类型）
 * maxWatchNum  看广告任务总数
 * currentWatchNum  看广告任务当前数量
 */
data class ChapterPreviewAd(
    @SerializedName("Id")
    val id: Int = 0,
    @SerializedName("UnitID")
    val unitID: String = "",
    @SerializedName("AdType")
    val adType: Int = 0,
    @SerializedName("AdShowType")
    val adShowType: Int = 0,
    @SerializedName("TitleFirstLine")
    val titleFirstLine: String = "",
    @SerializedName("TitleSecondLine")
    val titleSecondLine: String = "",
    @SerializedName("NdactionLink")
    val ndActionLink: String = "",
    @SerializedName("ShowType")
    val watchAdShowType: Int = 0,
    @SerializedName("MaxWatchNum")
    val maxWatchNum: Int = 0,
    @SerializedName("CurrentWatchNum")
    val currentWatchNum: Int = 0
) {
    /**
     * The ad counts as valid only when adShowType is 3 and ndActionLink has some non-space text.
     * For example, type 3 with a link of "  " gives false.
     */
    fun isAdValid(): Boolean {
        return adShowType == 3 && !ndActionLink.isNullOrBlank()
    }

    /**
     * Code 0 is the normal type. A code outside 0, 1 and 2 matches none of these type checks.
     */
    fun isNormalWatchAdType(): Boolean = watchAdShowType == 0

    // 看广告任务（多广告源类型）
    fun isWatchAdTaskTypeMulti(): Boolean = watchAdShowType == 1

    // 看广告任务（单广告源类型）
    fun isWatchAdTaskTypePoint(): Boolean = watchAdShowType == 2

    // 是否为看广告任务类型
    fun isWatchAdTaskType(): Boolean = watchAdShowType == 1 || watchAdShowType == 2

    /**
     * This returns true only for type 1 when currentWatchNum exactly equals maxWatchNum. For
     * example, 3 of 3 gives true, and 4 of 3 gives false. Type 2 always gives false.
     */
    fun isWatchAdTaskFinish(): Boolean = watchAdShowType == 1 && currentWatchNum == maxWatchNum
}
