// What the Kotlin Android Extensions plugin generated for layout pop_read_bottom_toolbar (View receivers): the views ReadBottomPopView uses.
package kotlinx.android.synthetic.main.pop_read_bottom_toolbar.view

import android.view.View
import com.tormelin.ereader3.R

/**
 * A View receiver searches that view and its descendants, so these are read on the inflated
 * toolbar root, not on the activity.
 */
val View.previousChapterBtn: android.widget.TextView get() = findViewById(R.id.previousChapterBtn)
val View.nextChapterBtn: android.widget.TextView get() = findViewById(R.id.nextChapterBtn)
/**
 * The declared type is cast on read, so the view under this id must be an AppCompatSeekBar or a
 * subclass.
 */
val View.progressSeekBarView: androidx.appcompat.widget.AppCompatSeekBar get() = findViewById(R.id.progressSeekBarView)
val View.progressTipView: android.widget.TextView get() = findViewById(R.id.progressTipView)
val View.progressTipGroupView: android.widget.LinearLayout get() = findViewById(R.id.progressTipGroupView)
/**
 * catalogBtn, dayNightThemeBtn and readSettingsBtn are typed LinearLayout, so their click
 * listeners sit on the layouts themselves.
 */
val View.catalogBtn: android.widget.LinearLayout get() = findViewById(R.id.catalogBtn)
val View.dayNightThemeBtn: android.widget.LinearLayout get() = findViewById(R.id.dayNightThemeBtn)
val View.readSettingsBtn: android.widget.LinearLayout get() = findViewById(R.id.readSettingsBtn)
val View.backToPreviousPageBtn: android.widget.ImageView get() = findViewById(R.id.backToPreviousPageBtn)
/**
 * The four remove-ad properties are four separate searches; code updating them together can read
 * each once into a local.
 */
val View.menuRemoveAdGroupView: android.widget.LinearLayout get() = findViewById(R.id.menuRemoveAdGroupView)
val View.menuRemoveAdRemarkView: android.widget.TextView get() = findViewById(R.id.menuRemoveAdRemarkView)
val View.menuRemoveAdDetailView: android.widget.TextView get() = findViewById(R.id.menuRemoveAdDetailView)
val View.menuRemoveAdAnimView: android.widget.ImageView get() = findViewById(R.id.menuRemoveAdAnimView)
val View.progressChapterNameView: android.widget.TextView get() = findViewById(R.id.progressChapterNameView)
/**
 * Read on a view other than the toolbar root, these search only that view's subtree and may find
 * nothing.
 */
val View.funcGroupView: android.widget.LinearLayout get() = findViewById(R.id.funcGroupView)
val View.funcGroupDivider1View: android.view.View get() = findViewById(R.id.funcGroupDivider1View)
val View.funcGroupDivider2View: android.view.View get() = findViewById(R.id.funcGroupDivider2View)
/**
 * catalogImageView and catalogTextView are separate ids, so changing one function's image and text
 * takes two reads.
 */
val View.catalogImageView: android.widget.ImageView get() = findViewById(R.id.catalogImageView)
val View.catalogTextView: android.widget.TextView get() = findViewById(R.id.catalogTextView)
val View.dayNightTextView: android.widget.TextView get() = findViewById(R.id.dayNightTextView)
val View.dayNightImageView: android.widget.ImageView get() = findViewById(R.id.dayNightImageView)
val View.readSettingsImageView: android.widget.ImageView get() = findViewById(R.id.readSettingsImageView)
val View.readSettingsTextView: android.widget.TextView get() = findViewById(R.id.readSettingsTextView)
