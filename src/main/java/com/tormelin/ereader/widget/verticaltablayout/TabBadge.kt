package com.tormelin.ereader.widget.verticaltablayout

/**
 * A tab's badge. The app's tabs have none (TabAdapter.getBadge gives null), so it carries nothing.
 */
class TabBadge
