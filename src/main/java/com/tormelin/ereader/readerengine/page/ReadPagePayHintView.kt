/*
 * Builds and runs the paywall panel for a locked chapter. setData stores one chapter's preview
 * page and decides which sections appear: sneak preview, coupon, ad, pay button, payment methods,
 * coin shop, daily bundle, bulk buy and footer links. It then reapplies the day or night styling.
 * The host never gives this view real touches; it forwards page-coordinate events to handleTouch,
 * which hit-tests the views from getClickableView using the offsets from setOffset. Choices leave
 * the panel only as LiveEventBus posts, and setData must run before the public methods that read
 * its lateinit state.
 */
package com.tormelin.ereader.readerengine.page

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.Rect
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.toColorInt
import androidx.recyclerview.widget.RecyclerView
import coil.imageLoader
import coil.load
import coil.request.ImageRequest
import coil.size.ViewSizeResolver
import com.tormelin.app.ereader.R
import com.tormelin.ereader3.R as Res
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.user.UserManager
import com.tormelin.ereader.core.util.ColorUtil
import com.tormelin.ereader.core.util.SpannableStrUtil
import com.tormelin.ereader.core.widget.CommonGridSpaceItemDecoration
import com.tormelin.ereader.core.widget.RoundCornerImageView
import com.tormelin.ereader.core.widget.throttleClick
import com.tormelin.ereader.model.ChapterPreviewNewShopInfo
import com.tormelin.ereader.model.ChapterDiscountInfo
import com.tormelin.ereader.model.ChapterPreviewPage
import com.tormelin.ereader.pay.base.model.CoinShopDailyCoinsBundleItem
import com.tormelin.ereader.pay.base.model.CoinShopItem
import com.tormelin.ereader.pay.base.model.PayRequestItem
import com.tormelin.ereader.pay.base.model.PaymentCorrespondingSkuItem
import com.tormelin.ereader.pay.base.model.PaymentTypeInfo
import com.tormelin.ereader.readerengine.core.ChapterUtil
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.readerengine.model.ReadPagePayHintPayRequestItem
import com.tormelin.ereader.report.base.ReportManager
import com.tormelin.ereader.ui.adapter.ReadPagePayHintBulkBuyAdapter
import com.tormelin.ereader.util.AppBizUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tormelin.ereader.widget.throttleClick
import kotlin.math.abs

/**
 * A FrameLayout that inflates its own layout and is hit-tested by outside code. Its state lives
 * partly in the fields below and partly in the children's selected and visibility flags, which
 * later calls read back. For example, selectPayment checks the radios' isSelected, handleTouch
 * skips hidden views, and the unlock clicks read the auto buy checkbox.
 */
