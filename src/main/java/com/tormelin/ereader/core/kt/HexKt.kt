/*
 * Joins the bytes into lowercase hex, two digits for each byte.
 */
package com.tormelin.ereader.core.kt

fun ByteArray.toHexString(): String {
    return joinToString(separator = "", transform = HexByteFormatter)
}

private object HexByteFormatter : (Byte) -> String {
    override fun invoke(
        byte : Byte
    ): String {
        // Negative bytes print unsigned, so -1 becomes ff.
        return String.format("%02x", byte)
    }

}
