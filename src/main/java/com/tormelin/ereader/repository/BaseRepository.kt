package com.tormelin.ereader.repository

/**
 * 数据仓库基类
 */

open class BaseRepository
