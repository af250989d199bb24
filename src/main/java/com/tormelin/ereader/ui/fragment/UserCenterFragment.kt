/*
 * Builds the user-center screen from the latest user the view model emits. doOnViewCreated wires
 * one click listener for every entry row, picks the phone or email binding row by region, renders
 * a help hint with tappable contact links, and subscribes to the view model. Each non-null user
 * from userObservable replaces userInfo, and refreshUserInfo redraws the avatar, balances,
 * membership card and binding rows from it. onResume restyles the system bars and calls
 * refreshLogin, which may produce a fresh user. onClick reports an analytics position and then
 * opens an activity, web page or action URL, reading vipInfo from whatever userInfo last held.
 */
package com.tormelin.ereader.ui.fragment

import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import androidx.core.widget.NestedScrollView
import com.tormelin.component.customservice.CDCustomService
import com.tormelin.ereader.base.BaseBusFragment
import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.core.business.serverconfig.ServerConfigManager
import com.tormelin.ereader.core.business.user.User
import com.tormelin.ereader.core.component.util.AppInfoUtils
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.core.util.ImageLoader
import com.tormelin.ereader.pay.PayBizManager
import com.tormelin.ereader.repository.UserRepository
import com.tormelin.ereader.ui.activity.AboutActivity
import com.tormelin.ereader.ui.activity.BindEmailActivity
import com.tormelin.ereader.ui.activity.BindPhoneActivity
import com.tormelin.ereader.ui.activity.ChangeLanguageActivity
import com.tormelin.ereader.ui.activity.ProfileActivity
import com.tormelin.ereader.ui.activity.PurchaseRecordActivity
import com.tormelin.ereader.ui.activity.SettingsActivity
import com.tormelin.ereader.util.AppBizUtils
import com.tormelin.ereader.util.NdActionUtil
import com.tormelin.ereader.viewmodel.UserCenterViewModel
import com.tormelin.ereader.web.CDWebViewActivity
import com.tormelin.ereader.web.FontTagHandler
import com.tormelin.ereader.web.ViewClickListener
import com.tormelin.ereader3.R
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import kotlinx.android.synthetic.main.fragment_user_center.*

/**
 * 用户中心。
 */
class UserCenterFragment : BaseBusFragment(), View.OnClickListener {

    // Takes no arguments and puts nothing in the fragment's arguments bundle.
    companion object Factory {
        fun create(): UserCenterFragment {
            val fragment = UserCenterFragment()
            return fragment
        }
    }

    // Created on first access, which is observeViewModel during doOnViewCreated, so later uses in
    // refreshUserInfo, onClick and onResume share the same instance.
    private val viewModel by lazy { getViewModel(UserCenterViewModel::class.java) }

    // Set at the start of doOnViewCreated, so the reported timing covers only the setup work done
    // in that method.
    private var pageStartTime: Long = 0

    // Lives on the fragment instance rather than the view, so if the view is rebuilt the load
    // timing is still reported only once per fragment.
    private var timingReported = false

    // Starts as an empty User, so refreshUserInfo and onClick never deal with null before the
    // first emission arrives.
    private var userInfo: User = User()

    private var visible = false

    override fun getLayoutResId(): Int {
        return R.layout.fragment_user_center
    }

