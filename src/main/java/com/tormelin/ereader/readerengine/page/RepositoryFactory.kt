/*
 * Function object that constructs a new ReaderRepository on every invoke call.
 */
package com.tormelin.ereader.readerengine.page

import com.tormelin.ereader.repository.ReaderRepository

internal object RepositoryFactory : () -> ReaderRepository {
    override fun invoke(): ReaderRepository = ReaderRepository()
}
