package com.tormelin.ereader.ui.fragment

import androidx.fragment.app.Fragment

/**
 * A blank page, for a pager position that has no tab behind it.
 */
class EmptyFragment : Fragment()
