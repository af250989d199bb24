package com.tormelin.ereader.model

import com.google.gson.annotations.SerializedName

/**
 * 分页相关数据对象
 */

data class Pagination (
	// 当前第几页
	@SerializedName("PageIndex")
	val pageIndex: Int = 0,

	// 共多少页
	@SerializedName("PageNum")
	val pageNum: Int = 0,

	// 每页多少条数据
	@SerializedName("PageSize")
	val pageSize: Int = 0,

	// 共多少条数据
	@SerializedName("RecordNum")
	val recordNum: Int = 0
)
