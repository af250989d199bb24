package com.tormelin.ereader.repository.db

/**
 * Room rejects a converter class without methods, so ReaderDB registers this one (@TypeConverters) once it has some.
 */
class ReaderDBTypeConverters {
}
