package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.util.ToastUtil
import com.tormelin.ereader.repository.ActivitiesRepository
import com.tormelin.ereader.ui.adapter.VipsMembershipBenefitListAdapter
import com.tormelin.ereader.ui.fragment.VipsBuyDialogFragment
import com.tormelin.ereader3.R
import kotlinx.coroutines.launch

/**
 * The VIP membership page: the user's membership, its benefits, and the way to buy one.
 */
class VipsMembershipActivity : BaseBusActivity() {

    companion object {
        fun start(context: Context?) {
            context ?: return
            context.startActivity(Intent(context, VipsMembershipActivity::class.java))
        }
    }

    private val adapter = VipsMembershipBenefitListAdapter()

    override fun getLayoutResId(): Int = R.layout.activity_vips_membership

    override fun initImmersionBar() {
        setupCommonImmersionBar()
    }

    override fun doOnCreated(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.backBtn).setOnClickListener { finish() }
        val list = findViewById<RecyclerView>(R.id.recyclerView)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        findViewById<TextView>(R.id.buyBtn).setOnClickListener {
            VipsBuyDialogFragment.newInstance(0).show(supportFragmentManager, "vipsBuyDialogFragment")
        }
        launch {
            when (val result = ActivitiesRepository().getVipsMembership()) {
                is RequestResult.Success -> {
                    val info = result.value?.vipInfo
                    findViewById<TextView>(R.id.nicknameView).text = info?.nickname
                    findViewById<TextView>(R.id.subTitleView).text = info?.subTitle
                    findViewById<TextView>(R.id.expireTimeView).text = info?.expireTimeStr
                    adapter.setNewData(result.value?.vipBenefitsList)
                }
                is RequestResult.Error -> result.exception?.message?.let { ToastUtil.showToast(this@VipsMembershipActivity, it) }
            }
        }
    }
}
