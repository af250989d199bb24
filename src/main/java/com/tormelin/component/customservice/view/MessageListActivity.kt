/*
 * Lists the stored customer-service message threads, with pull-to-refresh, an empty state and ways
 * into a conversation. Data comes from MsgHistoryViewModel. loadMessages runs on every resume, on
 * a swipe refresh, and whenever the pullMessageInterval_cdc_cs event fires, and each non-empty
 * result replaces the adapter's list. The first result also starts CDCustomService.pullMessage,
 * once. Deleting a row runs UnreadCountUpdater in the view model's scope, and any index that
 * pendingLiveData delivers is removed from the adapter's list.
 */
package com.tormelin.component.customservice.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.component.customservice.CDCustomService
import com.tormelin.component.customservice.R
import com.tormelin.component.customservice.db.CustomServiceDbMsg
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus

class MessageListActivity : LocalizedActivity() {

    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var recyclerView: RecyclerView
    lateinit var emptyView: View

    /**
     * Guards the one-time pullMessage call so later list updates do not trigger it again.
     */
    private var initialLoaded = false

    private val adapter = MessageListAdapter()

    private val viewModel by lazy {
        ViewModelProvider(this).get(MsgHistoryViewModel::class.java)
    }

    private fun observeData() {

        // Any value posted to this event reloads the list; the Int payload itself is not read.
        LiveEventBus.get<Int>("pullMessageInterval_cdc_cs").observe(this) {
            viewModel.loadMessages()
        }

        viewModel.messagesLiveData.observe(this) {

            if (!initialLoaded) {
                initialLoaded = true
                // Requested only once the first local result has been delivered, not in onCreate.
                CDCustomService.pullMessage()
            }

            // Stops the refresh spinner for every result, including an empty one.
            swipeRefreshLayout.isRefreshing = false

            // For a null or empty result only visibility changes; the adapter is not updated on
            // this path.
            if (it.isNullOrEmpty()) {
                emptyView.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
            } else {
                emptyView.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
                adapter.messages = it
                adapter.notifyDataSetChanged()
            }

        }

        viewModel.pendingLiveData.observe(this) {
            // An index outside the current list, such as -1, is ignored. Example: with 3 messages,
            // index 2 removes the last row and index 3 does nothing.
            if (it in 0 until adapter.messages.size) {
                adapter.messages.removeAt(it)
                adapter.notifyItemRemoved(it)
                // When the last row is removed, the empty view is shown without waiting for a
                // reload.
                if (adapter.messages.size <= 0) {
                    recyclerView.visibility = View.GONE
                    emptyView.visibility = View.VISIBLE
                }
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cdc_cs_activity_message_list)
        initViews()
        observeData()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so returning from a conversation shows fresh data. The first
        // load also triggers the one-time pull above.
        viewModel.loadMessages()
    }

    private fun initViews() {
        ImmersionBar.with(this, false).run {
            // White status and navigation bars with dark icons; fitsSystemWindows keeps the
            // content clear of the bars.
            statusBarColor("#ffffff")
            statusBarDarkFont(true)
            navigationBarColor("#ffffff")
            navigationBarDarkIcon(true)
            fitsSystemWindows(true)
            init()
        }
        findViewById<View>(R.id.backBtn).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.toolbarCustomServiceBtn).setOnClickListener {
            // The external listener, if one is set, is told before the conversation screen starts.
            CDCustomService.onCustomServiceListener?.apply {
                this.onContactServiceBtnClick()
            }
            startActivity(
                Intent(this, ConversationActivity::class.java).apply {
                    // Starts ConversationActivity with an empty value under INTENT_KEY_SEND_ID and
                    // no thread id.
                    putExtra(
                        CDCustomService.INTENT_KEY_SEND_ID,
                        ""
                    )
                }
            )
        }
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)
        swipeRefreshLayout.setOnRefreshListener {
            viewModel.loadMessages()
        }
        adapter.listener = object : MessageListAdapter.OnMessageActionListener {

            override fun onMessageClick(msg: CustomServiceDbMsg) {
                // beMyMsgType picks which set of nickname, avatar and frame fields goes to the
                // conversation: the to* fields when true, the plain ones otherwise.
                if (msg.beMyMsgType) {
                    startActivity(
                        ConversationActivity.createIntent(
                            this@MessageListActivity,
                            msg.threadId,
                            msg.toNickname,
                            msg.toHeadUrl,
                            msg.toHeadFrameUrl,
                            ""
                        )
                    )
                } else {
                    startActivity(
                        ConversationActivity.createIntent(
                            this@MessageListActivity,
                            msg.threadId,
                            msg.nickname,
                            msg.headUrl,
                            msg.headFrameUrl,
                            ""
                        )
                    )
                }
            }

            override fun onDeleteClick(msg: CustomServiceDbMsg, position: Int) {
                // Runs in the view model's scope. UnreadCountUpdater gets the thread id, the view
                // model and the row position.
                viewModel.launchInScope {
                    UnreadCountUpdater(
                        msg.threadId,
                        viewModel,
                        position
                    ).update()
                }
            }

        }
        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.adapter = adapter
        emptyView = findViewById<View>(R.id.emptyView)
    }

    companion object

}
