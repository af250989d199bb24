/*
 * A dialog asking the user to enable notifications. It reports an exposure event when created,
 * reports a click position for each button, and dismisses itself on either press.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.tormelin.ereader.core.base.BaseDialog
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.util.NotificationUtil
import com.tormelin.ereader3.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class NotificationPermissionDialog(context: Context) : BaseDialog(context) {

    override fun getContentViewResId(): Int {
        return R.layout.notification_permission_reminder_dialog
    }

    override fun onCreateDialog(savedInstanceState: Bundle?) {
        super.onCreateDialog(savedInstanceState)

        findViewById<ImageView>(R.id.closeBtn).setOnClickListener {
            SensorsDataHelper.reportCDClickPosition(70030001L)

            dismiss()

            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        // Confirm dismisses before opening the notification settings and reports the same code as
        // the exposure. Close reports its own code.
        findViewById<TextView>(R.id.confirmBtn).setOnClickListener {
            SensorsDataHelper.reportCDClickPosition(70030000L)

            dismiss()

            NotificationUtil.openNotificationPermissionSetting(context)

            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        SensorsDataHelper.reportCDExposure(70030000L)
    }
}
