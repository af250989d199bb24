package com.tormelin.component.customservice.view

import com.tormelin.component.core.CDRouter
import com.tormelin.component.customservice.CDCustomService
import com.tormelin.component.customservice.db.CustomServiceDbMsg
import java.util.ArrayList

class ReportExposureLambda(private val positions: ArrayList<Int>, private val msgs: List<CustomServiceDbMsg>) {
    suspend fun invoke() {
        val report = ArrayList<String>()
        positions.forEach {
            val msg = msgs.getOrNull(it)
            if (msg?.cdTrackPosition?.isNotBlank() == true) {
                report.add(msg.cdTrackPosition!!)
            }
        }
        if (report.isNotEmpty()) {
            CDRouter.getAnalyticsSaService()?.reportCDExposure(CDCustomService._notificationAssistantExposureReportPositionId, report)
        }
    }
}
