/*
 * Runs a customer-service chat screen. It resolves the signed-in client user and the chat partner
 * from intent extras, builds the views, and hands both users to a CustomServiceChatViewModel
 * through its factory. Data comes from the view model's LiveData streams into ConversationAdapter
 * and QuickHelpAdapter, while clicks, adapter callbacks and scroll events go back as view-model
 * calls such as sendText, loadMessages and vote. Sending a picture goes through a bottom sheet, a
 * runtime permission request, an external camera or gallery activity and onActivityResult, which
 * hands a Uri to sendImage.
 */
package com.tormelin.component.customservice.view

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.component.core.CDComponent
import com.tormelin.component.customservice.CDCustomService
import com.tormelin.component.customservice.R
import com.tormelin.component.customservice.db.CustomServiceDbMsg
import com.tormelin.component.customservice.model.CustomServiceUser
import com.tormelin.component.customservice.model.QuickHelpItem
import com.tormelin.component.customservice.util.CacheDirHelper
import com.tormelin.component.customservice.util.CustomServiceHelper
import com.tormelin.component.customservice.util.CustomLinkListener
import com.tormelin.component.customservice.util.FileUtils
import com.tormelin.component.customservice.util.RecyclerViewExposureHelper2
import com.tormelin.component.customservice.util.SoftKeyboardHelper
import com.tormelin.component.emoji.EmojiBoard
import com.tormelin.component.emoji.EmojiEditText
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import java.io.File
import java.util.ArrayList
import com.tormelin.component.core.util.PermissionUtil

/**
 * Serves as the one OnClickListener for the toolbar, input-bar and bottom-sheet views, and onClick
 * picks the action by view id.
 */
class ConversationActivity : LocalizedActivity(), View.OnClickListener {
  /**
   * Kept as a field so the message observers can scroll the list after each adapter update.
   */
  private var layoutManager: LinearLayoutManager? = null
  private var conversationList: RecyclerView? = null
  private var closeServiceView: TextView? = null
  private var quickHelpList: RecyclerView? = null
  private var helpButton: TextView? = null // 重要问题反馈按钮
  // 发送消息按钮群组
  private var inputGroup: ViewGroup? = null
  private var selectPicButton: ImageView? = null
  private var inputView: EmojiEditText? = null
  private var switchBoardButton: ImageView? = null
  private var sendButton: TextView? = null
  private var emojiBoard: EmojiBoard? = null
  // 用户
  private var user: CustomServiceUser = CustomServiceUser()

  private val adapter = ConversationAdapter()
  private val quickHelpAdapter = QuickHelpAdapter()
  private var keyboardHelper: SoftKeyboardHelper? = null

  // 数据
  private lateinit var viewModel: CustomServiceChatViewModel
  /**
   * Set on the first delivery of messages, so the one-time pull, quick-help load and welcome load
   * run once per activity instance.
   */
  private var historyLoaded: Boolean = false
  /**
   * Once true, nothing in this class resets it, so reaching the top of the list no longer asks for
   * older history.
   */
  private var noMoreHistory: Boolean = false
  /**
   * Time of the last accepted evaluation submit, used for the 2000 ms throttle in onItemAction.
   */
  private var lastInputTime: Long = 0L
  // 相机弹窗
  private var cameraView: TextView? = null
  private var galleryView: TextView? = null
  private var closeView: TextView? = null
  /**
   * The sheet is built on first access, when selectPicBtn is clicked. Until then cameraView,
   * galleryView and closeView stay null. Its three items use this activity as their listener, so
   * their ids are handled in onClick.
   */
  private val chooseDialog by lazy {
    BottomSheetDialog(this).apply {
      val sheetView = this@ConversationActivity.layoutInflater.inflate(R.layout.cdc_cs_choose_picture_dialog, null)
      cameraView = sheetView.findViewById<TextView>(R.id.chooseAvatarFromCameraView).apply {
        setOnClickListener(this@ConversationActivity)
      }
      galleryView = sheetView.findViewById<TextView>(R.id.chooseAvatarFromGalleryView).apply {
        setOnClickListener(this@ConversationActivity)
      }
      closeView = sheetView.findViewById<TextView>(R.id.chooseAvatarCloseView).apply {
        setOnClickListener(this@ConversationActivity)
      }
      setContentView(sheetView)
    }
  }


