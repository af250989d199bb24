/*
 * Value holder whose position and sectionType default to -1 and whose book list defaults to empty.
 */
package com.tormelin.ereader.model

data class LocalBookstoreIndexRefreshData(
    val position: Int = -1,
    val sectionType: Int = -1,
    val bookList: ArrayList<BookstoreIndexSectionBook> = ArrayList()
)
