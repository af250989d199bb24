/*
 * Member-free marker interface that bounds BaseDao's type parameter.
 */
package com.tormelin.ereader.repository.db.entity

interface ReadRecordModel {
    // 数据库Model基类，用于DAO统一化处理，可根据需要添加公共字段
}