    override fun doOnViewCreated(view: View, savedInstanceState: Bundle?) {
        pageStartTime = System.currentTimeMillis()

        // Forwards every scroll change to hideAdFloatOnScroll.
        rootView.setOnScrollChangeListener { v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            hideAdFloatOnScroll(v, scrollX, scrollY, oldScrollX, oldScrollY)
        }

        // All sixteen rows and buttons share this fragment as their listener; onClick tells them
        // apart by view id.
        headView.setOnClickListener(this)
        giftMoneyValueView.setOnClickListener(this)
        giftMoneyHintView.setOnClickListener(this)
        rechargeBtn.setOnClickListener(this)
        newPeopleRechargeBtn.setOnClickListener(this)
        vipInfoView.setOnClickListener(this)
        dailyCoinsBundleView.setOnClickListener(this)
        myCardBagContainer.setOnClickListener(this)
        purchaseRecordContainer.setOnClickListener(this)
        bindPhoneContainer.setOnClickListener(this)
        bindEmailContainer.setOnClickListener(this)
        contactServiceContainer.setOnClickListener(this)
        helpCenterContainer.setOnClickListener(this)
        aboutContainer.setOnClickListener(this)
        changeLanguageContainer.setOnClickListener(this)
        settingsContainer.setOnClickListener(this)

        // Defaults shown until a user arrives; refreshUserInfo then swaps the two buttons
        // according to showNewPeople.
        rechargeBtn.visibility = View.VISIBLE
        newPeopleRechargeBtn.visibility = View.GONE

        // Exactly one of the two binding rows is shown, together with its divider, depending on
        // the region flag.
        if (CDConstants.IS_ABROAD) {
            bindPhoneContainer.visibility = View.GONE
            bindPhoneContainerDivider.visibility = View.GONE

            bindEmailContainer.visibility = View.VISIBLE
            bindEmailContainerDivider.visibility = View.VISIBLE
        } else {
            bindPhoneContainer.visibility = View.VISIBLE
            bindPhoneContainerDivider.visibility = View.VISIBLE

            bindEmailContainer.visibility = View.GONE
            bindEmailContainerDivider.visibility = View.GONE
        }

        // 默认隐藏
        changeLanguageContainerDivider.visibility = View.GONE
        // Stays hidden until refreshUserInfo sees showChangeLanguage == 1.
        changeLanguageContainer.visibility = View.GONE

        // The string resource is parsed as HTML, and FontTagHandler is given a
        // ContactClickListener so that taps on the handled parts reach onViewClick with an int id.
        val helpHint = Html.fromHtml(
            resources.getString(R.string.user_center_help_hint),
            null,
            FontTagHandler(ContactClickListener())
        )
        contactView.text = helpHint
        contactView.isFocusable = false
        // Without LinkMovementMethod, clickable spans in the text would not react to taps.
        contactView.movementMethod = LinkMovementMethod.getInstance()

        appVersionView.text = getString(
            R.string.app_version_prefix,
            AppInfoUtils.getVersionName(requireContext())
        )

        observeViewModel()

        // The elapsed time is measured from pageStartTime to this point, so it covers the listener
        // and view setup above.
        if (!timingReported) {
            timingReported = true
            SensorsDataHelper.reportPageViewLoadTiming(
                40000010L,
                System.currentTimeMillis() - pageStartTime
            )
        }

        // Writes to the shared repository singleton every time the view is created.
        UserRepository.getInstance().realNameCheckEnabled = false
    }

    // The scroll values are not read; any scroll change, in any direction and of any size, posts
    // the hide event.
    private fun hideAdFloatOnScroll(
        v: NestedScrollView,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        LiveEventBus.get<Unit>("hideUserActivityAdFloatView").post(Unit)
    }

    private fun observeViewModel() {
        // Uses the fragment as lifecycle owner, so logoff events are handled only while this
        // fragment is active.
        LiveEventBus.get<Unit>("userLogoffSuccess")
            .observe(
                this,
                {
                    // 登出成功后，滚到顶部
                    scrollToTop()
                }
            )
        // Each emission flows through applyUser into refreshUserInfo.
        viewModel.userObservable.observe(
            this,
            {
                applyUser(it)
            }
        )
        // Updates the tip dot each time changeLanguageTipObservable emits, including emissions
        // that follow the checkChangeLanguageTip call in refreshUserInfo.
        viewModel.changeLanguageTipObservable.observe(this, ::updateChangeLanguageTip)
    }

