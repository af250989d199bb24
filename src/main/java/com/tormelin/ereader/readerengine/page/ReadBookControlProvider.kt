/*
 * Lambda returning the shared ReadPageSettings instance each time it is invoked.
 */
package com.tormelin.ereader.readerengine.page

internal val ReadBookControlProvider =
    { ReadPageSettings.getInstance() }
