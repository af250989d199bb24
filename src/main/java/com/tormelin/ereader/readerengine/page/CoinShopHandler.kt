/*
 * Click handler that reports a click position to analytics, then posts to the
 * "readPagePayHintShowCoinShopView" event channel; the clicked view is ignored.
 */
package com.tormelin.ereader.readerengine.page

import android.view.View
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.jeremyliao.liveeventbus.LiveEventBus

internal val COIN_SHOP_CLICK_HANDLER =
    { _: View ->
        SensorsDataHelper.reportCDClickPosition(50170000)
        LiveEventBus.get<Unit>("readPagePayHintShowCoinShopView").post(Unit)
    }
