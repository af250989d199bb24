package com.tormelin.ereader.repository.db

/**
 * Registered on ReaderDB; converter methods added here become usable by every entity.
 */
class ReaderDBTypeConverters {
}