  private var startTime: Long = 0
  /**
   * Output Uri handed to the camera app. It must survive until onActivityResult with request code
   * 11, which clears it.
   */
  private var cameraPhotoUri: Uri? = null
  /**
   * onResume runs on every return to the foreground, so this flag limits the timing report to the
   * first call.
   */
  private var pageLoadReported = false

  override fun onCreate(savedInstanceState: Bundle?) {
    // Taken before super.onCreate so the reported load time covers the superclass setup, layout
    // inflation and the first loads.
    startTime = System.currentTimeMillis()

    super.onCreate(savedInstanceState)

    // 获取客户端用户
    val clientUser = CDComponent.getInstance().let { component ->
      if (component.userId.isNullOrBlank()) {
        // 未登录, 关闭页面
        finish()
        // Returns from onCreate itself, not just from the let block, so no views, view model or
        // observers are set up for a user who is not signed in.
        return
      }

      // 客户端用户信息
      CustomServiceUser(component.userId, component.userNickname, component.userHeadUrl, component.userHeadFrameUrl)
    }

    // 页面附带参数
    val uid = intent?.getStringExtra("uid") ?: ""
    // A missing or blank uid falls back to the default partner id 37535164, with a localized
    // nickname and empty avatar and frame URLs.
    user = if (uid.isBlank()) {
      CustomServiceUser("37535164", resources.getString(R.string.cdc_cs_annie), "", "")
    } else {
      CustomServiceUser(
        uid,
        intent.getStringExtra("nickname") ?: "",
        intent.getStringExtra("headUrl") ?: "",
        intent.getStringExtra("headFrameUrl") ?: ""
      )
    }
    // The layout is set only after user is decided, because initViews writes user.nickname into
    // the toolbar and branches on user.userId.
    setContentView(R.layout.cdc_cs_activity_conversation)
    initViews() // 视图初始化

    // The callback acts only when the keyboard appears. It hides an open emoji board and restores
    // the emoji icon so the board and keyboard are not shown together. onBackPressed also reads
    // isKeyboardVisible from this helper.
    keyboardHelper = SoftKeyboardHelper(this) { keyboardVisible ->
      if (keyboardVisible) {
        // 键盘弹出时隐藏表情板
        if (emojiBoard?.visibility == View.VISIBLE) {
          switchBoardButton?.setImageResource(R.drawable.cdc_cs_input_view_emoji)
          emojiBoard?.visibility = View.GONE
        }
      }
    }

    // The factory receives both users. ViewModelProvider returns the instance already held for
    // this activity when one exists.
    viewModel = ViewModelProvider(
      this,
      CustomServiceViewModelFactory(clientUser, user)
    ).get(CustomServiceChatViewModel::class.java)
    // Observers are attached before the first loadMessages call so the initial result reaches the
    // adapter.
    observeViewModel()

    // 根据UID显示入口
    if (user.userId == "37535164") {
      // Only the default partner id gets the help button and an input hint. Every other partner
      // gets an empty hint.
      helpButton?.visibility = View.VISIBLE
      inputView?.setHint(R.string.cdc_cs_chat_input_hint) // 输入框提示语
    } else {
      helpButton?.visibility = View.GONE
      inputView?.hint = ""
    }

    // 首次加载消息
    viewModel.loadMessages(false)

    // 接口上报标记
    CDCustomService.hasReportedPageDataLoad = false
  }

  override fun onResume() {
    super.onResume()

    // Example: if onCreate started at 1,000 ms and the first onResume runs at 1,350 ms, 350 ms is
    // reported once.
    if (!pageLoadReported) {
      pageLoadReported = true
      CDCustomService.reportPageViewLoadTiming(System.currentTimeMillis() - startTime)
    }
  }

