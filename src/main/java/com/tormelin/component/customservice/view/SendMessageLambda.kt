package com.tormelin.component.customservice.view

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import com.tormelin.component.core.CDComponent
import com.tormelin.component.customservice.CDCustomService
import com.tormelin.component.customservice.db.CustomServiceDbMsg
import com.tormelin.component.customservice.model.RequestResult
import com.tormelin.component.customservice.repository.SendCustomServiceMessage
import java.io.ByteArrayOutputStream
import java.io.File

class SendMessageLambda(
    private val msg: CustomServiceDbMsg,
    private val viewModel: CustomServiceChatViewModel
) {
    suspend fun invoke() {
        //压缩
        val image = msg.msg.content
        val imageFile = File(image)
        val imageBase64: String = if (imageFile.exists()) {
            var baos: ByteArrayOutputStream? = null
            var base64 = ""
            try {
                val bitmap =
                    BitmapFactory.decodeStream(
                        CDComponent.context.contentResolver.openInputStream(
                            Uri.fromFile(imageFile)
                        )
                    )
                if (bitmap != null && !bitmap.isRecycled) {
                    baos = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                    base64 = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP)
                }
            } catch (e: Exception) {
                runCatching { baos?.close() }
                base64 = ""
            }
            base64
        } else {
            ""
        }
        val result = if (imageBase64.isNotBlank()) {
            CDCustomService.customServiceRepository.execute(
                SendCustomServiceMessage(
                    CDCustomService.customServiceRepository,
                    viewModel.peerUser.userId, "", imageBase64
                )
            )
        } else {
            CDCustomService.customServiceRepository.execute(
                SendCustomServiceMessage(
                    CDCustomService.customServiceRepository,
                    viewModel.peerUser.userId, msg.msg.content, ""
                )
            )
        }
        when (result) {
            is RequestResult.Error -> {
                msg.sendSuccess = false
                CDCustomService.dbDao.updateMessage(msg)
                viewModel.messages.postValue(viewModel.messages.value)
            }
            is RequestResult.Success -> {
                msg.showTime = true
                msg.sendSuccess = true
                result.value?.let { value ->
                    val dbMsgList = CDCustomService.dbDao.getAllMessages(viewModel.peerUser.userId)
                    msg.showTime =
                        if (dbMsgList?.isNotEmpty() == true && (dbMsgList.size > 1))
                            isExpired(
                                viewModel,
                                dbMsgList[1].timestampInMillis,
                                value.timestampInMillis
                            )
                        else true
                    msg.timestampInMillis = value.timestampInMillis
                    msg.timestampStr = value.timestampStr
                }
                CDCustomService.dbDao.updateMessage(msg)
                viewModel.messages.postValue(viewModel.messages.value)
                CDCustomService.pullMessage()
            }
        }
    }
}
