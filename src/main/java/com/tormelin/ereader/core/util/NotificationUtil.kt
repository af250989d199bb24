/*
 * Posts notifications through one app-wide channel and helps check or open the user's notification
 * settings. notify registers the channel on O and above, wraps the tap intent in a PendingIntent
 * keyed by the notification id, then builds an auto-cancelling notification and posts it under
 * that same id. The settings opener goes to the notification page on O and above and to the app
 * details page below that.
 */
package com.tormelin.ereader.core.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

object NotificationUtil {

    private const val CHANNEL_ID = "default"

    /**
     * Posts a notification under id that opens intent when tapped; on O and above it goes to one
     * app channel named channelName. badge is the count launchers may show.
     */
    fun notify(
        context: Context,
        id: Int,
        smallIcon: Int,
        channelName: String,
        title: String?,
        content: String?,
        intent: Intent,
        badge: Int
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel whose id already exists does not reset it, so doing this on every
            // call is harmless.
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        var flags = PendingIntent.FLAG_UPDATE_CURRENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags = flags or PendingIntent.FLAG_IMMUTABLE
        // The request code is the notification id, so different ids keep separate PendingIntents.
        // FLAG_UPDATE_CURRENT refreshes the extras of one already issued for the same id and
        // intent.
        val pendingIntent = PendingIntent.getActivity(context, id, intent, flags)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(smallIcon)
            .setContentTitle(title)
            .setContentText(content)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setNumber(badge)
            .build()
        // Posting again with an id that is already showing replaces that notification.
        NotificationManagerCompat.from(context).notify(id, notification)
    }

    fun isNotificationPermissionEnabled(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    /**
     * Opens the system page where the user turns this app's notifications on.
     */
    fun openNotificationPermissionSetting(context: Context) {
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        } else {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
        }
        // NEW_TASK lets a non-Activity context, such as the application, start the page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            // If no activity on the device handles the intent, the failure is only logged.
            e.printStackTrace()
        }
    }
}