  /**
   * Back works in priority order: first close the emoji board, else hide the keyboard, else leave
   * the activity.
   */
  override fun onBackPressed() {
    if (emojiBoard?.visibility == View.VISIBLE) {
      // 表情面板显示时点击返回, 关闭面板
      switchBoardButton?.setImageResource(R.drawable.cdc_cs_input_view_emoji)
      emojiBoard?.visibility = View.GONE
    } else if (keyboardHelper?.isKeyboardVisible == true) {
      // 键盘显示时点击返回, 关闭键盘
      CustomServiceHelper.hideKeyboard(inputView)
    } else {
      super.onBackPressed()
    }
  }

  /**
   * 点击响应
   */
  override fun onClick(v: View) {
    // There is no else branch, so clicks from any other view id are ignored.
    when (v.id) {
      R.id.backBtn -> {
        // 返回按钮
        finish()
      }
      R.id.toolbarHelpBtn -> {
        // 重要问题反馈按钮
        CDCustomService.onCustomServiceListener?.openHelpView()
      }
      R.id.closeServiceBtn -> {
        // 关闭客服任务
        viewModel.closeService()
      }
      R.id.selectPicBtn -> {
        // 上传图片按钮
        chooseDialog.show()
      }
      R.id.chooseAvatarFromCameraView -> {
        // 拍照
        chooseDialog.dismiss()

        // The camera path asks for camera and both storage permissions. Request code 1 is matched
        // again in onRequestPermissionsResult.
        val permissions: Array<String> = arrayOf(
          Manifest.permission.CAMERA,
          Manifest.permission.WRITE_EXTERNAL_STORAGE,
          Manifest.permission.READ_EXTERNAL_STORAGE
        )
        if (PermissionUtil.hasSelfPermissions(this, *permissions)) {
          openCamera()
        } else {
          ActivityCompat.requestPermissions(this, permissions, 1)
        }
      }
      R.id.chooseAvatarFromGalleryView -> {
        // 相册
        chooseDialog.dismiss()

        // The gallery path asks only for storage permissions, under request code 2.
        val permissions: Array<String> = arrayOf(
          Manifest.permission.WRITE_EXTERNAL_STORAGE,
          Manifest.permission.READ_EXTERNAL_STORAGE
        )
        if (PermissionUtil.hasSelfPermissions(this, *permissions)) {
          openGallery()
        } else {
          ActivityCompat.requestPermissions(this, permissions, 2)
        }
      }
      R.id.chooseAvatarCloseView -> {
        // 取消
        chooseDialog.dismiss()
      }
      R.id.switchBoardBtn -> {
        // 表情切换键
        emojiBoard?.let { emojiBoard1 ->
          if (emojiBoard1.visibility == View.VISIBLE) {
            // Closing the board brings the keyboard back: the input regains focus and the soft
            // keyboard is requested explicitly.
            emojiBoard1.visibility = View.GONE
            switchBoardButton?.setImageResource(R.drawable.cdc_cs_input_view_emoji)
            // 活动焦点
            inputView?.let { inputView1 ->
              inputView1.isFocusable = true
              inputView1.isFocusableInTouchMode = true
              inputView1.requestFocus()
              val inputMethodManager = inputView1.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
              inputMethodManager.showSoftInput(inputView1, 0)
            }
          } else {
            // 隐藏键盘
            inputView?.let { editText ->
              if (editText.windowToken != null) {
                // hideSoftInputFromWindow needs the token of the window the view is attached to. A
                // null token means the view is not attached, so the hide call is skipped.
                val inputMethodManager = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(editText.windowToken, 0)
              }
            }

            // The board is shown 50 ms later, not at once, so it appears after the keyboard hide
            // request has been issued. Handler() binds to the looper of the calling thread, the
            // main thread here.
            Handler().postDelayed({
              switchBoardButton?.setImageResource(R.drawable.cdc_cs_input_view_keyboard)
              emojiBoard?.visibility = View.VISIBLE
            }, 50)
          }
        }
      }
      R.id.sendBtn -> {
        // 发送文本
        val message = inputView?.text.toString()
        if (message.isNotBlank()) {
          inputView?.setText("")
          viewModel.sendText(message)
        }
      }
    }
  }