    private fun updateChangeLanguageTip(tip: Boolean) {
        try {
            if (tip) {
                changeLanguageTipView.visibility = View.GONE
            } else {
                changeLanguageTipView.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
        }
    }

    // A null emission is ignored, so the screen keeps showing the previous user rather than being
    // cleared.
    private fun applyUser(user: User?) {
        user?.also {
            userInfo = it
            refreshUserInfo()
        }
    }

    // Runs on every emission, so each branch below sets both the shown and the hidden state;
    // otherwise a view left over from the previous user could stay on screen.
    private fun refreshUserInfo() {
        ImageLoader.loadToImageView(
            headView,
            userInfo.headImgUrl,
            R.drawable.default_user_head,
            R.drawable.default_user_head
        )
        // The avatar gets a 2dp border when there is no frame URL and 0dp when the frame image is
        // drawn over it.
        if (userInfo.headFrameUrl.isNullOrBlank()) {
            headView.borderWidth = DisplayUtil.dp2pxInt(CDApplication.CONTEXT, 2F)
            headFrameView.visibility = View.GONE
        } else {
            headView.borderWidth = DisplayUtil.dp2pxInt(CDApplication.CONTEXT, 0F)
            headFrameView.visibility = View.VISIBLE
            ImageLoader.loadToImageView(
                headFrameView,
                userInfo.headFrameUrl
            )
        }
        nicknameView.text = userInfo.nickname
        accountView.text = getString(R.string.account_prefix, userInfo.account)
        moneyValueView.text = userInfo.money.toString()
        giftMoneyValueView.text = userInfo.giftMoney.toString()
        if (userInfo.showNewPeople) {
            rechargeBtn.visibility = View.GONE
            newPeopleRechargeBtn.visibility = View.VISIBLE
        } else {
            rechargeBtn.visibility = View.VISIBLE
            newPeopleRechargeBtn.visibility = View.GONE
        }
        // Coin-shop users get the daily bundle card instead of the VIP card. Its right text
        // prefers dateTimeStr: if dateTimeStr is blank it shows rightTitle, otherwise dateTimeStr
        // replaces rightTitle.
        if (userInfo.isCoinShopUser()) {
            vipInfoView.visibility = View.GONE
            dailyCoinsBundleView.visibility = View.VISIBLE
            dailyCoinsBundleLeftTitleView.text = userInfo.vipInfo.leftTitle
            if (userInfo.vipInfo.dateTimeStr.isNullOrBlank()) {
                dailyCoinsBundleRightTitleView.text = userInfo.vipInfo.rightTitle
            } else {
                dailyCoinsBundleRightTitleView.text = userInfo.vipInfo.dateTimeStr
            }
        } else {
            dailyCoinsBundleView.visibility = View.GONE
            vipInfoView.visibility = View.VISIBLE
            vipInfoLeftTitleView.text = userInfo.vipInfo.leftTitle
            vipInfoRightTitleView.text = userInfo.vipInfo.rightTitle
            // On the VIP card, the date appears as an extra line below rightTitle and is hidden
            // when blank.
            if (userInfo.vipInfo.dateTimeStr.isNullOrBlank()) {
                vipInfoDatetimeView.visibility = View.GONE
            } else {
                vipInfoDatetimeView.visibility = View.VISIBLE
                vipInfoDatetimeView.text = userInfo.vipInfo.dateTimeStr
            }
        }
        bindPhoneStatusView.text = if (userInfo.phone.isNullOrEmpty()) {
            getString(R.string.not_bind)
        } else {
            userInfo.phone
        }
        // Three email states: no email shows not_bind, a bound email shows the address, and an
        // unbound email shows the address followed by not_bind_suffix.
        if (userInfo.email.isNullOrEmpty()) {
            bindEmailStatusView.text = getString(R.string.not_bind)
        } else if (userInfo.isEmailBound) {
            bindEmailStatusView.text = userInfo.email
        } else {
            bindEmailStatusView.text = userInfo.email + getString(R.string.not_bind_suffix)
        }


        // Whenever the row is shown, the view model is asked to check again whether the tip dot
        // should appear, and the answer comes back through changeLanguageTipObservable.
        if (userInfo.showChangeLanguage == 1) {
            changeLanguageContainerDivider.visibility = View.VISIBLE
            changeLanguageContainer.visibility = View.VISIBLE

            viewModel.checkChangeLanguageTip()
        } else {
            changeLanguageContainerDivider.visibility = View.GONE
            changeLanguageContainer.visibility = View.GONE
        }
    }

    private fun scrollToTop() {
        rootView.scrollTo(0, 0)
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        // Most branches report a fixed click-position code before navigating; the gift money, VIP,
        // daily coins and bind phone branches report none.
        when (v.id) {
            R.id.headView -> {
                SensorsDataHelper.reportCDClickPosition(40010000L)
                ProfileActivity.start(context)
            }
            R.id.rechargeBtn, R.id.newPeopleRechargeBtn -> {
                SensorsDataHelper.reportCDClickPosition(40020000L)
                PayBizManager.startRecharge(
                    activity,
                    pageSource = "UserCenter"
                )
            }
            // Gift money opens the same backpack URL as the card-bag row, but without its click
            // report.
            R.id.giftMoneyValueView, R.id.giftMoneyHintView -> {
                CDWebViewActivity.Launcher.start(
                    context,
                    AppBizUtils.getMyBackpackUrl()
                )
            }
            // The VIP card and the daily coins card both follow vipInfo.url from the last user
            // applied.
            R.id.vipInfoView -> {
                userInfo?.let {
                    NdActionUtil.handleAction(activity, it.vipInfo.url)
                }
            }
            R.id.dailyCoinsBundleView -> {
                userInfo?.let {
                    NdActionUtil.handleAction(activity, it.vipInfo.url)
                }
            }
            R.id.myCardBagContainer -> {
                SensorsDataHelper.reportCDClickPosition(40120000L)
                CDWebViewActivity.Launcher.start(
                    context,
                    AppBizUtils.getMyBackpackUrl()
                )
            }
            R.id.purchaseRecordContainer -> {
                SensorsDataHelper.reportCDClickPosition(40040000L)
                PurchaseRecordActivity.start(context)
            }
            R.id.bindPhoneContainer -> {
                BindPhoneActivity.start(context)
            }
            R.id.bindEmailContainer -> {
                SensorsDataHelper.reportCDClickPosition(40050000L)
                // A non-blank URL from the server config sends the user there through NdActionUtil
                // instead of the built-in bind-email screen.
                val bindEmailUrl = ServerConfigManager.serverConfig.userCenterActionBindEmail
                if (bindEmailUrl.isNullOrBlank()) {
                    BindEmailActivity.BindEmailLauncher.start(context)
                } else {
                    NdActionUtil.handleAction(activity, bindEmailUrl)
                }
            }
            R.id.contactServiceContainer -> {
                SensorsDataHelper.reportCDClickPosition(40070000L)
                CDCustomService.showConversationView(context)
            }
            R.id.helpCenterContainer -> {
                SensorsDataHelper.reportCDClickPosition(40080000L)
                CDWebViewActivity.Launcher.start(
                    context,
                    AppBizUtils.getHelpCenterUrl()
                )
            }
            R.id.aboutContainer -> {
                SensorsDataHelper.reportCDClickPosition(40090000L)
                AboutActivity.start(context)
            }
            R.id.changeLanguageContainer -> {
                // The view model is told the tip was acknowledged only while the dot is showing,
                // so repeat taps without the dot do not notify it again.
                if (changeLanguageTipView.visibility == View.VISIBLE) {
                    viewModel.changeLanguageTipClick()
                }
                SensorsDataHelper.reportCDClickPosition(40130000L)
                ChangeLanguageActivity.start(context)
            }
            R.id.settingsContainer -> {
                SensorsDataHelper.reportCDClickPosition(40140000L)
                SettingsActivity.start(context)
            }
        }
        // Runs after every branch, and also for ids that match no branch.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onPause() {
        super.onPause()
        visible = false
    }

    override fun onResume() {
        super.onResume()
        visible = true

        // Reapplied on every resume: a fixed hex status-bar color with light text, and a white
        // navigation bar with dark icons.
        val immersionBar = ImmersionBar.with(this@UserCenterFragment, false)
        immersionBar.statusBarColor("#761960")
        immersionBar.statusBarDarkFont(false)
        immersionBar.navigationBarColor(R.color.white)
        immersionBar.navigationBarDarkIcon(true)
        immersionBar.fitsSystemWindows(true)
        immersionBar.init()

        // Called on every resume; a resulting user emission redraws the screen through applyUser.
        viewModel.refreshLogin()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Maps the ids sent from the help hint: 1 dials the service phone number, while 2, 3 and 4
    // copy their service string resource to the clipboard. Any other id does nothing. The strings
    // are read from CDApplication.RESOURCE_CONTEXT, and the clicked view supplies the context for
    // dialing and copying.
    class ContactClickListener : ViewClickListener {
        override fun onViewClick(view: View, id: Int) {
            when (id) {
                1 -> {
                    val phone =
                        CDApplication.RESOURCE_CONTEXT.getString(R.string.user_service_phone)
                    AppBizUtils.dialPhone(view.context, phone)
                }
                2 -> {
                    val qqGroup =
                        CDApplication.RESOURCE_CONTEXT.getString(R.string.user_service_qq_group)
                    AppBizUtils.copyToClipboard(view.context, qqGroup)
                }
                3 -> {
                    val wechat = CDApplication.RESOURCE_CONTEXT.getString(R.string.user_service_wechat)
                    AppBizUtils.copyToClipboard(view.context, wechat)
                }
                4 -> {
                    val email = CDApplication.RESOURCE_CONTEXT.getString(R.string.user_service_email)
                    AppBizUtils.copyToClipboard(view.context, email)
                }
            }

        }
    }

}
