/*
 * Returns a payment token, reusing PayManager's stored one when both it and userId are set;
 * otherwise it stores a new random value in hex as userId and its RSA-encrypted hex as payToken.
 */
package com.tormelin.ereader.pay.base

import com.tormelin.ereader.pay.base.impl.RSAUtil
import java.security.SecureRandom

/**
 * 已有支付令牌和十六进制密钥时直接返回令牌；
 * 否则随机生成密钥，转为十六进制保存，再经 RSA 加密后保存为令牌（加密失败时保存原始串）
 */
internal suspend fun randomKey(): String? {
    if (!PayManager.payToken.isNullOrEmpty() && !PayManager.userId.isNullOrEmpty()) {
        return PayManager.payToken
    }
    var userId = SecureRandom().nextLong().toString()
    // Keeps the first four characters with any minus sign counted, so -7312... gives -731.
    userId = if (userId.length > 4) userId.substring(0, 4) else "xxxx"
    userId = "46304531443243334234" + userId
    val hexUserId = RSAUtil.bytesToHexString(userId.toByteArray())
    PayManager.userId = hexUserId
    try {
        userId = RSAUtil.bytesToHexString(
            RSAUtil.encryptWithRsa(
                hexUserId.toByteArray(),
                "e9fcb7f959934c422f6f178c608db9809a17d885f45d90351d2c1d4a5f27e83374bca21c36035208b2b24645bd72a3165449351e0e7d1783ab624b9c866ce583"
            )
        )
    } catch (e: Exception) {
        e.printStackTrace()
    }
    // If encryption threw, this stores the unencrypted prefixed string instead.
    PayManager.payToken = userId
    return PayManager.payToken
}
