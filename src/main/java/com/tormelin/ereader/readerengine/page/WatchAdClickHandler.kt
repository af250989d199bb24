/*
 * Click handler posting to the "readBookNormalWatchAdClick" channel; the clicked view is unused.
 */
package com.tormelin.ereader.readerengine.page

import android.view.View
import com.jeremyliao.liveeventbus.LiveEventBus

internal val WatchAdClickHandler =
    { _: View ->
        LiveEventBus.get<Unit>("readBookNormalWatchAdClick").post(Unit)
    }
