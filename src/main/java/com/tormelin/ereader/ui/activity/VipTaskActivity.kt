/*
 * Loads the VIP task page into page, shows its rule and the book list, and lets each book's
 * collect button claim that book's reward. After every claim, whether it failed or not, the whole
 * page is loaded again, so the list shows the server's latest state. A claim takes its cfgId from
 * page, so it always uses the value stored by the last successful load.
 */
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
import com.tormelin.ereader.model.VipTaskPage
import com.tormelin.ereader.repository.ActivitiesRepository
import com.tormelin.ereader.ui.adapter.VipTaskRewardBookListAdapter
import com.tormelin.ereader3.R
import kotlinx.coroutines.launch

/**
 * The VIP reading task: its rule and the books whose reward can be collected.
 */
class VipTaskActivity : BaseBusActivity() {

    companion object {
        fun start(context: Context?) {
            context ?: return
            context.startActivity(Intent(context, VipTaskActivity::class.java))
        }
    }

    private val repository = ActivitiesRepository()

    private val adapter = VipTaskRewardBookListAdapter()

    /**
     * Replaced on each successful load. A null body becomes an empty page, so rule and bookList
     * can still be read.
     */
    private var page = VipTaskPage()

    override fun getLayoutResId(): Int = R.layout.activity_vip_task

    override fun initImmersionBar() {
        setupCommonImmersionBar()
    }

    override fun doOnCreated(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.backBtn).setOnClickListener { finish() }
        val list = findViewById<RecyclerView>(R.id.recyclerView)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        adapter.setOnItemChildClickListener { _, view, position ->
            val book = adapter.getItem(position) ?: return@setOnItemChildClickListener
            if (view.id == R.id.collectRewardBtn) {
                launch {
                    val result = repository.collectVipTaskReward(page.cfgId.toString(), book.bookId.toString())
                    // Only an Error with a message shows a toast. Any other failure is silent.
                    if (result is RequestResult.Error) {
                        result.exception?.message?.let { ToastUtil.showToast(this@VipTaskActivity, it) }
                    }
                    // Reloads after every claim, so a collected book's state comes from the
                    // server, not from a local change.
                    load()
                }
            }
        }
        load()
    }

    private fun load() {
        launch {
            when (val result = repository.getVipTask()) {
                is RequestResult.Success -> {
                    page = result.value ?: VipTaskPage()
                    findViewById<TextView>(R.id.ruleView).text = page.rule
                    adapter.setNewData(page.bookList)
                }
                is RequestResult.Error -> result.exception?.message?.let { ToastUtil.showToast(this@VipTaskActivity, it) }
            }
        }
    }
}
