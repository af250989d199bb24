package com.tormelin.ereader.widget.verticaltablayout

/**
 * A tab's icon. The app's tabs have none (TabAdapter.getIcon gives null), so it carries nothing.
 */
class TabIcon
