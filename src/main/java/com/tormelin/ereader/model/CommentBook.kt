/*
 * Book summary carried by a comment page; score and star are strings, not numbers.
 */
package com.tormelin.ereader.model

data class CommentBook(
    val author: String = "",
    val bookId: String = "",
    
    val commentCount: Int = 0,
    
    val cover: String = "",

    val name: String = "",

    val readNum: Int = 0,
    
    val score: String = "",
    
    val star: String = ""
)
