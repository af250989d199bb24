// What the kotlin-android-extensions plugin generated for layout activity_about: its views by id.
@file:JvmName("ActivityAboutKt")

package kotlinx.android.synthetic.main.activity_about

import com.tormelin.ereader3.R

/**
 * Each property searches the activity's views by id on every read and keeps nothing, so it finds
 * these views only once this layout is the content view.
 */
val android.app.Activity.backBtn: android.view.View get() = findViewById(R.id.backBtn)
val android.app.Activity.titleView: android.widget.TextView get() = findViewById(R.id.titleView)
val android.app.Activity.versionView: android.widget.TextView get() = findViewById(R.id.versionView)
/**
 * The declared type is cast on read, so versionCodeView must be a TextView or reading throws
 * ClassCastException.
 */
val android.app.Activity.versionCodeView: android.widget.TextView get() = findViewById(R.id.versionCodeView)
val android.app.Activity.dividerQQView: android.view.View get() = findViewById(R.id.dividerQQView)
val android.app.Activity.qqView: android.view.View get() = findViewById(R.id.qqView)
val android.app.Activity.clearReadCacheView: android.view.View get() = findViewById(R.id.clearReadCacheView)
