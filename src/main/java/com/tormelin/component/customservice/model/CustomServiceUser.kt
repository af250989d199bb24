/*
 * Immutable user profile whose id, nickname, avatar and avatar frame default to empty strings.
 */
package com.tormelin.component.customservice.model

data class CustomServiceUser(
    val userId: String="",
    val nickname: String="",
    val headUrl: String="",
    val headFrameUrl: String=""
)
