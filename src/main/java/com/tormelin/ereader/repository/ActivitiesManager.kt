/*
 * The synchronized lazy initialiser makes concurrent first callers share a single
 * ActivitiesRepository instance.
 */
package com.tormelin.ereader.repository

/**
 * Holds the one ActivitiesRepository the app shares, made on first use.
 */
object ActivitiesManager {

    private val repository by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ActivitiesRepository() }

    fun getActivitiesRepository(): ActivitiesRepository = repository
}
