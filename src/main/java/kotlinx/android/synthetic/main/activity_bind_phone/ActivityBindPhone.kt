// What the kotlin-android-extensions plugin generated for layout activity_bind_phone: its views by id.
@file:JvmName("ActivityBindPhoneKt")

package kotlinx.android.synthetic.main.activity_bind_phone

import com.tormelin.ereader3.R

/**
 * Every read repeats the id search, so code touching one view many times can hold it in a local.
 */
val android.app.Activity.backBtn: android.view.View get() = findViewById(R.id.backBtn)
val android.app.Activity.titleView: android.widget.TextView get() = findViewById(R.id.titleView)
/**
 * hasBindView and bindContainer are typed plain View, so only View members such as visibility are
 * reachable without a cast.
 */
val android.app.Activity.hasBindView: android.view.View get() = findViewById(R.id.hasBindView)
val android.app.Activity.changePhoneBtn: android.view.View get() = findViewById(R.id.changePhoneBtn)
val android.app.Activity.bindContainer: android.view.View get() = findViewById(R.id.bindContainer)
/**
 * EditText typing gives callers the editable text directly.
 */
val android.app.Activity.phoneView: android.widget.EditText get() = findViewById(R.id.phoneView)
val android.app.Activity.verificationCodeView: android.widget.EditText get() = findViewById(R.id.verificationCodeView)
/**
 * TextView here is a cast applied on read; if the layout puts another view class under this id,
 * reading throws ClassCastException.
 */
val android.app.Activity.getVerificationCodeBtn: android.widget.TextView get() = findViewById(R.id.getVerificationCodeBtn)
val android.app.Activity.countdownView: android.widget.TextView get() = findViewById(R.id.countdownView)
val android.app.Activity.notReceiveVerificationCodeBtn: android.widget.TextView get() = findViewById(R.id.notReceiveVerificationCodeBtn)
val android.app.Activity.confirmBindBtn: android.widget.TextView get() = findViewById(R.id.confirmBindBtn)
val android.app.Activity.realNameTipView: android.widget.TextView get() = findViewById(R.id.realNameTipView)