  /**
   * 输入框监听
   */
  private val inputWatcher: TextWatcher = object : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
      // Any character, whitespace included, enables send. The sendBtn branch then drops blank
      // text.
      sendButton?.isEnabled = s.isNotEmpty()
    }

    override fun afterTextChanged(s: Editable) {}
  }

  /**
   * Must run after setContentView and after user is set. Listeners installed here call viewModel,
   * which is assigned right after this returns.
   */
  fun initViews() {
    val statusBarColor = "#ededed"
    ImmersionBar.with(this, false).apply {
      statusBarColor(statusBarColor)
      statusBarDarkFont(true)
      navigationBarColor("#f6f6f6")
      navigationBarDarkIcon(true)
      fitsSystemWindows(true)
      keyboardEnable(true)
      init()
    }

    // 工具条
    findViewById<TextView>(R.id.toolbarTitleView).text = user.nickname
    // 返回按钮
    findViewById<View>(R.id.backBtn).setOnClickListener(this)
    // 帮助按钮
    helpButton = findViewById<TextView>(R.id.toolbarHelpBtn).apply {
      setOnClickListener(this@ConversationActivity)
    }

    // 消息列表
    adapter.msgSelectListener = object : ConversationAdapter.MsgSelectListener {
      override fun onMsgSelect(msg: CustomServiceDbMsg) {
        // A message the adapter reports as selected is passed on unchanged to insertMessage.
        viewModel.insertMessage(msg)
      }
    }

    adapter.itemActionListener = object : ConversationAdapter.ItemActionListener {
      override fun onItemAction(
        data: CustomServiceDbMsg,
        quality: Int,
        description: String,
        label: String,
        serviceId: String
      ) {
        // Throttle example: with submits at 10,000, 11,500 and 12,100 ms, the first is accepted,
        // the second is dropped (1,500 < 2000), and the third is accepted (2,100 since the last
        // accepted one). The initial 0 lets the first submit through.
        val now = System.currentTimeMillis()
        if (now - lastInputTime < 2000) {
          return
        }
        lastInputTime = now
        viewModel.onEvaluationSubmit(data, quality, description, label, serviceId)
      }
    }
    // 图片点击
    adapter.pictureClickListener = object : ConversationAdapter.PictureClickListener {
      override fun onClick(pictureUrl: String) {
        if (pictureUrl.isNotBlank()) {
          val intent = Intent(this@ConversationActivity, ViewPictureActivity::class.java)
          intent.putExtra("pictureUrl", pictureUrl)
          startActivity(intent)
        }
      }
    }
    // 投票
    adapter.voteListener = object : ConversationAdapter.VoteListener {
      override fun onVote(msg: CustomServiceDbMsg, helpful: Boolean) {
        // Any nonzero voteStatus makes the vote click a no-op, so only messages still at 0 reach
        // vote.
        if (msg.voteStatus != 0) return
        viewModel.vote(msg, helpful)
      }
    }

    // Every call returns true, including for blank URLs. Only the ndaction:toselectproblem(...)
    // form is handled here, and every other URL goes to the external listener.
    adapter.linkListener = CustomLinkListener { v: View, url: String? ->
      if (!url.isNullOrBlank()) {

        if (url.startsWith("ndaction:toselectproblem(") && url.endsWith(")")) {
          // Takes the text between the first "(" and the last ")". For example,
          // "ndaction:toselectproblem(a(b))" gives "a(b)", and "()" gives blank, so nothing is
          // sent.
          val param = url.substring(url.indexOf("(") + 1, url.lastIndexOf(")"))
          if (param.isNotBlank()) {
            viewModel.sendText(param)
          }
        } else {
          CDCustomService.onCustomServiceListener?.onLinkClick(url)
        }
      }

      true
    }

    // stackFromEnd keeps a short conversation pinned to the bottom of the list.
    layoutManager = LinearLayoutManager(this).apply {
      stackFromEnd = true
    }
    conversationList = findViewById<RecyclerView>(R.id.conversationListView).apply {
      layoutManager = this@ConversationActivity.layoutManager
      adapter = this@ConversationActivity.adapter

      addOnScrollListener(object : RecyclerView.OnScrollListener() {
        // With fewer than 20 messages in the adapter, scrolling never asks for history. When the
        // list can no longer scroll up (-1 means up), each scroll callback asks for older messages
        // until noMoreHistory is set.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
          super.onScrolled(recyclerView, dx, dy)
          // 禁止强制拉取
          if (this@ConversationActivity.adapter.messages.size < 20) return

          if (!noMoreHistory) {
            if (!recyclerView.canScrollVertically(-1)) {
              // 到达顶部
              viewModel.loadMessages(true)
            }
          }
        }
      })
    }

    // 关闭客服
    closeServiceView = findViewById<TextView>(R.id.closeServiceBtn).apply {
      setOnClickListener(this@ConversationActivity)
    }

    // Hidden until loadingState delivers a non-empty list. Only the default partner id gets a
    // click listener, spacing and layout manager for this strip.
    quickHelpList = findViewById<RecyclerView>(R.id.quickHelpListView).apply {
      visibility = View.GONE
    }
    if (user.userId == "37535164") {
      quickHelpAdapter.itemClickListener = object : QuickHelpAdapter.OnItemClickListener {
        override fun onItemClick(pos: Int) {
          // An index outside items gives null and the click is ignored.
          val item = try {
            quickHelpAdapter.items[pos]
          } catch (e: Exception) {
            null
          } ?: return

          // A tip item is cleared on screen and saved by name before its name is sent as text, so
          // the tip flag is not shown again after the click.
          if (item.isTip) {
            item.isTip = false
            quickHelpAdapter.notifyItemChanged(pos)

            viewModel.saveQuickHelpTip(item.name)
          }
          viewModel.sendText(item.name)
        }
      }

      // Spacing example with hs 12dp, hm 10dp and v 7dp: the first item gets left 12, middle items
      // left 10 and right 0, the last item left 10 and right 12, and a single item gets 12 on both
      // sides. Every item gets 7dp above and below.
      quickHelpList!!.addItemDecoration(object : RecyclerView.ItemDecoration() {
        val hs = CustomServiceHelper.dp2px(this@ConversationActivity, 12f)
        val hm = CustomServiceHelper.dp2px(this@ConversationActivity, 10f)
        val v = CustomServiceHelper.dp2px(this@ConversationActivity, 7f)

        override fun getItemOffsets(
          outRect: Rect,
          view: View,
          parent: RecyclerView,
          state: RecyclerView.State
        ) {
          super.getItemOffsets(outRect, view, parent, state)

          try {
            val position = parent.getChildAdapterPosition(view)
            val itemCount = parent.adapter!!.itemCount
            val head = if (position == 0) hs else hm
            val end = if (position == itemCount - 1) hs else 0
            outRect.set(
              head,
              v,
              end,
              v
            )
          } catch (e: Exception) {
            e.printStackTrace()
          }
        }
      })
      quickHelpList!!.layoutManager = LinearLayoutManager(quickHelpList!!.context, RecyclerView.HORIZONTAL, false)
      quickHelpList!!.adapter = quickHelpAdapter
    }

    inputGroup = findViewById(R.id.inputGroupView)
    selectPicButton = findViewById(R.id.selectPicBtn)
    inputView = findViewById(R.id.inputView)
    switchBoardButton = findViewById(R.id.switchBoardBtn)
    sendButton = findViewById(R.id.sendBtn)
    emojiBoard = findViewById(R.id.emojiBoard)
    // For partner id 112056314 the input bar is hidden and none of its listeners are attached. The
    // exposure helper reports visible positions together with the adapter's current message list.
    if (user.userId == "112056314") {
      // 通知助手不显示输入框
      inputGroup?.visibility = View.GONE
      // 处理曝光
      RecyclerViewExposureHelper2(conversationList!!, object : RecyclerViewExposureHelper2.ExposureCallback {
        override fun onExposed(exposedPositions: ArrayList<Int>) {
          viewModel.reportExposure(exposedPositions, adapter.messages)
        }
      }, this)
    } else {
      inputGroup?.visibility = View.VISIBLE

      selectPicButton?.setOnClickListener(this)
      inputView?.addTextChangedListener(inputWatcher)
      switchBoardButton?.setOnClickListener(this)
      switchBoardButton?.setImageResource(R.drawable.cdc_cs_input_view_emoji)
      // Send starts disabled until inputWatcher sees text.
      sendButton?.isEnabled = false
      sendButton?.setOnClickListener(this)
      emojiBoard?.visibility = View.GONE
      // The "/DEL" code sends a key-down DEL event, which deletes like backspace. Any other code
      // is inserted at the cursor.
      emojiBoard?.setOnItemClickListener { code: String ->
        if (code == "/DEL") {
          // 删除
          inputView?.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        } else {
          // 插入
          inputView?.text?.insert(inputView!!.selectionStart, code)
        }
      }
    }
  }

  /**
   * 观察模型
   */
  fun observeViewModel() {
    // 推送间隔修改
    LiveEventBus.get<Int>("pullMessageInterval_cdc_cs")
      .observe(this, Observer {
        // The posted Int is not read. Any post on this key only triggers a non-history reload.
        viewModel.loadMessages(false)
      })
    // Each delivery marks messages read, replaces the adapter list as a whole and scrolls to the
    // last item.
    viewModel.messages.observe(this, Observer<ArrayList<CustomServiceDbMsg>> {
      // 全部视为已读
      viewModel.updateUnread()

      adapter.messages = it ?: ArrayList()
      adapter.notifyDataSetChanged()
      layoutManager?.scrollToPosition(adapter.messages.size - 1)

      // Only the first delivery starts the initial pull, and only the default partner id loads
      // quick help and the welcome message.
      if (!historyLoaded) {
        historyLoaded = true

        // 初始化拉取消息
        CDCustomService.pullMessage()

        if (user.userId == "37535164") {
          // 仅安妮客服页面加载快捷问题
          viewModel.loadQuickHelpConfig()
          // 安妮客服欢迎语
          viewModel.loadWelcomeMessage()
        }
      }
    })
    // This stream carries the full list after a history load. Example: with 20 shown and 35
    // delivered, 15 older messages were prepended, and scrolling to position 15 keeps the previous
    // top message at the top. A null, empty or same-size list ends history loading instead.
    viewModel.errorState.observe(this, Observer<ArrayList<CustomServiceDbMsg>> { newList ->
      // 加载更多历史消息
      val oldSize = adapter.messages.size
      if (newList == null || newList.isEmpty() || newList.size == oldSize) {
        noMoreHistory = true // 无更多数据
      } else {
        adapter.messages = newList
        adapter.notifyDataSetChanged()

        layoutManager?.scrollToPositionWithOffset(newList.size - oldSize, 0)
      }
    })

    // The delivered list drives the quick-help strip. An empty list hides it, otherwise the
    // adapter's items are replaced and the strip is shown.
    viewModel.loadingState.observe(this, Observer<ArrayList<QuickHelpItem>> { list ->
      if (list.isEmpty()) {
        quickHelpList?.visibility = View.GONE
      } else {
        quickHelpAdapter.items = list
        quickHelpAdapter.notifyDataSetChanged()
        quickHelpList?.visibility = View.VISIBLE
      }
    })

    // A true value shows the close-service button and false hides it.
    viewModel.sendingState.observe(this, Observer<Boolean> { showClose ->
      closeServiceView?.visibility = if (showClose) View.VISIBLE else View.GONE
    })
  }

  /**
   * Request codes 1 and 2 match the ones sent from onClick. A denied result shows a long toast
   * through the component's context.
   */
  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)

    when (requestCode) {
      1 -> {
        // 拍摄权限申请
        if (PermissionUtil.verifyPermissions(*grantResults)) {
          openCamera()
        } else {
          Toast.makeText(CDComponent.context, R.string.cdc_cs_request_permission_failed, Toast.LENGTH_LONG).show()
        }
      }
      2 -> {
        // 相册权限申请
        if (PermissionUtil.verifyPermissions(*grantResults)) {
          openGallery()
        } else {
          Toast.makeText(CDComponent.context, R.string.cdc_cs_request_permission_failed, Toast.LENGTH_LONG).show()
        }
      }
    }
  }

  /**
   * Each capture goes to the same photo.jpg in the cache directory, so it overwrites the previous
   * one. From Android N on, a FileProvider content Uri with read/write grants is used, and its
   * authority must match a declared provider. Earlier versions use a plain file Uri. Exceptions
   * are printed, and no result follows.
   */
  fun openCamera() {
    try {
      val parentCache = CacheDirHelper.getCacheDir(this)

      val dir = File(parentCache)
      dir.mkdirs()

      val file = File(parentCache + "/photo.jpg")
      val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        cameraPhotoUri = FileProvider.getUriForFile(this, packageName + ".cdcCsFileProvider", file)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
      } else {
        cameraPhotoUri = Uri.fromFile(file)
      }
      intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraPhotoUri)//将拍取的照片保存到指定URI
      // Request code 11 is matched in onActivityResult.
      startActivityForResult(intent, 11)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  fun openGallery() {
    try {
      val intent = Intent(Intent.ACTION_PICK)
      intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
      // Request code 12 is matched in onActivityResult.
      startActivityForResult(intent, 12)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Cancelled or failed results are dropped. In that case cameraPhotoUri keeps its value until
    // the next openCamera replaces it.
    if (resultCode != RESULT_OK) {
      return
    }

    when (requestCode) {
      11 -> {
        // 拍照
        cameraPhotoUri?.let {
          viewModel.sendImage(this, it)
        }
        // Cleared after use so a later result cannot send the same Uri again.
        cameraPhotoUri = null
      }
      12 -> {
        // 读取相册
        data?.data ?: return

        try {
          // On Android Q and later the picked content Uri is sent as is. Earlier versions resolve
          // a file path and build a new Uri, and a null path means nothing is sent.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            viewModel.sendImage(this, data.data!!)
          } else {
            FileUtils.getPathFromUri(this, data.data!!)?.let {
              val uri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // android 7.0以上
                FileProvider.getUriForFile(this, "${packageName}.cdcCsFileProvider", File(it))
              } else {
                // android 7.0以下
                Uri.fromFile(File(it))
              }

              viewModel.sendImage(this, uri)
            }
          }
        } catch (t: Throwable) {
          t.printStackTrace()
        }
      }
    }
  }

  override fun onDestroy() {
    super.onDestroy()

    // The watcher is detached on destroy, and any error while doing so is ignored.
    try {
      inputView?.removeTextChangedListener(inputWatcher)
    } catch (t: Throwable) {
    }
  }

  /**
   * Builds the launch Intent for this activity.
   */
  companion object {
    /**
     * 创建Intent.
     */
    fun createIntent(
      context: Context,
      uid: String,
      nickname: String,
      headUrl: String,
      headFrameUrl: String,
      sendId: String
    ): Intent {
      // uid, nickname, headUrl and headFrameUrl use the same keys onCreate reads back. A blank uid
      // there selects the default partner.
      val intent = Intent(context, ConversationActivity::class.java).apply {
        putExtra("uid", uid)
        putExtra("nickname", nickname)
        putExtra("headUrl", headUrl)
        putExtra("headFrameUrl", headFrameUrl)
        putExtra(CDCustomService.INTENT_KEY_SEND_ID, sendId)
      }

      return intent
    }
  }
}