class ReadPagePayHintView constructor(context: Context) :
    FrameLayout(context) {
    /**
     * Maps a view id to the child found for it, and is filled lazily by findCachedView. Only
     * non-null results are stored, so an id absent from the layout is searched again on every
     * call.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * True only while setupPayments has shown the payment method row. updatePaymentIcons requires
     * it before touching the slots, and every path in setData that hides the row sets it back to
     * false.
     */
    private var paymentShown = false
    /**
     * Set by setData when the bulk buy grid is shown; getClickableView then adds the grid's
     * current children as touch targets.
     */
    private var bulkBuyShown = false
    /**
     * The view hit by the last ACTION_DOWN. It is cleared when the finger moves sideways past the
     * touch slop, and ACTION_UP clicks whatever is left here.
     */
    private var touchedView: View? = null
    /**
     * Whether the current gesture began on a clickable view and is still a tap. handleTouch
     * returns it, so the caller learns whether the panel took the touch.
     */
    private var touchInClickable = false
    /**
     * Shift from this view's global screen coordinates to the page coordinates that handleTouch
     * receives. setOffset writes these offsets, and updateWatchAdOffset adds them too.
     */
    var offsetX = 0f
    var offsetY = 0f
    /**
     * Page-coordinate top left of the watch ad snapshot, computed by updateWatchAdOffset. Both
     * values stay 0 while the snapshot is not visible.
     */
    var watchAdTaskOffsetX = 0f
    var watchAdTaskOffsetY = 0f

    /**
     * Replaced by a new adapter on each setupBulkBuy call. Its click handler looks items up in it
     * by position.
     */
    private lateinit var bulkBuyAdapter: ReadPagePayHintBulkBuyAdapter

    /**
     * Copied from chapterInfo.previewPage in setData. Because it is lateinit, reading it before
     * setData throws; updateTheme checks isInitialized because it also runs from init.
     */
    private lateinit var previewPage: ChapterPreviewPage

    private lateinit var chapterInfo: ReadPageChapterInfo

    private lateinit var bookInfo: ReadPageBookInfo

    /**
     * Start of the current gesture. ACTION_MOVE measures horizontal travel from here to decide
     * whether the press is still a tap.
     */
    private var downPoint = PointF()
    private var lastPoint = PointF()

    /**
     * Shared reader settings object, fetched on first use. It supplies the text color, the accent
     * color and the night mode flag that updateTheme reads.
     */
    private val mReadBookControl: ReadPageSettings by lazy {
        ReadPageSettings.getInstance()
    }

    /**
     * The payment method the shop items are priced for. It starts unspecified and is replaced only
     * in setupPayments, and only when bookInfo.choosePaymentIndex points at an existing method.
     * postPayItem sends it with every pay request, and buildCoinShopList filters by its minMoney
     * and code.
     */
    private var selectedPayment = PaymentTypeInfo(isUnspecified = true)

    /**
     * Entries for the coin shop block. setupPayments or buildCoinShopList appends to this list,
     * and setupCoinShop shows only the first two entries.
     */
    private var coinShopItems = ArrayList<CoinShopItem>()
    /**
     * Entries for the daily bundle card, filled in the same two places as coinShopItems. Only the
     * first entry is ever displayed.
     */
    private var dailyCoinsBundleItems = ArrayList<CoinShopDailyCoinsBundleItem>()
    /**
     * Read once, when the view is constructed; a missing user counts as false. A later change of
     * user does not reach a view that already exists.
     */
    val mIsCoinShopUser: Boolean = UserManager.user?.isCoinShopUser() ?: false

    /**
     * Lists touch targets in the order handleTouch tests them, and the first visible one that
     * contains the touch wins. Each cast is to a non-null type, so an id missing from the layout
     * throws here.
     */
    private fun getClickableView(): ArrayList<View> {
        val viewList = arrayListOf<View>(
            findCachedView(R.id.sneakPreviewQuestionIconView) as ImageView,
            findCachedView(R.id.refreshBtn) as FrameLayout,
            findCachedView(R.id.unlockChapterByCouponBtn) as TextView,
            findCachedView(R.id.watchVideoAdBtn) as LinearLayout,
            findCachedView(R.id.payment1View) as LinearLayout,
            findCachedView(R.id.payment2View) as LinearLayout,
            findCachedView(R.id.payment3View) as LinearLayout,
            findCachedView(R.id.payBtn) as TextView,
            findCachedView(R.id.payOptionsGroupView) as LinearLayout,
            findCachedView(R.id.footLink1Btn) as TextView,
            findCachedView(R.id.footLink2Btn) as TextView,
            findCachedView(R.id.footLink3Btn) as TextView,
            findCachedView(R.id.coinShop1Btn) as TextView,
            findCachedView(R.id.coinShop2Btn) as TextView,
            findCachedView(R.id.coinShopGotoBtn) as ImageView,
            findCachedView(R.id.dailyCoinsBundleBuyBtn) as TextView,
            findCachedView(R.id.autoBuyNextChapterGroupView) as LinearLayout,
            findCachedView(R.id.autoBulkBuyGroupView) as LinearLayout
        )
        // A RecyclerView only has children for the rows currently laid out. The targets added here
        // are therefore the bulk buy cells that exist at the moment of ACTION_DOWN.
        if (bulkBuyShown) {
            for (i in 0 until (findCachedView(R.id.bulkBuyRecyclerView) as RecyclerView).childCount) {
                (findCachedView(R.id.bulkBuyRecyclerView) as RecyclerView).getChildAt(i)?.let {
                    viewList.add(it)
                }
            }
        }
        return viewList
    }

    /**
     * A null bitmap clears the snapshot image, so the previous snapshot never lingers. Both casts
     * are to a nullable type, so a layout without the snapshot view is tolerated here.
     */
    fun setWatchAdSnapshot(bitmap: Bitmap?) {
        bitmap?.let {
            (findCachedView(R.id.watchAdTaskBtnSnapshotView) as RoundCornerImageView?)?.setImageBitmap(
                bitmap
            )
        } ?: let {
            (findCachedView(R.id.watchAdTaskBtnSnapshotView) as RoundCornerImageView?)?.setImageDrawable(
                null
            )
        }
    }

    /**
     * Applies day or night styling to every section, visible or not, so a section shown later
     * already has the right look. It runs from init, from onFinishInflate and at the end of
     * setData. The last call matters because some styling depends on data: the unlock hint color
     * depends on newbie status, and the ad day-count span is rebuilt from the text setData wrote.
     */
    fun updateTheme() {
        // Secondary text uses the reader text color at 60 percent alpha. The bulk buy hint and
        // checkbox hints use 38 percent, and the bulk buy divider uses 20 percent.
        val textColor = ColorUtil.withAlpha(mReadBookControl.textColor, 0.6f)
        val textColorWhiteDivider = ColorUtil.withAlpha(mReadBookControl.textColor, 0.38f)
        (findCachedView(R.id.sneakPreviewHintView) as TextView).setTextColor(textColor)

        // Each night mode branch below swaps drawables or fixed colors between two sets. The
        // visual state of checkboxes and radios stays in isSelected and is unaffected.
        if (mReadBookControl.isNightMode) {
            (findCachedView(R.id.sneakPreviewGroupView) as LinearLayout).setBackgroundResource(Res.drawable.read_page_pay_hint_sneak_preview_group_night_bg)
            (findCachedView(R.id.sneakPreviewQuestionIconView) as ImageView).setImageResource(Res.drawable.read_page_pay_hint_sneak_preview_question_night_icon)
        } else {
            (findCachedView(R.id.sneakPreviewGroupView) as LinearLayout).setBackgroundResource(Res.drawable.read_page_pay_hint_sneak_preview_group_bg)
            (findCachedView(R.id.sneakPreviewQuestionIconView) as ImageView).setImageResource(Res.drawable.read_page_pay_hint_sneak_preview_question_icon)
        }

        (findCachedView(R.id.supportAuthorHintView) as TextView).setTextColor(
            textColor
        )

        if (mReadBookControl.isNightMode) {
            (findCachedView(R.id.supportAuthorHintView) as TextView).setCompoundDrawablesWithIntrinsicBounds(
                Res.drawable.read_page_pay_hint_support_author_left_night_icon,
                0,
                Res.drawable.read_page_pay_hint_support_author_right_night_icon,
                0
            )
        } else {
            (findCachedView(R.id.supportAuthorHintView) as TextView).setCompoundDrawablesWithIntrinsicBounds(
                Res.drawable.read_page_pay_hint_support_author_left_icon,
                0,
                Res.drawable.read_page_pay_hint_support_author_right_icon,
                0
            )
        }

        // previewPage may still be unset when this runs from init, so the newbie check is guarded.
        // Before any data arrives, the hint takes the plain reader text color.
        if (::previewPage.isInitialized && previewPage.isNewbieStatus) {
            if (mReadBookControl.isNightMode) {
                (findCachedView(R.id.unlockHintView) as TextView).setTextColor(resources.getColor(Res.color.main_primary_night_color))
            } else {
                (findCachedView(R.id.unlockHintView) as TextView).setTextColor(resources.getColor(Res.color.main_primary_color))
            }
        } else {
            (findCachedView(R.id.unlockHintView) as TextView).setTextColor(mReadBookControl.textColor)
        }
        (findCachedView(R.id.balanceHintView) as TextView).setTextColor(textColor)

        (findCachedView(R.id.coinView) as TextView).setTextColor(mReadBookControl.textColor)
        // The color is set before the alpha. Setting a color replaces the background drawable, and
        // the alpha 128 out of 255 then applies to that new drawable; the reverse order would lose
        // the alpha.
        findCachedView(R.id.balanceDividerView)!!.setBackgroundColor(mReadBookControl.textColor)
        findCachedView(R.id.balanceDividerView)!!.background.alpha = 128
        (findCachedView(R.id.giftView) as TextView).setTextColor(mReadBookControl.textColor)

        if (mReadBookControl.isNightMode) {
            (findCachedView(R.id.coinView) as TextView).setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                Res.drawable.read_page_pay_hint_balance_coin_night_icon,
                0
            )
            (findCachedView(R.id.giftView) as TextView).setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                Res.drawable.read_page_pay_hint_balance_gift_night_icon,
                0
            )
        } else {
            (findCachedView(R.id.coinView) as TextView).setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                Res.drawable.read_page_pay_hint_balance_coin_icon,
                0
            )
            (findCachedView(R.id.giftView) as TextView).setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                Res.drawable.read_page_pay_hint_balance_gift_icon,
                0
            )
        }

        if (mReadBookControl.isNightMode) {
            (findCachedView(R.id.refreshIconView) as ImageView).setImageResource(Res.drawable.read_page_pay_hint_refresh_night)
        } else {
            (findCachedView(R.id.refreshIconView) as ImageView).setImageResource(Res.drawable.read_page_pay_hint_refresh)
        }

        // integerColorSpannable is built from the text already in the view. The day count written
        // by setData gets its accent color only when this runs after setData.
        if (mReadBookControl.isNightMode) {
            (findCachedView(R.id.watchVideoAdBtn) as LinearLayout).setBackgroundResource(Res.drawable.read_page_pay_hint_watch_video_ad_btn_bg_night)
            (findCachedView(R.id.watchVideoAdIconView) as ImageView).setImageResource(Res.drawable.read_page_pay_hint_watch_video_ad_night_icon)
            (findCachedView(R.id.watchVideoAdHintView) as TextView).setTextColor("#a25b14".toColorInt())
            (findCachedView(R.id.watchVideoAdRemainingDaysView) as TextView).setTextColor("#615c5f".toColorInt())
            (findCachedView(R.id.watchVideoAdRemainingDaysView) as TextView).text =
                SpannableStrUtil.integerColorSpannable(
                    (findCachedView(R.id.watchVideoAdRemainingDaysView) as TextView).text,
                    "#8c1e55".toColorInt()
                )
        } else {
            (findCachedView(R.id.watchVideoAdBtn) as LinearLayout).setBackgroundResource(Res.drawable.read_page_pay_hint_watch_video_ad_btn_bg)
            (findCachedView(R.id.watchVideoAdIconView) as ImageView).setImageResource(Res.drawable.read_page_pay_hint_watch_video_ad_icon)
            (findCachedView(R.id.watchVideoAdHintView) as TextView).setTextColor("#d98f45".toColorInt())
            (findCachedView(R.id.watchVideoAdRemainingDaysView) as TextView).setTextColor("#a29a9e".toColorInt())
            (findCachedView(R.id.watchVideoAdRemainingDaysView) as TextView).text =
                SpannableStrUtil.integerColorSpannable(
                    (findCachedView(R.id.watchVideoAdRemainingDaysView) as TextView).text,
                    "#e56db0".toColorInt()
                )
        }

        if (mReadBookControl.isNightMode) {
            (findCachedView(R.id.unlockChapterByCouponBtn) as TextView).setBackgroundResource(Res.drawable.read_page_pay_hint_coupon_unlock_btn_night_bg)
            (findCachedView(R.id.unlockChapterByCouponBtn) as TextView).setTextColor("#89416a".toColorInt())
        } else {
            (findCachedView(R.id.unlockChapterByCouponBtn) as TextView).setBackgroundResource(Res.drawable.read_page_pay_hint_coupon_unlock_btn_bg)
            (findCachedView(R.id.unlockChapterByCouponBtn) as TextView).setTextColor("#e56db0".toColorInt())
        }

        // The three payment slots share one style. At night the method icons are drawn at half
        // opacity instead of being swapped for other images.
        if (mReadBookControl.isNightMode) {
            (findCachedView(R.id.payment1View) as LinearLayout).setBackgroundResource(Res.drawable.read_page_pay_hint_payment_item_night_bg)
            (findCachedView(R.id.payment1SelectView) as ImageView).setImageResource(Res.drawable.read_page_pay_hint_radiobox_night_bg)
            (findCachedView(R.id.payment1IconView) as ImageView).alpha = 0.5f
            (findCachedView(R.id.payment1BonusView) as TextView).setBackgroundResource(Res.drawable.read_page_pay_hint_payment_bonus_night_bg)
            (findCachedView(R.id.payment1BonusView) as TextView).setTextColor("#a31a27".toColorInt())

            (findCachedView(R.id.payment2View) as LinearLayout).setBackgroundResource(Res.drawable.read_page_pay_hint_payment_item_night_bg)
            (findCachedView(R.id.payment2SelectView) as ImageView).setImageResource(Res.drawable.read_page_pay_hint_radiobox_night_bg)
            (findCachedView(R.id.payment2IconView) as ImageView).alpha = 0.5f
            (findCachedView(R.id.payment2BonusView) as TextView).setBackgroundResource(Res.drawable.read_page_pay_hint_payment_bonus_night_bg)
            (findCachedView(R.id.payment2BonusView) as TextView).setTextColor("#a31a27".toColorInt())

            (findCachedView(R.id.payment3View) as LinearLayout).setBackgroundResource(Res.drawable.read_page_pay_hint_payment_item_night_bg)
            (findCachedView(R.id.payment3SelectView) as ImageView).setImageResource(Res.drawable.read_page_pay_hint_radiobox_night_bg)
            (findCachedView(R.id.payment3IconView) as ImageView).alpha = 0.5f
            (findCachedView(R.id.payment3BonusView) as TextView).setBackgroundResource(Res.drawable.read_page_pay_hint_payment_bonus_night_bg)
            (findCachedView(R.id.payment3BonusView) as TextView).setTextColor("#a31a27".toColorInt())
        } else {
            (findCachedView(R.id.payment1View) as LinearLayout).setBackgroundResource(Res.drawable.read_page_pay_hint_payment_item_bg)
            (findCachedView(R.id.payment1SelectView) as ImageView).setImageResource(Res.drawable.read_page_pay_hint_radiobox_bg)
            (findCachedView(R.id.payment1IconView) as ImageView).alpha = 1f
            (findCachedView(R.id.payment1BonusView) as TextView).setBackgroundResource(Res.drawable.read_page_pay_hint_payment_bonus_bg)
            (findCachedView(R.id.payment1BonusView) as TextView).setTextColor("#ff2e43".toColorInt())

            (findCachedView(R.id.payment2View) as LinearLayout).setBackgroundResource(Res.drawable.read_page_pay_hint_payment_item_bg)
            (findCachedView(R.id.payment2SelectView) as ImageView).setImageResource(Res.drawable.read_page_pay_hint_radiobox_bg)
            (findCachedView(R.id.payment2IconView) as ImageView).alpha = 1f
            (findCachedView(R.id.payment2BonusView) as TextView).setBackgroundResource(Res.drawable.read_page_pay_hint_payment_bonus_bg)
            (findCachedView(R.id.payment2BonusView) as TextView).setTextColor("#ff2e43".toColorInt())

            (findCachedView(R.id.payment3View) as LinearLayout).setBackgroundResource(Res.drawable.read_page_pay_hint_payment_item_bg)
            (findCachedView(R.id.payment3SelectView) as ImageView).setImageResource(Res.drawable.read_page_pay_hint_radiobox_bg)
            (findCachedView(R.id.payment3IconView) as ImageView).alpha = 1f
            (findCachedView(R.id.payment3BonusView) as TextView).setBackgroundResource(Res.drawable.read_page_pay_hint_payment_bonus_bg)
            (findCachedView(R.id.payment3BonusView) as TextView).setTextColor("#ff2e43".toColorInt())
        }

        // The pay button and its tip badge swap backgrounds and text colors together, so the two
        // always match the current mode.
        if (mReadBookControl.isNightMode) {
            (findCachedView(R.id.payBtn) as TextView).setBackgroundResource(Res.drawable.read_page_pay_hint_buy_btn_night_bg)
            (findCachedView(R.id.payBtn) as TextView).setTextColor("#c3aead".toColorInt())
            (findCachedView(R.id.payBtnTipView) as TextView).setBackgroundResource(Res.drawable.read_page_pay_hint_pay_btn_tip_night_bg)
            (findCachedView(R.id.payBtnTipView) as TextView).setTextColor("#a1a1a1".toColorInt())
        } else {
            (findCachedView(R.id.payBtn) as TextView).setBackgroundResource(Res.drawable.read_page_pay_hint_buy_btn_bg)
            (findCachedView(R.id.payBtn) as TextView).setTextColor(context.resources.getColor(Res.color.white))
            (findCachedView(R.id.payBtnTipView) as TextView).setBackgroundResource(Res.drawable.read_page_pay_hint_pay_btn_tip_bg)
            (findCachedView(R.id.payBtnTipView) as TextView).setTextColor(context.resources.getColor(Res.color.white))
        }

        (findCachedView(R.id.payOptionsBtn) as TextView).setTextColor(textColor)
        if (mReadBookControl.isNightMode) {
            (findCachedView(R.id.payOptionsBtnTipView) as TextView).setBackgroundResource(Res.drawable.read_page_pay_hint_pay_btn_tip_night_bg)
            (findCachedView(R.id.payOptionsBtnTipView) as TextView).setTextColor("#a1a1a1".toColorInt())
        } else {
            (findCachedView(R.id.payOptionsBtnTipView) as TextView).setBackgroundResource(Res.drawable.read_page_pay_hint_pay_btn_tip_bg)
            (findCachedView(R.id.payOptionsBtnTipView) as TextView).setTextColor(context.resources.getColor(Res.color.white))
        }

        (findCachedView(R.id.footLink1Btn) as TextView).setTextColor(mReadBookControl.accentTextColor)
        (findCachedView(R.id.footLink2Btn) as TextView).setTextColor(mReadBookControl.accentTextColor)
        (findCachedView(R.id.footLink3Btn) as TextView).setTextColor(mReadBookControl.accentTextColor)
        // The footer links take the accent color in both modes; only their backgrounds differ.
        if (mReadBookControl.isNightMode) {
            (findCachedView(R.id.footLink1Btn) as TextView).setBackgroundResource(Res.drawable.read_page_pay_hint_link_btn_night_bg)
            (findCachedView(R.id.footLink2Btn) as TextView).setBackgroundResource(Res.drawable.read_page_pay_hint_link_btn_night_bg)
            (findCachedView(R.id.footLink3Btn) as TextView).setBackgroundResource(Res.drawable.read_page_pay_hint_link_btn_night_bg)
        } else {
            (findCachedView(R.id.footLink1Btn) as TextView).setBackgroundResource(Res.drawable.read_page_pay_hint_link_btn_bg)
            (findCachedView(R.id.footLink2Btn) as TextView).setBackgroundResource(Res.drawable.read_page_pay_hint_link_btn_bg)
            (findCachedView(R.id.footLink3Btn) as TextView).setBackgroundResource(Res.drawable.read_page_pay_hint_link_btn_bg)
        }

        // Both coin shop slots get the same styling, except that only slot 2 has a hot icon to
        // restyle.
        if (mReadBookControl.isNightMode) {
            (findCachedView(R.id.coinShop1ContentGroupView) as LinearLayout).setBackgroundResource(
                Res.drawable.read_page_pay_hint_recharge_content_night_bg
            )
            (findCachedView(R.id.coinShop1CoinValueView) as TextView).setTextColor(mReadBookControl.accentTextColor)
            (findCachedView(R.id.coinShop1CoinValueView) as TextView).setCompoundDrawablesWithIntrinsicBounds(
                Res.drawable.read_page_pay_hint_coin_shop_coin_night_icon,
                0,
                0,
                0
            )
            (findCachedView(R.id.coinShop1ExtValueView) as TextView).setTextColor(
                "#a31a27".toColorInt()
            )
            (findCachedView(R.id.coinShop1ExtValueView) as TextView).setCompoundDrawablesWithIntrinsicBounds(
                Res.drawable.read_page_pay_hint_coin_shop_gift_night_icon,
                0,
                0,
                0
            )
            (findCachedView(R.id.coinShop1ExtPercentView) as TextView).setBackgroundResource(
                Res.drawable.read_page_pay_hint_recharge_percent_night_bg
            )
            (findCachedView(R.id.coinShop1ExtPercentView) as TextView).setTextColor(
                "#924f74".toColorInt()
            )
            (findCachedView(R.id.coinShop1TipView) as TextView).setBackgroundResource(
                Res.drawable.read_page_pay_hint_recharge_tip_night_bg
            )
            (findCachedView(R.id.coinShop1TipView) as TextView).setTextColor("#c3aead".toColorInt())
            (findCachedView(R.id.coinShop1Btn) as TextView).setBackgroundResource(
                Res.drawable.read_page_pay_hint_recharge_btn_night_bg
            )
            (findCachedView(R.id.coinShop1Btn) as TextView).setTextColor("#969796".toColorInt())

            (findCachedView(R.id.coinShop2ContentGroupView) as LinearLayout).setBackgroundResource(
                Res.drawable.read_page_pay_hint_recharge_content_night_bg
            )
            (findCachedView(R.id.coinShop2CoinValueView) as TextView).setTextColor(mReadBookControl.accentTextColor)
            (findCachedView(R.id.coinShop2CoinValueView) as TextView).setCompoundDrawablesWithIntrinsicBounds(
                Res.drawable.read_page_pay_hint_coin_shop_coin_night_icon,
                0,
                0,
                0
            )
            (findCachedView(R.id.coinShop2ExtValueView) as TextView).setTextColor(
                "#a31a27".toColorInt()
            )
            (findCachedView(R.id.coinShop2ExtValueView) as TextView).setCompoundDrawablesWithIntrinsicBounds(
                Res.drawable.read_page_pay_hint_coin_shop_gift_night_icon,
                0,
                0,
                0
            )
            (findCachedView(R.id.coinShop2ExtPercentView) as TextView).setBackgroundResource(
                Res.drawable.read_page_pay_hint_recharge_percent_night_bg
            )
            (findCachedView(R.id.coinShop2ExtPercentView) as TextView).setTextColor(
                "#924f74".toColorInt()
            )
            (findCachedView(R.id.coinShop2TipView) as TextView).setBackgroundResource(
                Res.drawable.read_page_pay_hint_recharge_tip_night_bg
            )
            (findCachedView(R.id.coinShop2TipView) as TextView).setTextColor("#c3aead".toColorInt())
            (findCachedView(R.id.coinShop2HotView) as ImageView).setImageResource(
                Res.drawable.read_page_pay_hint_coin_shop_hot_night_icon
            )
            (findCachedView(R.id.coinShop2Btn) as TextView).setBackgroundResource(
                Res.drawable.read_page_pay_hint_recharge_btn_night_bg
            )
            (findCachedView(R.id.coinShop2Btn) as TextView).setTextColor("#969796".toColorInt())

            (findCachedView(R.id.coinShopGotoBtn) as ImageView).setBackgroundResource(
                Res.drawable.read_page_pay_hint_recharge_goto_coin_shop_night_bg
            )
            (findCachedView(R.id.coinShopGotoBtn) as ImageView).setImageResource(
                Res.drawable.read_page_pay_hint_recharge_goto_coin_shop_arrow_night_icon
            )
        } else {
            (findCachedView(R.id.coinShop1ContentGroupView) as LinearLayout).setBackgroundResource(
                Res.drawable.read_page_pay_hint_coin_shop_content_bg
            )
            (findCachedView(R.id.coinShop1CoinValueView) as TextView).setTextColor(mReadBookControl.accentTextColor)
            (findCachedView(R.id.coinShop1CoinValueView) as TextView).setCompoundDrawablesWithIntrinsicBounds(
                Res.drawable.read_page_pay_hint_coin_shop_coin_icon,
                0,
                0,
                0
            )
            (findCachedView(R.id.coinShop1ExtValueView) as TextView).setTextColor(
                "#f383c2".toColorInt()
            )
            (findCachedView(R.id.coinShop1ExtValueView) as TextView).setCompoundDrawablesWithIntrinsicBounds(
                Res.drawable.read_page_pay_hint_coin_shop_gift_icon,
                0,
                0,
                0
            )
            (findCachedView(R.id.coinShop1ExtPercentView) as TextView).setBackgroundResource(
                Res.drawable.read_page_pay_hint_coin_shop_percent_bg
            )
            (findCachedView(R.id.coinShop1ExtPercentView) as TextView).setTextColor(
                "#f383c2".toColorInt()
            )
            (findCachedView(R.id.coinShop1TipView) as TextView).setBackgroundResource(
                Res.drawable.read_page_pay_hint_coin_shop_tip_bg
            )
            (findCachedView(R.id.coinShop1TipView) as TextView).setTextColor(
                context.resources.getColor(Res.color.white)
            )
            (findCachedView(R.id.coinShop1Btn) as TextView).setBackgroundResource(
                Res.drawable.read_page_pay_hint_coin_shop_btn_bg
            )
            (findCachedView(R.id.coinShop1Btn) as TextView).setTextColor("#fafbfa".toColorInt())

            (findCachedView(R.id.coinShop2ContentGroupView) as LinearLayout).setBackgroundResource(
                Res.drawable.read_page_pay_hint_coin_shop_content_bg
            )
            (findCachedView(R.id.coinShop2CoinValueView) as TextView).setTextColor(mReadBookControl.accentTextColor)
            (findCachedView(R.id.coinShop2CoinValueView) as TextView).setCompoundDrawablesWithIntrinsicBounds(
                Res.drawable.read_page_pay_hint_coin_shop_coin_icon,
                0,
                0,
                0
            )
            (findCachedView(R.id.coinShop2ExtValueView) as TextView).setTextColor(
                "#f383c2".toColorInt()
            )
            (findCachedView(R.id.coinShop2ExtValueView) as TextView).setCompoundDrawablesWithIntrinsicBounds(
                Res.drawable.read_page_pay_hint_coin_shop_gift_icon,
                0,
                0,
                0
            )
            (findCachedView(R.id.coinShop2ExtPercentView) as TextView).setBackgroundResource(
                Res.drawable.read_page_pay_hint_coin_shop_percent_bg
            )
            (findCachedView(R.id.coinShop2ExtPercentView) as TextView).setTextColor(
                "#f383c2".toColorInt()
            )
            (findCachedView(R.id.coinShop2TipView) as TextView).setBackgroundResource(
                Res.drawable.read_page_pay_hint_coin_shop_tip_bg
            )
            (findCachedView(R.id.coinShop2TipView) as TextView).setTextColor(
                context.resources.getColor(Res.color.white)
            )
            (findCachedView(R.id.coinShop2HotView) as ImageView).setImageResource(
                Res.drawable.read_page_pay_hint_coin_shop_hot_icon
            )
            (findCachedView(R.id.coinShop2Btn) as TextView).setBackgroundResource(
                Res.drawable.read_page_pay_hint_coin_shop_btn_bg
            )
            (findCachedView(R.id.coinShop2Btn) as TextView).setTextColor("#fafbfa".toColorInt())

            (findCachedView(R.id.coinShopGotoBtn) as ImageView).setBackgroundResource(
                Res.drawable.read_page_pay_hint_coin_shop_goto_bg
            )
            (findCachedView(R.id.coinShopGotoBtn) as ImageView).setImageResource(
                Res.drawable.read_page_pay_hint_coin_shop_goto_arrow_icon
            )
        }

        // Sets the mask over the daily bundle card separately for each mode, drawn above the
        // card's own background.
        if (mReadBookControl.isNightMode) {
            findCachedView(R.id.dailyCoinsBundleMaskView)!!.setBackgroundColor("#66000000".toColorInt())
        } else {
            findCachedView(R.id.dailyCoinsBundleMaskView)!!.setBackgroundColor("#00000000".toColorInt())
        }

        findCachedView(R.id.dividerBulkBuyView)!!.setBackgroundColor(
            ColorUtil.withAlpha(
                mReadBookControl.textColor,
                0.2f
            )
        )
        (findCachedView(R.id.bulkBuyHintView) as TextView).setTextColor(textColorWhiteDivider)

        // Only the checkbox drawables change with the mode. Whether a box is ticked is kept in the
        // view's isSelected, which setData and the click handlers manage.
        if (mReadBookControl.isNightMode) {
            (findCachedView(R.id.autoBuyNextChapterView) as ImageView).setImageResource(Res.drawable.read_page_pay_hint_checkbox_night_bg)
        } else {
            (findCachedView(R.id.autoBuyNextChapterView) as ImageView).setImageResource(Res.drawable.read_page_pay_hint_checkbox_bg)
        }
        (findCachedView(R.id.autoBuyNextChapterHintView) as TextView).setTextColor(
            textColorWhiteDivider
        )

        if (mReadBookControl.isNightMode) {
            (findCachedView(R.id.autoBulkBuyCheckboxView) as ImageView).setImageResource(Res.drawable.read_page_pay_hint_checkbox_night_bg)
        } else {
            (findCachedView(R.id.autoBulkBuyCheckboxView) as ImageView).setImageResource(Res.drawable.read_page_pay_hint_checkbox_bg)
        }
        (findCachedView(R.id.autoBulkBuyHintView) as TextView).setTextColor(
            textColorWhiteDivider
        )
    }

    /**
     * Refreshes the auto bulk buy row, then, when the payment row is on screen, the three radios
     * and method icons. It reads previewPage and bookInfo, so calling it before setData throws.
     */
    fun updatePaymentIcons() {
        updateAutoBulkBuyStatus()

        val newShopInfo = previewPage.previewInfo.newShopInfo
        // All four conditions must hold: setupPayments showed the row, the row is still visible,
        // the user is a coin shop user, and shop info exists. Otherwise only the auto bulk buy
        // status is refreshed.
        if (paymentShown && (findCachedView(R.id.paymentGroupView) as LinearLayout).visibility == VISIBLE && mIsCoinShopUser && newShopInfo != null) {
            (findCachedView(R.id.payment1View) as LinearLayout).isSelected =
                bookInfo.choosePaymentIndex == 0
            (findCachedView(R.id.payment2View) as LinearLayout).isSelected =
                bookInfo.choosePaymentIndex == 1
            (findCachedView(R.id.payment3View) as LinearLayout).isSelected =
                bookInfo.choosePaymentIndex == 2

            // Icons map to list positions 0, 1 and 2. A position with no entry leaves that slot's
            // icon as it was.
            val defItem = newShopInfo.paymentList.getOrNull(0)
            defItem?.let {
                (findCachedView(R.id.payment1IconView) as ImageView).load(it.imgUrl) {
                    // Hardware bitmaps cannot be drawn onto a software Canvas, so they are turned
                    // off for every icon load in this view.
                    allowHardware(false)
                }
            }

            val itemAli = newShopInfo.paymentList.getOrNull(1)
            itemAli?.let {
                (findCachedView(R.id.payment2IconView) as ImageView).load(it.imgUrl) {
                    allowHardware(false)
                }
            }

            val itemWX = newShopInfo.paymentList.getOrNull(2)
            itemWX?.let {
                (findCachedView(R.id.payment3IconView) as ImageView).load(it.imgUrl) {
                    allowHardware(false)
                }
            }
        }
    }

    /**
     * Converts the snapshot's on-screen position into page coordinates. Example: a visible
     * snapshot at left 40, top 900 with offsetX 0 and offsetY -60 gives 40 and 840. The reset to 0
     * first means a hidden snapshot always reports 0 and 0.
     */
    fun updateWatchAdOffset() {
        watchAdTaskOffsetX = 0f
        watchAdTaskOffsetY = 0f
        if ((findCachedView(R.id.watchAdTaskBtnSnapshotView) as RoundCornerImageView).visibility == VISIBLE) {
            // getGlobalVisibleRect fills rect with only the visible part of the view. A partly
            // clipped snapshot therefore reports the top left of its visible part.
            val location = IntArray(2)
            val rect = Rect()
            (findCachedView(R.id.watchAdTaskBtnSnapshotView) as RoundCornerImageView).getGlobalVisibleRect(
                rect
            )
            val xInScreen = rect.left
            val yInScreen = rect.top
            location[0] = xInScreen
            location[1] = yInScreen

            watchAdTaskOffsetX = location[0] + offsetX
            watchAdTaskOffsetY = location[1] + offsetY
        }
    }

    /**
     * Binds one of the three payment slots to a method, or hides the slot when the method is null.
     * A shown slot gets a click listener that calls selectPayment with its index. Its radio is
     * checked when index equals bookInfo.choosePaymentIndex. setOnClickListener replaces the old
     * listener, so repeated binds do not stack handlers.
     */
    private fun bindPaymentItem(
        index: Int,
        rootView: View,
        selectView: ImageView,
        iconView: ImageView,
        bonusView: TextView,
        item: PaymentTypeInfo?,
    ) {
        // A null item hides the slot and also clears its radio and icon, so no stale state remains
        // if the slot reappears later.
        if (item == null) {
            rootView.visibility = GONE
            selectView.isSelected = false
            iconView.setImageDrawable(null)
            return
        }

        rootView.visibility = VISIBLE
        rootView.setOnClickListener { selectPayment(index) }

        selectView.isSelected = bookInfo.choosePaymentIndex == index

        // The bonus badge appears only when the tip has visible characters; a null, empty or blank
        // tip hides it.
        if (item.tip.isNullOrBlank() != true) {
            bonusView.visibility = VISIBLE
            bonusView.text = item.tip
        } else {
            bonusView.visibility = GONE
        }

        // The image url is also kept on the icon view as its tag.
        iconView.tag = item.imgUrl

        // The icon url may carry its aspect ratio as "size=width|height"
        var width = 0
        var height = 0
        // Any failure, such as a missing second part or non-numeric text, is swallowed. Width and
        // height then stay 0, and the icon falls back to a square below.
        try {
            val query = Uri.parse(item.imgUrl).getQueryParameter("size")
            if (query?.isNotBlank() == true) {
                val sizeList = query.split("|")
                width = sizeList[0].toInt()
                height = sizeList[1].toInt()
            }
        } catch (_: Exception) {

        }

        // Width is scaled from the fixed layout height using the url's ratio. Example: size=120|40
        // with lp.height 30 gives 120 times 30 over 40, a width of 90. Without a usable size, or
        // with a zero part, the width equals the height.
        val lp = iconView.layoutParams
        if (width > 0 && height > 0) {
            lp.width = (width * (lp.height * 1f / height)).toInt()
        } else {
            lp.width = lp.height
        }

        // The request is sized from the icon view and has empty start, error and success
        // callbacks. Hardware bitmaps are off for the same software Canvas reason as in
        // updatePaymentIcons.
        val request = ImageRequest.Builder(iconView.context)
            .data(item.imgUrl)
            .size(ViewSizeResolver(iconView))
            .target(
                onStart = {

                },
                onError = {

                },
                onSuccess = {

                }
            )
            .allowHardware(false)
            .build()
        iconView.context.imageLoader.enqueue(request = request)
    }

    /**
     * Fills one coin shop slot from a CoinShopItem. A null item makes the slot INVISIBLE rather
     * than GONE, so it keeps its space and the other slot does not move.
     */
    private fun setupSingleCoinShop(
        groupView: View,
        itemCoinValueView: TextView,
        itemExtGroupView: View,
        itemExtValueView: TextView,
        itemExtPercentView: TextView,
        itemTipView: TextView,
        itemHotView: ImageView?,
        itemBtn: TextView,
        itemInfo: CoinShopItem?,
        newInfo: ChapterPreviewNewShopInfo?,
    ) {
        itemInfo?.let { item ->
            groupView.visibility = VISIBLE

            itemCoinValueView.text = item.detail

            // With no extra string the whole extra group hides and the percent view is left
            // untouched. The percent badge shows only when both an extra string and a non-blank
            // percentage exist.
            if (item.extStr.isNullOrEmpty()) {
                itemExtGroupView.visibility = GONE
            } else {
                itemExtGroupView.visibility = VISIBLE
                itemExtValueView.text = item.extStr
                if (item.percentage.isNullOrBlank()) {
                    itemExtPercentView.visibility = GONE
                } else {
                    itemExtPercentView.visibility = VISIBLE
                    itemExtPercentView.text = item.percentage
                }
            }

            // The tip and the hot icon exclude each other: an empty tip shows the hot icon, and a
            // tip hides it. Slot 1 passes no hot icon, so for it only the tip changes.
            if (item.tip.isNullOrEmpty()) {
                itemTipView.visibility = GONE
                itemHotView?.visibility = VISIBLE
            } else {
                itemTipView.visibility = VISIBLE
                itemTipView.text = item.tip
                itemHotView?.visibility = GONE
            }

            itemBtn.text = item.title
            // The item is stored as the button tag and read back at click time, so the handler
            // always acts on the item bound most recently.
            itemBtn.tag = item
            // A click reports an event and the item's track position, then posts a pay request.
            // The request uses the item's code and ids, its price as a string, and the shop info's
            // paySource, or an empty string when that is null.
            itemBtn.throttleClick({ view ->
                ReportManager.reportEvent("ClickNewRechargeItem", HashMap(), 2)
                view.tag?.let {
                    if (it is CoinShopItem) {
                        SensorsDataHelper.reportCDClick(it.cdTrackPosition)
                        postPayItem(
                            it.code,
                            PayRequestItem(
                                it.id,
                                it.itemId,
                                it.shopItemId.toString(),
                                it.price.toString(),
                                "",
                                "0",
                                newInfo?.paySource ?: "",
                            ),
                        )
                    }
                }
            })
        } ?: let {
            groupView.visibility = INVISIBLE
        }
    }

    /**
     * Decides whether the payment method row is shown and which method is selected. The row hides
     * when shop info is missing, its list is null or empty, or choosePaymentIndex falls outside
     * the list. Example: two methods with index 1 select the second, bind slots 1 and 2, and hide
     * slot 3 because getOrNull(2) is null.
     */
    private fun setupPayments() {
        previewPage.previewInfo.newShopInfo?.let {
            if (it.paymentList.isNullOrEmpty()) {
                (findCachedView(R.id.paymentGroupView) as LinearLayout).visibility = GONE
                paymentShown = false
            } else {
                val item =
                    it.paymentList.getOrNull(bookInfo.choosePaymentIndex)
                // When the stored index matches no method, the shop and bundle lists are copied as
                // they are. They skip the price and code filtering that buildCoinShopList applies,
                // and selectedPayment keeps its earlier value.
                if (item == null) {
                    (findCachedView(R.id.paymentGroupView) as LinearLayout).visibility = GONE
                    paymentShown = false

                    coinShopItems.addAll(it.itemList)
                    dailyCoinsBundleItems.addAll(it.dailyCoinsBundleList)
                } else {
                    (findCachedView(R.id.paymentGroupView) as LinearLayout).visibility = VISIBLE
                    paymentShown = true
                    // Stored before binding, so buildCoinShopList, which setData calls next,
                    // filters against this method.
                    selectedPayment = item
                    bindPaymentItem(
                        0,
                        findCachedView(R.id.payment1View) as LinearLayout,
                        findCachedView(R.id.payment1SelectView) as ImageView,
                        findCachedView(R.id.payment1IconView) as ImageView,
                        findCachedView(R.id.payment1BonusView) as TextView,
                        it.paymentList.getOrNull(0),
                    )
                    bindPaymentItem(
                        1,
                        findCachedView(R.id.payment2View) as LinearLayout,
                        findCachedView(R.id.payment2SelectView) as ImageView,
                        findCachedView(R.id.payment2IconView) as ImageView,
                        findCachedView(R.id.payment2BonusView) as TextView,
                        it.paymentList.getOrNull(1),
                    )
                    bindPaymentItem(
                        2,
                        findCachedView(R.id.payment3View) as LinearLayout,
                        findCachedView(R.id.payment3SelectView) as ImageView,
                        findCachedView(R.id.payment3IconView) as ImageView,
                        findCachedView(R.id.payment3BonusView) as TextView,
                        it.paymentList.getOrNull(2),
                    )
                }
            }
        } ?: let {
            (findCachedView(R.id.paymentGroupView) as LinearLayout).visibility = GONE
            paymentShown = false
        }
    }

    /**
     * Shows one to three footer links. Each link's url becomes its button's tag, which
     * handleNdAction posts on click. A list longer than three matches no branch, so the group and
     * buttons keep whatever state they had.
     */
    private fun setupFootLinks() {
        val linkList = previewPage.previewInfo.footLinkList
        when (linkList.size) {
            0 -> {
                (findCachedView(R.id.footLinkGroupView) as LinearLayout).visibility = GONE
            }

            // Unused buttons are set GONE, which removes them from layout so the remaining links
            // share the row.
            1 -> {
                (findCachedView(R.id.footLinkGroupView) as LinearLayout).visibility = VISIBLE
                (findCachedView(R.id.footLink1Btn) as TextView).visibility = VISIBLE
                (findCachedView(R.id.footLink2Btn) as TextView).visibility = GONE
                (findCachedView(R.id.footLink3Btn) as TextView).visibility = GONE
                (findCachedView(R.id.footLink1Btn) as TextView).text = linkList[0].title
                (findCachedView(R.id.footLink1Btn) as TextView).tag = linkList[0].linkUrl
                (findCachedView(R.id.footLink1Btn) as TextView).throttleClick({
                    handleNdAction(it)
                })
            }

            2 -> {
                (findCachedView(R.id.footLinkGroupView) as LinearLayout).visibility = VISIBLE
                (findCachedView(R.id.footLink1Btn) as TextView).visibility = VISIBLE
                (findCachedView(R.id.footLink2Btn) as TextView).visibility = VISIBLE
                (findCachedView(R.id.footLink3Btn) as TextView).visibility = GONE
                (findCachedView(R.id.footLink1Btn) as TextView).text = linkList[0].title
                (findCachedView(R.id.footLink1Btn) as TextView).tag = linkList[0].linkUrl
                (findCachedView(R.id.footLink1Btn) as TextView).throttleClick({
                    handleNdAction(it)
                })
                (findCachedView(R.id.footLink2Btn) as TextView).text = linkList[1].title
                (findCachedView(R.id.footLink2Btn) as TextView).tag = linkList[1].linkUrl
                (findCachedView(R.id.footLink2Btn) as TextView).throttleClick({
                    handleNdAction(it)
                })
            }

            3 -> {
                (findCachedView(R.id.footLinkGroupView) as LinearLayout).visibility = VISIBLE
                (findCachedView(R.id.footLink1Btn) as TextView).visibility = VISIBLE
                (findCachedView(R.id.footLink2Btn) as TextView).visibility = VISIBLE
                (findCachedView(R.id.footLink3Btn) as TextView).visibility = VISIBLE
                (findCachedView(R.id.footLink1Btn) as TextView).text = linkList[0].title
                (findCachedView(R.id.footLink1Btn) as TextView).tag = linkList[0].linkUrl
                (findCachedView(R.id.footLink1Btn) as TextView).throttleClick({
                    handleNdAction(it)
                })
                (findCachedView(R.id.footLink2Btn) as TextView).text = linkList[1].title
                (findCachedView(R.id.footLink2Btn) as TextView).tag = linkList[1].linkUrl
                (findCachedView(R.id.footLink2Btn) as TextView).throttleClick({
                    handleNdAction(it)
                })
                (findCachedView(R.id.footLink3Btn) as TextView).text = linkList[2].title
                (findCachedView(R.id.footLink3Btn) as TextView).tag = linkList[2].linkUrl
                (findCachedView(R.id.footLink3Btn) as TextView).throttleClick({
                    handleNdAction(it)
                })
            }
        }
    }

    /**
     * Shows only the first daily bundle entry, or hides the card when shop info is missing or the
     * list is empty. It relies on dailyCoinsBundleItems already being filled by setupPayments or
     * buildCoinShopList. The corner label gets a trailing space added after its tip text.
     */
    private fun setupDailyCoinsBundle() {
        val newInfo = previewPage.previewInfo.newShopInfo
        if (newInfo == null || dailyCoinsBundleItems.isEmpty()) {
            (findCachedView(R.id.dailyCoinsBundleGroupView) as FrameLayout).visibility = GONE
            return
        }
        (findCachedView(R.id.dailyCoinsBundleGroupView) as FrameLayout).visibility = VISIBLE

        val item = dailyCoinsBundleItems[0]
        // Type 3 selects the plus set of backgrounds and text colors; every other type, including
        // unknown values, gets the normal set.
        if (item.type == 3) {
            (findCachedView(R.id.dailyCoinsBundleGroupView) as FrameLayout).setBackgroundResource(
                Res.drawable.read_page_pay_hint_daily_coins_bundle_bg_plus
            )
            (findCachedView(R.id.dailyCoinsBundleCoinValueView) as TextView).setTextColor(
                "#ffd3a6".toColorInt()
            )
            (findCachedView(R.id.dailyCoinsBundleHint1View) as TextView).setTextColor(
                "#ffd3a6".toColorInt()
            )
            (findCachedView(R.id.dailyCoinsBundleHint2View) as TextView).setTextColor(
                "#ffd3a6".toColorInt()
            )
            (findCachedView(R.id.dailyCoinsBundleBuyBtn) as TextView).setTextColor(
                "#2a2932".toColorInt()
            )
            (findCachedView(R.id.dailyCoinsBundleBuyBtn) as TextView).setBackgroundResource(Res.drawable.read_page_pay_hint_daily_coins_bundle_btn_bg_plus)
            (findCachedView(R.id.dailyCoinsBundleCornerView) as TextView).setTextColor(
                "#ffd3a6".toColorInt()
            )
            (findCachedView(R.id.dailyCoinsBundleCornerView) as TextView).setBackgroundResource(Res.drawable.read_page_pay_hint_daily_coins_bundle_corner_plus)
        } else {
            (findCachedView(R.id.dailyCoinsBundleGroupView) as FrameLayout).setBackgroundResource(
                Res.drawable.read_page_pay_hint_daily_coins_bundle_bg_normal
            )
            (findCachedView(R.id.dailyCoinsBundleCoinValueView) as TextView).setTextColor(
                "#4b2f62".toColorInt()
            )
            (findCachedView(R.id.dailyCoinsBundleHint1View) as TextView).setTextColor(
                "#e64b2f62".toColorInt()
            )
            (findCachedView(R.id.dailyCoinsBundleHint2View) as TextView).setTextColor(
                "#e64b2f62".toColorInt()
            )
            (findCachedView(R.id.dailyCoinsBundleBuyBtn) as TextView).setTextColor(
                "#4b2f62".toColorInt()
            )
            (findCachedView(R.id.dailyCoinsBundleBuyBtn) as TextView).setBackgroundResource(
                Res.drawable.read_page_pay_hint_daily_coins_bundle_btn_bg_normal
            )
            (findCachedView(R.id.dailyCoinsBundleCornerView) as TextView).setTextColor(
                "#ffffff".toColorInt()
            )
            (findCachedView(R.id.dailyCoinsBundleCornerView) as TextView).setBackgroundResource(Res.drawable.read_page_pay_hint_daily_coins_bundle_corner_normal)
        }

        (findCachedView(R.id.dailyCoinsBundleCoinValueView) as TextView).text =
            SpannableStrUtil.integerSizeSpannable(item.coinsAllGet, 17)
        // The two hint lines show the bundle's immediately available coins and its daily coins,
        // each formatted through AppBizUtils.setHintText.
        AppBizUtils.setHintText(
            findCachedView(R.id.dailyCoinsBundleHint1View) as TextView,
            item.coinsImmediatelyAvailable
        )
        AppBizUtils.setHintText(
            findCachedView(R.id.dailyCoinsBundleHint2View) as TextView,
            item.coinsDailyGet
        )
        (findCachedView(R.id.dailyCoinsBundleBuyBtn) as TextView).text =
            SpannableStrUtil.integerSizeSpannable(item.btnTitle, 19)

        (findCachedView(R.id.dailyCoinsBundleCornerView) as TextView).text = item.tip
        (findCachedView(R.id.dailyCoinsBundleCornerView) as TextView).text =
            "${(findCachedView(R.id.dailyCoinsBundleCornerView) as TextView).text} "

        (findCachedView(R.id.dailyCoinsBundleBuyBtn) as TextView).tag = item
        (findCachedView(R.id.dailyCoinsBundleBuyBtn) as TextView).throttleClick({
            // The pay flow matches a coin shop button: the tag holds the bundle item. newInfo is
            // non-null here, because the function returned earlier when it was null.
            ReportManager.reportEvent("ClickNewRechargeItem", HashMap(), 2)
            val tagItem = it.tag
            if (tagItem is CoinShopDailyCoinsBundleItem) {
                SensorsDataHelper.reportCDClick(tagItem.cdTrackPosition)
                postPayItem(
                    tagItem.code,
                    PayRequestItem(
                        tagItem.id,
                        tagItem.itemId,
                        tagItem.shopItemId,
                        tagItem.price.toString(),
                        "",
                        "0",
                        newInfo.paySource ?: "",
                    ),
                )
            }
        })
    }

    /**
     * Shows the coin shop block with its first two entries, or hides it when shop info is missing
     * or the list is empty. Example: a single entry fills slot 1 and leaves slot 2 invisible.
     */
    private fun setupCoinShop() {
        val newInfo = previewPage.previewInfo.newShopInfo
        if (newInfo == null || coinShopItems.isEmpty()) {
            (findCachedView(R.id.coinShopGroupView) as LinearLayout).visibility = GONE
            return
        }
        (findCachedView(R.id.coinShopGroupView) as LinearLayout).visibility = VISIBLE

        val item1 = coinShopItems.getOrNull(0)
        setupSingleCoinShop(
            findCachedView(R.id.coinShop1GroupView) as FrameLayout,
            findCachedView(R.id.coinShop1CoinValueView) as TextView,
            findCachedView(R.id.coinShop1ExtGroupView) as LinearLayout,
            findCachedView(R.id.coinShop1ExtValueView) as TextView,
            findCachedView(R.id.coinShop1ExtPercentView) as TextView,
            findCachedView(R.id.coinShop1TipView) as TextView,
            null,
            findCachedView(R.id.coinShop1Btn) as TextView,
            item1,
            newInfo,
        )

        val item2 = coinShopItems.getOrNull(1)
        setupSingleCoinShop(
            findCachedView(R.id.coinShop2GroupView) as FrameLayout,
            findCachedView(R.id.coinShop2CoinValueView) as TextView,
            findCachedView(R.id.coinShop2ExtGroupView) as LinearLayout,
            findCachedView(R.id.coinShop2ExtValueView) as TextView,
            findCachedView(R.id.coinShop2ExtPercentView) as TextView,
            findCachedView(R.id.coinShop2TipView) as TextView,
            findCachedView(R.id.coinShop2HotView) as ImageView,
            findCachedView(R.id.coinShop2Btn) as TextView,
            item2,
            newInfo,
        )

        (findCachedView(R.id.coinShopGotoBtn) as ImageView).throttleClick(COIN_SHOP_CLICK_HANDLER)
    }

    /**
     * Builds the bulk buy grid from previewPage.discountInfoList. A tap on a cell reports its
     * track position, then posts that ChapterDiscountInfo on readPagePayViewBulkBuy.
     */
    private fun setupBulkBuy() {
        bulkBuyAdapter = ReadPagePayHintBulkBuyAdapter().apply {
            throttleClick({ _, _, position ->
                bulkBuyAdapter.getItem(position)?.apply {
                    SensorsDataHelper.reportCDClick(cdTrackPosition)
                    LiveEventBus.get<ChapterDiscountInfo>("readPagePayViewBulkBuy").post(this)
                }
            })
        }

        (findCachedView(R.id.bulkBuyRecyclerView) as RecyclerView).apply {
            addItemDecoration(
                CommonGridSpaceItemDecoration(
                    2,
                    14,
                    20,
                )
            )
            adapter = bulkBuyAdapter
        }
        // At most four discounts are shown. Example: six entries give subList(0, 4), a view over
        // the first four of the original list, while four or fewer are copied with toMutableList.
        if (previewPage.discountInfoList.size > 4) {
            bulkBuyAdapter.setNewData(
                previewPage.discountInfoList.subList(
                    0,
                    4
                )
            )
        } else {
            bulkBuyAdapter.setNewData(
                previewPage.discountInfoList.toMutableList()
            )
        }

        // Sets the auto bulk buy row from the status. This replaces the visibility setData chose
        // from the sneak preview flag just before calling this method.
        updateAutoBulkBuyStatus()
        (findCachedView(R.id.autoBulkBuyGroupView) as LinearLayout).setOnClickListener {
            // The click toggles nothing locally; it posts the current status. The row changes only
            // when updateAutoBulkBuyStatus runs against new data.
            LiveEventBus.get<Int>("readPageUpdateAutoBulkBuyStatus").post(previewPage.autoBulkBuyStatus)
        }
    }

    /**
     * Status 0 shows the row unchecked and 1 shows it checked; 2 and any other value hide it.
     * previewPage must already be set.
     */
    fun updateAutoBulkBuyStatus() {
        when (previewPage.autoBulkBuyStatus) {
            0 -> {
                (findCachedView(R.id.autoBulkBuyGroupView) as LinearLayout).visibility = VISIBLE
                (findCachedView(R.id.autoBulkBuyCheckboxView) as ImageView).isSelected = false
            }

            1 -> {
                (findCachedView(R.id.autoBulkBuyGroupView) as LinearLayout).visibility = VISIBLE
                (findCachedView(R.id.autoBulkBuyCheckboxView) as ImageView).isSelected = true
            }

            2 -> {
                (findCachedView(R.id.autoBulkBuyGroupView) as LinearLayout).visibility = GONE
            }

            else -> {
                (findCachedView(R.id.autoBulkBuyGroupView) as LinearLayout).visibility = GONE
            }
        }
    }

    /**
     * Only stores the offsets. Call it before handleTouch or updateWatchAdOffset, or the hit boxes
     * and snapshot position will not line up with the page.
     */
    fun setOffset(offsetX: Float, offsetY: Float) {
        this.offsetX = offsetX
        this.offsetY = offsetY
    }

    /**
     * Binds one chapter's preview page to every section, in a fixed order. The order runs: sneak
     * preview, author hint, coupon, ad, texts, pay buttons, the money-dependent shop or bulk buy
     * block, the auto buy checkbox, and the theme. Click listeners are set again on every call,
     * and they read this.chapterInfo at click time.
     */
    fun setData(bookInfo: ReadPageBookInfo, chapterInfo: ReadPageChapterInfo) {
        // A null or blank bookId, or a missing preview page, returns before any field is assigned.
        // The panel keeps its previous data, and on a first call the lateinit fields stay unset.
        if (chapterInfo.bookId.isNullOrBlank() == true || chapterInfo.previewPage == null) {
            return
        }

        this.bookInfo = bookInfo
        this.chapterInfo = chapterInfo
        previewPage = chapterInfo.previewPage!!

        // Sneak preview mode, lockType 1, steers later choices. It hides the author hint and the
        // auto buy checkbox row, and it hides the auto bulk buy row until updateAutoBulkBuyStatus
        // runs.
        val showSneakPreview =
            previewPage.lockType == 1
        if (showSneakPreview) {
            if (previewPage.sneakPreviewDesc.isNullOrBlank() != true) {
                (findCachedView(R.id.sneakPreviewGroupView) as LinearLayout).visibility = VISIBLE
                (findCachedView(R.id.sneakPreviewHintView) as TextView).text =
                    previewPage.sneakPreviewDesc
                (findCachedView(R.id.sneakPreviewQuestionIconView) as ImageView).visibility =
                    if (previewPage.sneakPreviewDetailDesc.isNullOrBlank() != true) VISIBLE else GONE
            } else {
                (findCachedView(R.id.sneakPreviewGroupView) as LinearLayout).visibility = GONE
            }
        } else {
            (findCachedView(R.id.sneakPreviewGroupView) as LinearLayout).visibility = GONE
        }

        (findCachedView(R.id.sneakPreviewQuestionIconView) as ImageView).throttleClick({
            // The detail text is checked again at click time, because this listener is attached
            // even when the icon is hidden.
            if (previewPage.sneakPreviewDetailDesc.isNullOrBlank() != true) {
                LiveEventBus.get<String>("showSneakPreviewDetailDescView")
                    .post(previewPage.sneakPreviewDetailDesc)
            }
        })

        // The author hint appears only outside sneak preview mode and only with a non-blank
        // string; a trailing space is added to it.
        if (!showSneakPreview && previewPage.previewInfo.supportAuthorStr.isNullOrBlank() != true) {
            (findCachedView(R.id.supportAuthorHintView) as TextView).visibility = VISIBLE
            (findCachedView(R.id.supportAuthorHintView) as TextView).text =
                "${previewPage.previewInfo.supportAuthorStr} "
        } else {
            (findCachedView(R.id.supportAuthorHintView) as TextView).visibility = GONE
        }

        // An enabled coupon shows its button and, through the check below, suppresses the ad
        // section.
        if (previewPage.chapterCouponInfo.enable) {
            (findCachedView(R.id.unlockChapterByCouponBtn) as TextView).visibility = VISIBLE
            (findCachedView(R.id.unlockChapterByCouponBtn) as TextView).text =
                previewPage.chapterCouponInfo.btnStr
            (findCachedView(R.id.unlockChapterByCouponBtn) as TextView).throttleClick({
                // Before the unlock is posted, the auto buy checkbox's current state is saved for
                // this book, so the user's choice goes with the unlock.
                ChapterUtil.updateManualBuyBook(
                    this.chapterInfo.bookId,
                    (findCachedView(R.id.autoBuyNextChapterView) as ImageView).isSelected
                )
                LiveEventBus.get<ReadPageChapterInfo>("unlockCurrentChapterByCoupon").post(
                    this.chapterInfo
                )
            })
        } else {
            (findCachedView(R.id.unlockChapterByCouponBtn) as TextView).visibility = GONE
        }

        // The ad appears only without a coupon and with a valid ad. A normal watch ad type uses
        // the button with two title lines. Any other valid type shows the snapshot image instead,
        // whose position updateWatchAdOffset reports.
        if (previewPage.chapterCouponInfo.enable != true && previewPage.previewAd != null && previewPage.previewAd!!.isAdValid()) {
            if (previewPage.previewAd!!.isNormalWatchAdType()) {
                (findCachedView(R.id.watchAdTaskBtnSnapshotView) as RoundCornerImageView).visibility =
                    GONE
                (findCachedView(R.id.watchVideoAdHintView) as TextView).text =
                    previewPage.previewAd!!.titleFirstLine
                (findCachedView(R.id.watchVideoAdRemainingDaysView) as TextView).text =
                    previewPage.previewAd!!.titleSecondLine
                (findCachedView(R.id.watchVideoAdBtn) as LinearLayout).visibility = VISIBLE
                (findCachedView(R.id.watchVideoAdBtn) as LinearLayout).throttleClick(WatchAdClickHandler)
            } else {
                (findCachedView(R.id.watchVideoAdBtn) as LinearLayout).visibility = GONE
                (findCachedView(R.id.watchAdTaskBtnSnapshotView) as RoundCornerImageView).visibility =
                    VISIBLE
            }
        } else {
            (findCachedView(R.id.watchVideoAdBtn) as LinearLayout).visibility = GONE
            (findCachedView(R.id.watchAdTaskBtnSnapshotView) as RoundCornerImageView).visibility =
                GONE
        }

        // A blank or null server message falls back to the default unlock hint string.
        if (previewPage.message.isNullOrBlank()) {
            (findCachedView(R.id.unlockHintView) as TextView).text =
                resources.getString(Res.string.read_page_unlock_current_chapter_hint)
        } else {
            (findCachedView(R.id.unlockHintView) as TextView).text = previewPage.message
        }

        (findCachedView(R.id.coinView) as TextView).text = previewPage.money.toString()
        (findCachedView(R.id.giftView) as TextView).text = previewPage.giftMoney.toString()

        (findCachedView(R.id.refreshBtn) as FrameLayout).throttleClick(RefreshPreviewHandler)

        // The label branch here mirrors the click branch below, in the same order: newbie, then
        // enough money, then coin shop user, then everyone else. Changing one without the other
        // makes the button's text and action disagree.
        if (previewPage.isNewbieStatus) {
            (findCachedView(R.id.payBtnGroupView) as FrameLayout).visibility = VISIBLE
            (findCachedView(R.id.payBtn) as TextView).setText(Res.string.continue_read)
            if (previewPage.previewInfo.chargeTip.isNullOrBlank() != true) {
                (findCachedView(R.id.payBtnTipView) as TextView).visibility = VISIBLE
                (findCachedView(R.id.payBtnTipView) as TextView).text =
                    previewPage.previewInfo.chargeTip
            } else {
                (findCachedView(R.id.payBtnTipView) as TextView).visibility = GONE
            }
            (findCachedView(R.id.payOptionsGroupView) as LinearLayout).visibility = VISIBLE
            if (previewPage.previewInfo.chargeTip2.isNullOrBlank() != true) {
                (findCachedView(R.id.payOptionsBtnTipView) as TextView).visibility = VISIBLE
                (findCachedView(R.id.payOptionsBtnTipView) as TextView).text =
                    previewPage.previewInfo.chargeTip2
            } else {
                (findCachedView(R.id.payOptionsBtnTipView) as TextView).visibility = GONE
            }
        } else if (previewPage.isMoneyEnough) {
            (findCachedView(R.id.payBtn) as TextView).setText(Res.string.unlock_current_chapter)
            (findCachedView(R.id.payBtnTipView) as TextView).visibility = GONE
            (findCachedView(R.id.payOptionsGroupView) as LinearLayout).visibility = GONE
        } else if (mIsCoinShopUser) {
            (findCachedView(R.id.payBtnGroupView) as FrameLayout).visibility = GONE
            (findCachedView(R.id.payOptionsGroupView) as LinearLayout).visibility = GONE
        } else {
            (findCachedView(R.id.payBtnGroupView) as FrameLayout).visibility = VISIBLE
            // The label prefers chargeDesc. When chargeDesc is null or empty, chargeMoney is
            // formatted into the read_page_pay_cost string.
            if (previewPage.previewInfo.chargeDesc.isNullOrEmpty()) {
                (findCachedView(R.id.payBtn) as TextView).text =
                    resources.getString(
                        Res.string.read_page_pay_cost,
                        previewPage.previewInfo.chargeMoney.toString()
                    )
            } else {
                (findCachedView(R.id.payBtn) as TextView).text =
                    previewPage.previewInfo.chargeDesc
            }
            if (previewPage.previewInfo.chargeTip.isNullOrBlank() != true) {
                (findCachedView(R.id.payBtnTipView) as TextView).visibility = VISIBLE
                (findCachedView(R.id.payBtnTipView) as TextView).text =
                    previewPage.previewInfo.chargeTip
            } else {
                (findCachedView(R.id.payBtnTipView) as TextView).visibility = GONE
            }
            (findCachedView(R.id.payOptionsGroupView) as LinearLayout).visibility = VISIBLE
            if (previewPage.previewInfo.chargeTip2.isNullOrBlank() != true) {
                (findCachedView(R.id.payOptionsBtnTipView) as TextView).visibility = VISIBLE
                (findCachedView(R.id.payOptionsBtnTipView) as TextView).text =
                    previewPage.previewInfo.chargeTip2
            } else {
                (findCachedView(R.id.payOptionsBtnTipView) as TextView).visibility = GONE
            }
        }
        (findCachedView(R.id.payBtn) as TextView).tag = previewPage.previewInfo.chargeUrl
        (findCachedView(R.id.payBtn) as TextView).throttleClick({
            // Newbie status posts newbieUnlockCurrentChapter. Enough money saves the auto buy
            // choice and then posts unlockCurrentChapter. Any other case uses the tag.
            if (previewPage.isNewbieStatus) {
                LiveEventBus.get<ReadPageChapterInfo>("newbieUnlockCurrentChapter").post(this.chapterInfo)
            } else if (previewPage.isMoneyEnough) {
                ChapterUtil.updateManualBuyBook(
                    this.chapterInfo.bookId,
                    (findCachedView(R.id.autoBuyNextChapterView) as ImageView).isSelected
                )
                LiveEventBus.get<ReadPageChapterInfo>("unlockCurrentChapter").post(this.chapterInfo)
            } else {
                // The tag holds chargeUrl. A blank url opens the recharge center, and any other
                // string is posted as an action. A null tag fails the String cast, is caught, and
                // also opens the recharge center.
                try {
                    (it.tag as String).apply {
                        if (isBlank()) {
                            LiveEventBus.get<Unit>("readPagePayHintOpenRechargeCenter").post(Unit)
                        } else {
                            LiveEventBus.get<String>("readPagePayHintHandleNdAction").post(this)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    LiveEventBus.get<Unit>("readPagePayHintOpenRechargeCenter").post(Unit)
                }
            }
        })
        (findCachedView(R.id.payOptionsGroupView) as LinearLayout).throttleClick(PAY_BUTTON_CLICK_HANDLER)

        // The placeholder starts hidden. Only the branches below that leave nothing under the pay
        // button turn it on.
        findCachedView(R.id.placeholderWhenMoneyEnoughAndNoBulkBuyView)!!.visibility = GONE

        // With enough money, every purchase section hides and either the bulk buy grid or the
        // placeholder takes its place. Otherwise the grid hides, and the user type chooses between
        // the coin shop sections and the footer links.
        if (previewPage.isMoneyEnough) {
            (findCachedView(R.id.paymentGroupView) as LinearLayout).visibility = GONE
            (findCachedView(R.id.footLinkGroupView) as LinearLayout).visibility = GONE
            (findCachedView(R.id.coinShopGroupView) as LinearLayout).visibility = GONE
            (findCachedView(R.id.dailyCoinsBundleGroupView) as FrameLayout).visibility = GONE
            if (previewPage.discountInfoList.isEmpty()) {
                // Keeping this flag in step with the grid's visibility stops getClickableView from
                // offering hidden cells as targets.
                bulkBuyShown = false
                (findCachedView(R.id.bulkBuyGroupView) as LinearLayout).visibility = GONE
                findCachedView(R.id.placeholderWhenMoneyEnoughAndNoBulkBuyView)!!.visibility = VISIBLE
            } else {
                bulkBuyShown = true
                (findCachedView(R.id.bulkBuyGroupView) as LinearLayout).visibility = VISIBLE
                if (showSneakPreview) {
                    (findCachedView(R.id.autoBulkBuyGroupView) as LinearLayout).visibility = GONE
                } else {
                    (findCachedView(R.id.autoBulkBuyGroupView) as LinearLayout).visibility = VISIBLE
                }
                setupBulkBuy()
            }
        } else {
            bulkBuyShown = false
            (findCachedView(R.id.bulkBuyGroupView) as LinearLayout).visibility = GONE
            if (mIsCoinShopUser) {
                (findCachedView(R.id.footLinkGroupView) as LinearLayout).visibility = GONE
                // A coin shop user without shop info gets no payment, shop or bundle sections,
                // only the placeholder.
                if (previewPage.previewInfo.newShopInfo == null) {
                    (findCachedView(R.id.paymentGroupView) as LinearLayout).visibility = GONE
                    paymentShown = false
                    (findCachedView(R.id.coinShopGroupView) as LinearLayout).visibility = GONE
                    (findCachedView(R.id.dailyCoinsBundleGroupView) as FrameLayout).visibility =
                        GONE

                    findCachedView(R.id.placeholderWhenMoneyEnoughAndNoBulkBuyView)!!.visibility =
                        VISIBLE
                } else {
                    // The order matters. setupPayments sets selectedPayment, buildCoinShopList
                    // filters by it and fills the lists, and the two setup calls then display
                    // those lists.
                    setupPayments()
                    buildCoinShopList()
                    setupCoinShop()
                    setupDailyCoinsBundle()
                }
            } else {
                (findCachedView(R.id.paymentGroupView) as LinearLayout).visibility = GONE
                paymentShown = false
                (findCachedView(R.id.coinShopGroupView) as LinearLayout).visibility = GONE
                (findCachedView(R.id.dailyCoinsBundleGroupView) as FrameLayout).visibility = GONE
                // A user who is not a coin shop user sees footer links instead of the shop, or the
                // placeholder when there are no links.
                if (previewPage.previewInfo.footLinkList.size == 0) {
                    (findCachedView(R.id.footLinkGroupView) as LinearLayout).visibility = GONE

                    findCachedView(R.id.placeholderWhenMoneyEnoughAndNoBulkBuyView)!!.visibility =
                        VISIBLE
                } else {
                    setupFootLinks()
                }
            }
        }

        // The auto buy checkbox is reset on every setData call: unchecked and hidden in sneak
        // preview mode, checked and shown otherwise.
        if (showSneakPreview) {
            (findCachedView(R.id.autoBuyNextChapterView) as ImageView).isSelected = false
            (findCachedView(R.id.autoBuyNextChapterGroupView) as LinearLayout).visibility = GONE
        } else {
            (findCachedView(R.id.autoBuyNextChapterView) as ImageView).isSelected = true
            (findCachedView(R.id.autoBuyNextChapterGroupView) as LinearLayout).visibility = VISIBLE
        }
        (findCachedView(R.id.autoBuyNextChapterGroupView) as LinearLayout).setOnClickListener() {
            (findCachedView(R.id.autoBuyNextChapterView) as ImageView).isSelected =
                !(findCachedView(R.id.autoBuyNextChapterView) as ImageView).isSelected
            // The toggle only flips isSelected; the coupon and unlock clicks read the new state
            // later. This posts invalidateCurrentReadPageView with Unit.
            LiveEventBus.get<Unit>("invalidateCurrentReadPageView").post(Unit)
        }

        // Runs last, so styling that depends on data sees the texts set above, such as the newbie
        // hint color and the ad day-count span.
        updateTheme()
    }

    init {
        init(context)
    }

    private fun init(context: Context) {
        // The layout is inflated into this FrameLayout itself, so findCachedView searches these
        // children. updateTheme then styles every section before any data arrives.
        LayoutInflater.from(context).inflate(Res.layout.read_page_pay_hint_view, this)

        updateTheme()
    }

    /**
     * Selects a payment slot. Tapping the slot that is already selected does nothing. Otherwise
     * the radios end with exactly one checked, the index is stored in bookInfo.choosePaymentIndex,
     * and reloadData is posted. selectedPayment is not changed here. An index outside 0 to 2 still
     * stores and posts, but leaves the radios as they were.
     */
    public fun selectPayment(index: Int) {
        if ((index == 0 && (findCachedView(R.id.payment1SelectView) as ImageView).isSelected)
            || (index == 1 && (findCachedView(R.id.payment2SelectView) as ImageView).isSelected)
            || (index == 2 && (findCachedView(R.id.payment3SelectView) as ImageView).isSelected)
        ) {
            return
        }

        when (index) {
            0 -> {
                (findCachedView(R.id.payment1SelectView) as ImageView).isSelected = true
                (findCachedView(R.id.payment2SelectView) as ImageView).isSelected = false
                (findCachedView(R.id.payment3SelectView) as ImageView).isSelected = false
            }

            1 -> {
                (findCachedView(R.id.payment1SelectView) as ImageView).isSelected = false
                (findCachedView(R.id.payment2SelectView) as ImageView).isSelected = true
                (findCachedView(R.id.payment3SelectView) as ImageView).isSelected = false
            }

            2 -> {
                (findCachedView(R.id.payment1SelectView) as ImageView).isSelected = false
                (findCachedView(R.id.payment2SelectView) as ImageView).isSelected = false
                (findCachedView(R.id.payment3SelectView) as ImageView).isSelected = true
            }
        }
        bookInfo.choosePaymentIndex = index
        LiveEventBus.get<Unit>("reloadData").post(Unit)
    }

    private fun postPayItem(index: Int, payItem: PayRequestItem) {
        // Wraps the item code, the request and the currently selected payment method into one
        // event, so whoever receives it knows which method the price was built for.
        LiveEventBus.get<ReadPagePayHintPayRequestItem>("readPagePayHintDoPayItem")
            .post(ReadPagePayHintPayRequestItem(index, payItem, selectedPayment))
    }

    // Touches arrive in page coordinates, so the clickable areas are shifted by offsetX/offsetY
    fun handleTouch(touchX: Float, touchY: Float, event: MotionEvent): Boolean {
        // Only ACTION_DOWN, ACTION_MOVE and ACTION_UP change state. Any other action, such as a
        // cancel, keeps the previous state and returns it.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchInClickable = false
                touchedView = null
                downPoint = PointF(touchX, touchY)
                lastPoint = PointF(touchX, touchY)
                // Each candidate must be visible up to this view and have a visible rect, which is
                // then shifted by the offsets and tested. Example: a 200 by 80 button at global
                // left 100, top 600, with offsetX 0 and offsetY -50, covers page x 100 to 300 and
                // y 550 to 630. A touch at 150, 600 hits it.
                for (view in getClickableView()) {
                    val location = IntArray(2)
                    val rect = Rect()
                    if (!isShownInHint(view) || !view.getGlobalVisibleRect(rect)) {
                        continue
                    }
                    val xInScreen = rect.left
                    val yInScreen = rect.top
                    location[0] = xInScreen
                    location[1] = yInScreen
                    val touchRect = Rect()
                    // The offsets are truncated to Int, so a fractional offset moves the box by up
                    // to one pixel less than its exact value.
                    touchRect.left = location[0] + offsetX.toInt()
                    touchRect.top = location[1] + offsetY.toInt()
                    // The box spans the view's full width and height from the top left of its
                    // visible rect, not just the visible part's size.
                    touchRect.right = touchRect.left + view.width
                    touchRect.bottom = touchRect.top + view.height
                    if (touchRect.contains(touchX.toInt(), touchY.toInt())) {
                        touchInClickable = true
                        touchedView = view
                        break
                    }
                }
            }

            MotionEvent.ACTION_MOVE -> {
                lastPoint = PointF(touchX, touchY)
                // Only horizontal travel beyond the system touch slop turns the press into a drag;
                // vertical movement keeps the tap alive.
                if (abs(touchX - downPoint.x) > ViewConfiguration.get(context).scaledTouchSlop) {
                    touchInClickable = false
                    touchedView = null
                }
            }

            MotionEvent.ACTION_UP -> {
                if (touchInClickable) {
                    // A hit whose id equals the bulk buy recycler's own id passes the UP event to
                    // the recycler. Any other hit is clicked directly with performClick.
                    if (touchedView?.id == (findCachedView(R.id.bulkBuyRecyclerView) as RecyclerView).id) {
                        (findCachedView(R.id.bulkBuyRecyclerView) as RecyclerView).onTouchEvent(event)
                    } else {
                        touchedView?.performClick()
                    }
                }
            }
        }

        // True tells the caller that the gesture belongs to the panel. It stays true through UP,
        // so the caller also gets true on the event that fires the click.
        return touchInClickable
    }

    // True when the view and every parent up to this view are VISIBLE
    private fun isShownInHint(view: View): Boolean {
        var current: View? = view
        // The walk stops at this panel, so the panel's own visibility is not checked. A view
        // outside the panel ends at a null parent and counts as shown when every ancestor is
        // visible.
        while (current != null && current !== this) {
            if (current.visibility != VISIBLE) return false
            current = current.parent as? View
        }
        return true
    }

    /**
     * Posts the view's tag as an action string. A null or non-String tag throws on the cast and is
     * only logged, so the click has no effect.
     */
    private fun handleNdAction(view: View) {
        try {
            LiveEventBus.get<String>("readPagePayHintHandleNdAction").post((view.tag as String))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Appends copies of the shop and bundle items adjusted to selectedPayment, and does nothing
     * without shop info. Items priced under the method's minMoney are skipped: with minMoney 30, a
     * 10 item is skipped and a 50 item kept. A kept item takes ids, code and display fields from
     * the first SKU with the method's code. Without a match, only its code is replaced.
     */
    fun buildCoinShopList() {
        val newInfo = previewPage.previewInfo.newShopInfo ?: return

        for (tempItem in newInfo.itemList) {
            if (selectedPayment.minMoney > tempItem.price) {
                continue
            }
            var correspondingSkuItem: PaymentCorrespondingSkuItem? = null
            // Only the first SKU with a matching code is used; later SKUs with the same code are
            // ignored.
            for (tempItem2 in tempItem.correspondingSkuItemList) {
                if (tempItem2.code == selectedPayment.code) {
                    correspondingSkuItem = tempItem2
                    break
                }
            }
            val itemTemp: CoinShopItem =
                if (correspondingSkuItem == null) {
                    // copy leaves the source item in the shop info unchanged, so rebuilding
                    // against another method starts from the original values.
                    tempItem.copy(
                        code = selectedPayment.code,
                    )
                } else {
                    tempItem.copy(
                        id = correspondingSkuItem.id,
                        tip = correspondingSkuItem.tip,
                        extStr = correspondingSkuItem.extStr,
                        percentage = correspondingSkuItem.percentage,
                        itemId = correspondingSkuItem.itemId,
                        shopPayType = correspondingSkuItem.shopPayType,
                        code = correspondingSkuItem.code,
                    )
                }
            coinShopItems.add(itemTemp)
        }

        // Bundles take only id, itemId and code from a matching SKU. Their texts and price stay
        // those of the original bundle.
        for (tempItem in newInfo.dailyCoinsBundleList) {
            if (selectedPayment.minMoney > tempItem.price) {
                continue
            }
            var correspondingSkuItem: PaymentCorrespondingSkuItem? = null
            for (tempItem2 in tempItem.correspondingSkuItemList) {
                if (tempItem2.code == selectedPayment.code) {
                    correspondingSkuItem = tempItem2
                    break
                }
            }
            val itemTemp: CoinShopDailyCoinsBundleItem =
                if (correspondingSkuItem == null) {
                    tempItem.copy(
                        code = selectedPayment.code,
                    )
                } else {
                    tempItem.copy(
                        id = correspondingSkuItem.id,
                        itemId = correspondingSkuItem.itemId,
                        code = correspondingSkuItem.code,
                    )
                }
            dailyCoinsBundleItems.add(itemTemp)
        }
    }

    /**
     * Text alignment follows the line count from the current layout: more than one line is left
     * aligned, a single line is centered.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Before the text has been laid out, lineCount is 0, which falls into the centered branch.
        if ((findCachedView(R.id.sneakPreviewHintView) as TextView).lineCount > 1) {
            (findCachedView(R.id.sneakPreviewHintView) as TextView).gravity =
                Gravity.CENTER_VERTICAL or Gravity.LEFT
        } else {
            (findCachedView(R.id.sneakPreviewHintView) as TextView).gravity =
                Gravity.CENTER_VERTICAL or Gravity.CENTER_HORIZONTAL
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Reapplies the theme once the inflated children exist, using the same method as init and
        // setData.
        updateTheme()
    }

    // Looks a child view up once and keeps it for later calls
    fun findCachedView(layoutId: Int): View? {
        // Later lookups of the same id return the stored view without searching the tree again.
        var view = viewCache[layoutId]
        if (view == null) {
            view = findViewById(layoutId)
            if (view != null) {
                viewCache[layoutId] = view
            }
        }
        // Null is returned for an id that is not in the layout. Callers that cast the result to a
        // non-null type throw in that case.
        return view
    }
}
