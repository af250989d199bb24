/*
 * One page of book comments: the book details, the regular and hot comment lists, and the total
 * page count.
 */
package com.tormelin.ereader.model

import java.util.ArrayList

data class CommentListPage(
    // 书籍信息
    val book: CommentBook = CommentBook(),
    
    val commentList: ArrayList<Comment> = arrayListOf(),
    
    // 热门评论列表
    val commentListByHot: ArrayList<Comment> = arrayListOf(),
    
    // 总页数
    val pageCount: Int = 0
)
