/*
 * Implementers expose the page controller they hold, or null when there is none.
 */
package com.tormelin.ereader.readerengine.page

/**
 * A view that shows the pages of a [ReadPageController] (the reading page).
 */
interface ReadPageControllerView {
    fun pageController(): ReadPageController?
}
