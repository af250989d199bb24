// What the Kotlin Android Extensions plugin generated for layout activity_read_book: the views the reader uses.
package kotlinx.android.synthetic.main.activity_read_book

import android.app.Activity
import com.tormelin.ereader3.R

/**
 * These search the reader activity's window by id on every read, so a view replaced in the
 * hierarchy is found afresh.
 */
val Activity.footerAdContainer: android.widget.FrameLayout get() = findViewById(R.id.footerAdContainer)
val Activity.footerAdGroupView: android.widget.FrameLayout get() = findViewById(R.id.footerAdGroupView)
val Activity.chapterEndAdGroupView: android.widget.FrameLayout get() = findViewById(R.id.chapterEndAdGroupView)
/**
 * internal keeps this one property visible only inside its module, unlike the public ones around
 * it.
 */
internal val Activity.payHintWatchAdTaskBtn: com.tormelin.ereader.readerengine.page.ReadPagePayHintWatchAdProgressView get() = findViewById(R.id.payHintWatchAdTaskBtn)
/**
 * ImageView here, while other layouts' backBtn is a plain View; the same id is looked up, only the
 * cast differs.
 */
val Activity.backBtn: android.widget.ImageView get() = findViewById(R.id.backBtn)
val Activity.bulkBuyBtn: android.widget.LinearLayout get() = findViewById(R.id.bulkBuyBtn)
val Activity.refreshCacheBtn: android.view.View get() = findViewById(R.id.refreshCacheBtn)
val Activity.writeCommentBtn: android.view.View get() = findViewById(R.id.writeCommentBtn)
val Activity.bookDetailBtn: android.view.View get() = findViewById(R.id.bookDetailBtn)
val Activity.popBgView: android.view.View get() = findViewById(R.id.popBgView)
/**
 * The reader's custom views are cast on read, so the layout must inflate these classes or
 * subclasses under these ids.
 */
val Activity.bottomPopView: com.tormelin.ereader.readerengine.popupwindow.ReadBottomPopView get() = findViewById(R.id.bottomPopView)
val Activity.readSettingsPopView: com.tormelin.ereader.readerengine.popupwindow.ReadSettingsPopView get() = findViewById(R.id.readSettingsPopView)
val Activity.readAdjustMarginPopView: com.tormelin.ereader.readerengine.popupwindow.ReadAdjustMarginPopView get() = findViewById(R.id.readAdjustMarginPopView)
val Activity.cursorLeftView: android.widget.ImageView get() = findViewById(R.id.cursorLeftView)
val Activity.cursorRightView: android.widget.ImageView get() = findViewById(R.id.cursorRightView)
val Activity.readLongPressPopView: com.tormelin.ereader.readerengine.popupwindow.ReadLongPressPopView get() = findViewById(R.id.readLongPressPopView)
/**
 * Typed ConstraintLayout so callers get its API; another ViewGroup under this id would fail the
 * cast.
 */
val Activity.readBottomTaskGroupView: androidx.constraintlayout.widget.ConstraintLayout get() = findViewById(R.id.readBottomTaskGroupView)
val Activity.readBottomTaskCloseBtn: android.view.View get() = findViewById(R.id.readBottomTaskCloseBtn)
val Activity.readBottomTaskJoinBtn: android.widget.TextView get() = findViewById(R.id.readBottomTaskJoinBtn)
/**
 * footerAdRemoveView and chapterEndAdRemoveView are distinct ids, so each view must be read
 * through its own property.
 */
val Activity.footerAdRemoveView: android.widget.TextView get() = findViewById(R.id.footerAdRemoveView)
val Activity.chapterEndAdRemoveView: android.widget.TextView get() = findViewById(R.id.chapterEndAdRemoveView)
