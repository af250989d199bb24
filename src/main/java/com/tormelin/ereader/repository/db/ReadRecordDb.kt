/*
 * Declares an empty class with no members or behavior.
 */
package com.tormelin.ereader.repository.db

class ReadRecordDb
