/*
 * Adds Activity extension functions that hide or show the status bar by handing the activity's
 * window to ImmersionBar.
 */
@file:JvmName("Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww")

package com.gyf.immersionbar.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww

import android.app.Activity

import com.gyf.immersionbar.ImmersionBar

fun Activity.hideStatusBar() {
    ImmersionBar.hideStatusBar(window)
}

fun Activity.showStatusBar() {
    ImmersionBar.showStatusBar(window)
}
