package com.tormelin.ereader.core.kt

import java.io.File

fun File.renameInDir(newName : String) : Boolean {
    // The new name is resolved inside this file's own parent directory.
    val succeed = renameIfAbsent(File("${parent}${File.separator}${newName}"))
    return succeed
}

fun File.renameIfAbsent(newFile : File) : Boolean {
    // Returns false rather than replacing a file that already exists at the target.
    if (newFile.exists()) {
        return false
    }
    return renameTo(newFile)
}

/**
 * Renames the file to newName in its own folder, replacing a file already there.
 */
fun File.rename(newName: String): Boolean = renameTo(File(parentFile, newName))
