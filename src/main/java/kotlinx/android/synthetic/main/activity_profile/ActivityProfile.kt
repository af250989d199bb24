// What the kotlin-android-extensions plugin generated for layout activity_profile: its views by id.
@file:JvmName("ActivityProfileKt")

package kotlinx.android.synthetic.main.activity_profile

import com.tormelin.ereader3.R

/**
 * Each property resolves its view anew on every read, with its declared type applied as a cast.
 */
val android.app.Activity.backBtn: android.view.View get() = findViewById(R.id.backBtn)
val android.app.Activity.titleView: android.widget.TextView get() = findViewById(R.id.titleView)
/**
 * The containers are typed View, enough for click listeners and visibility; anything specific to
 * their layout class needs a cast.
 */
val android.app.Activity.avatarContainer: android.view.View get() = findViewById(R.id.avatarContainer)
/**
 * headView and headFrameView are separate ids, each looked up on its own, and both must be
 * ImageViews or the read throws ClassCastException.
 */
val android.app.Activity.headView: android.widget.ImageView get() = findViewById(R.id.headView)
val android.app.Activity.headFrameView: android.widget.ImageView get() = findViewById(R.id.headFrameView)
val android.app.Activity.accountView: android.widget.TextView get() = findViewById(R.id.accountView)
val android.app.Activity.nicknameContainer: android.view.View get() = findViewById(R.id.nicknameContainer)
val android.app.Activity.nicknameView: android.widget.TextView get() = findViewById(R.id.nicknameView)
val android.app.Activity.genderContainer: android.view.View get() = findViewById(R.id.genderContainer)
val android.app.Activity.genderView: android.widget.TextView get() = findViewById(R.id.genderView)
val android.app.Activity.introduceContainer: android.view.View get() = findViewById(R.id.introduceContainer)
val android.app.Activity.introduceView: android.widget.TextView get() = findViewById(R.id.introduceView)
