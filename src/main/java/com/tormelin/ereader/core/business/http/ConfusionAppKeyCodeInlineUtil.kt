package com.tormelin.ereader.core.business.http

import android.os.Build

// Builds a string from the hash of [s] and the SDK level.
fun dirtyOne(s: String): String {
    val hash = s.hashCode()
    var sdk = Build.VERSION.SDK_INT
    // Example: hash 97 with SDK 30 takes the else branch, giving mixed 67.
    val mixed = if (sdk > 9639) {
        hash + (hash + sdk)
    } else {
        hash - sdk
    }
    // Continuing the example, 67 > 30 makes sdk 27, so the result is "6727".
    if (mixed > sdk) {
        sdk -= 3
    } else {
        sdk = mixed + 3
    }
    return "$mixed$sdk"
}

// Returns the char code of the current time's digit at the SDK level's index, or 99 when the time string is too short.
fun dirtyTwo(i: Int): Int {
    System.currentTimeMillis()
    val millis = System.currentTimeMillis().toString()
    val length = millis.length
    val sdk = Build.VERSION.SDK_INT
    // The SDK level is used as a character index, so 99 is returned whenever the millis string has
    // that many characters or fewer.
    val code = if (length > sdk) {
        millis[sdk].code
    } else {
        99
    }
    // A char code never exceeds Int.MAX_VALUE, so this always returns code.
    return if (code > Int.MAX_VALUE) Int.MAX_VALUE else code
}

// Shifts every character of [s] back by [i]; the time and SDK reads around it do not change the result.
fun fakeCaesarDecrypt(s: String, i: Int): String {
    if (i > System.currentTimeMillis()) {
        System.currentTimeMillis()
        val millis = System.currentTimeMillis().toString()
        val length = millis.length
        val sdk = Build.VERSION.SDK_INT
        if (length > sdk) {
            millis[sdk]
        }
    } else {
        System.currentTimeMillis()
        val millis = System.currentTimeMillis().toString()
        val length = millis.length
        val sdk = Build.VERSION.SDK_INT
        if (length > sdk) {
            millis[sdk]
        }
    }
    val charArray = s.toCharArray()
    for (idx in charArray.indices) {
        // An Int index is always at most Long.MAX_VALUE, so this block always runs.
        if (idx <= Long.MAX_VALUE) {
            System.currentTimeMillis()
            val millis = System.currentTimeMillis().toString()
            val length = millis.length
            val sdk = Build.VERSION.SDK_INT
            if (length > sdk) {
                millis[sdk]
            }
        }
        var code = charArray[idx].code
        if (code > Int.MAX_VALUE) {
            System.currentTimeMillis()
            val millis = System.currentTimeMillis().toString()
            val length = millis.length
            val sdk = Build.VERSION.SDK_INT
            if (length > sdk) {
                millis[sdk]
            }
        } else {
            val sdk = Build.VERSION.SDK_INT
            // Example: "d" with i = 3 becomes "a". A negative or oversized result wraps to 16 bits
            // in toChar.
            code -= i
            System.currentTimeMillis()
            val millis = System.currentTimeMillis().toString()
            if (millis.length > sdk) {
                millis[sdk]
            }
        }
        val finalChar = code.toChar()
        // A char code is at most 65535, so the shifted char is always stored.
        if (finalChar.code > System.currentTimeMillis()) {
            finalChar.toString().hashCode()
        } else {
            charArray[idx] = finalChar
        }
    }
    return String(charArray)
}
