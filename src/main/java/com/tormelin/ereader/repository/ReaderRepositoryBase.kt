/*
 * An empty open class, extended by ReaderRepository, with no members.
 */
package com.tormelin.ereader.repository

open class ReaderRepositoryBase
