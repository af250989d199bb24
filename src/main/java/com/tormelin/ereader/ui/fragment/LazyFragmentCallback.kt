/*
 * Contract for a fragment to report, through one Boolean, whether it loads lazily.
 */
package com.tormelin.ereader.ui.fragment

interface LazyFragmentCallback {

    fun isLazyLoad(): Boolean
}
