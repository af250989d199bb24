// What the kotlin-android-extensions plugin generated for layout activity_bind_email: its views by id.
@file:JvmName("ActivityBindEmailKt")

package kotlinx.android.synthetic.main.activity_bind_email

import com.tormelin.ereader3.R

/**
 * backBtn looks up the same R.id.backBtn as other layouts' backBtn properties; the imported
 * package decides only the declared type.
 */
val android.app.Activity.backBtn: android.view.View get() = findViewById(R.id.backBtn)
val android.app.Activity.titleView: android.widget.TextView get() = findViewById(R.id.titleView)
/**
 * Cast on read: a view other than an EditText under this id throws ClassCastException.
 */
val android.app.Activity.emailView: android.widget.EditText get() = findViewById(R.id.emailView)
val android.app.Activity.bindEmailBtn: android.view.View get() = findViewById(R.id.bindEmailBtn)
