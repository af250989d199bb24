/*
 * Saves the picture shown by ViewPictureActivity to the device gallery. save downloads the
 * original-size file through Glide, derives a title from the URL, decodes the file to a bitmap and
 * inserts it into MediaStore, then asks the media scanner to scan the downloaded file. Every
 * outcome is reported with a long toast, and each toast is shown on Dispatchers.Main.
 */
package com.tormelin.component.customservice.view

import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.provider.MediaStore
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.tormelin.component.core.CDComponent
import com.tormelin.component.customservice.R
import java.io.File
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PictureSaveTask(private val activity: ViewPictureActivity) {

    suspend fun save() {
        // submit().get() blocks until the download finishes. Any exception becomes a failure toast
        // and null, and a null result ends save below.
        val picture: File? = try {
            Glide.with(activity)
                .download(activity.pictureUrl)
                .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .get()
        } catch (t: Exception) {
            withContext(Dispatchers.Main) {
                Toast.makeText(
                    CDComponent.context,
                    R.string.cdc_cs_picture_download_failed,
                    Toast.LENGTH_LONG
                ).show()
            }
            null
        }

        if (picture == null) {
            return
        }

        // Takes the last path segment and drops any query string. For example, ".../img/a.png?x=1"
        // gives "a.png". A URL with no slash falls back to the current time in milliseconds.
        val firstSlash = activity.pictureUrl.lastIndexOf("/")
        val questionMark = activity.pictureUrl.indexOf("?")
        val name = when {
            firstSlash == -1 -> Calendar.getInstance().timeInMillis.toString()
            // Cutting at the question mark only happens when it comes after the slash, so the
            // substring range is never reversed. Otherwise the whole tail after the slash is kept.
            questionMark > 0 && questionMark > firstSlash -> {
                activity.pictureUrl.substring(firstSlash + 1, questionMark)
            }
            else -> activity.pictureUrl.substring(firstSlash + 1)
        }

        try {
            // Decoding and inserting share one try block. A failure in either step shows the
            // save-failed toast instead of the success toast.
            val bitmap = MediaStore.Images.Media.getBitmap(
                activity.contentResolver,
                Uri.fromFile(picture)
            )

            MediaStore.Images.Media.insertImage(
                activity.contentResolver,
                bitmap,
                "cd_cs_pic_$name",
                null
            )
            withContext(Dispatchers.Main) {
                Toast.makeText(
                    CDComponent.context,
                    R.string.cdc_cs_picture_saved_to_gallery,
                    Toast.LENGTH_LONG
                ).show()
            }
        } catch (t: Exception) {
            withContext(Dispatchers.Main) {
                Toast.makeText(
                    CDComponent.context,
                    R.string.cdc_cs_picture_save_failed,
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        // The scan runs even when the gallery insert failed. Its callback passes the scanned path
        // and uri on to sendMediaScanBroadcast.
        MediaScannerConnection.scanFile(
            activity, arrayOf(picture.absolutePath), null
        ) { path, uri ->
            sendMediaScanBroadcast(activity, path, uri)
        }
    }

    private fun sendMediaScanBroadcast(
        output: ViewPictureActivity,
        path: String?,
        uri: Uri?
    ) {
        // Only the uri from the scan callback is placed in the intent; path is ignored.
        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        mediaScanIntent.data = uri
        output.sendBroadcast(mediaScanIntent)
    }
}
