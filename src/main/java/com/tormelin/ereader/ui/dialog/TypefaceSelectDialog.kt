/*
 * Shows a bottom-sheet list of typefaces for the reader and writes the picked one into the shared
 * ReadPageSettings font path. The list holds a system-default entry, a bundled asset font (only
 * when CDConstants.IS_CHINESE_LANGUAGE is false) and any fonts returned by FontRepository. Tapping
 * a row selects a font, and tapping its download view fetches it. Loading and downloads run in one
 * IO coroutine scope and switch to Main for UI work. Font.isDownloading links the two click paths:
 * it is set before a download, cleared afterwards, and rows with it set ignore taps.
 */
package com.tormelin.ereader.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.tormelin.app.ereader.R
import com.tormelin.ereader.core.business.CDConstants
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.kt.coroutine.CoroutineUtil
import com.tormelin.ereader.core.widget.BottomDialog
import com.tormelin.ereader.core.widget.SimpleProgressDialogHelper
import com.tormelin.ereader.model.Font
import com.tormelin.ereader.readerengine.page.ReadPageSettings
import com.tormelin.ereader.repository.FontRepository
import com.tormelin.ereader.ui.adapter.TypefaceSelectListAdapter
import com.tormelin.ereader.util.FontUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TypefaceSelectDialog(context: Context) : BottomDialog(context) {

    private val adapter by lazy { TypefaceSelectListAdapter() }

    private val repository by lazy {
        FontRepository()
    }

    private val scope by lazy {
        CoroutineUtil.ioCoroutineScope()
    }

    private val readerSettings by lazy {
        ReadPageSettings.getInstance()
    }

    /**
     * Notified after a selection changes the font path; cleared in dismiss, so it must be called
     * before dismiss().
     */
    private var selectListener: OnFontSelectedListener? = null

    private val progressDialog by lazy {
        SimpleProgressDialogHelper()
    }


    override fun onCreateDialog(savedInstanceState: Bundle?) {
        super.onCreateDialog(savedInstanceState)
        // Root and title colours follow the reader's night-mode flag at creation time and do not
        // update while the dialog is open.
        if (readerSettings.isNightMode) {
            findViewById<LinearLayout>(R.id.rootView).setBackgroundColor(context.resources.getColor(com.tormelin.ereader3.R.color.night_theme_bg_color))
            findViewById<TextView>(R.id.titleView).setTextColor(context.resources.getColor(com.tormelin.ereader3.R.color.second_text_night_color))
        } else {
            findViewById<LinearLayout>(R.id.rootView).setBackgroundColor(context.resources.getColor(com.tormelin.ereader3.R.color.white))
            findViewById<TextView>(R.id.titleView).setTextColor(context.resources.getColor(com.tormelin.ereader3.R.color.main_text_color))
        }


        adapter.apply {
            onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
                val font = adapter.getItem(position) as Font? ?: return@OnItemClickListener

                if (font.isDownloading) {
                    return@OnItemClickListener
                }
                // -100 is the entry that loadFontList labels with the default_typeface string;
                // choosing it clears the font path, and does so only when a path is set, so
                // tapping it again while it is active does nothing.
                if (font.fontId == -100) {
                    // 选了系统默认的字体
                    if (readerSettings.fontPath != "") {
                        readerSettings.setFontPath("")
                        notifyDataSetChanged()

                        selectListener?.onFontSelected()
                        dismiss()
                    }
                } else if (font.fontId == -101) {
                    // 预置字体。
                    if (!CDConstants.IS_CHINESE_LANGUAGE) {
                        readerSettings.setFontPath("assets://fonts/CaeciliaLTStd.otf")
                        notifyDataSetChanged()

                        selectListener?.onFontSelected()
                        dismiss()
                    }
                } else {
                    // 网络字体
                    val mCurrentFontPath = FontUtils.FontFileUtil.getFontFilePath(font.fontName)
                    // A server font is applied only once its file is on disk. Tapping a font that
                    // has not been downloaded does nothing, because downloading goes through the
                    // child-click path below.
                    if (readerSettings.fontPath != mCurrentFontPath && FontUtils.FontFileUtil.isFontFileExists(
                            font.fontName
                        )
                    ) {
                        // 选中的字体和当前字体不相同，且点击的字体已下载了
                        readerSettings.setFontPath(mCurrentFontPath)
                        notifyDataSetChanged()
                        selectListener?.onFontSelected()
                        dismiss()
                    }
                }
            }


            setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
                override fun onItemChildClick(
                    adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                    view: View,
                    position: Int
                ) {
                    val id = view.id
                    if (id == com.tormelin.ereader3.R.id.downloadView) {
                        val font = this@TypefaceSelectDialog.adapter.getItem(position) as Font?
                            ?: return
                        // Local entries have no download URL to fetch.
                        if (font.fontId == -100 || font.fontId == -101) {
                            return
                        }
                        // Setting the flag before the refresh lets the row show its downloading
                        // state and blocks selection until downloadFont clears it.
                        font.isDownloading = true

                        this@TypefaceSelectDialog.adapter.notifyDataSetChanged()

                        downloadFont(font.downloadUrl, font.fontName)
                    }
                }
            })
        }

        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        loadFontList()
    }

    /**
     * The two local entries always come first. On RequestResult.Error, or when the server list is
     * empty, they are the only entries shown.
     */
    private fun loadFontList() {
        scope.launch {
            withContext(Dispatchers.Main) {
                progressDialog.show(context)
            }

            val list = ArrayList<Font>()

            list.add(
                Font(-100, context.resources.getString(com.tormelin.ereader3.R.string.default_typeface))
            )

            if (!CDConstants.IS_CHINESE_LANGUAGE) {
                list.add(
                    Font(-101, context.resources.getString(com.tormelin.ereader3.R.string.default_build_in_typeface))
                )
            }

            when (val result = repository.getFontList()) {
                is RequestResult.Success -> {
                    result.value?.let {
                        if (!it.fontList.isNullOrEmpty()) {
                            list.addAll(it.fontList)
                        }
                    }
                }
                is RequestResult.Error -> {
                }
            }


            withContext(Dispatchers.Main) {
                progressDialog.dismiss()
                adapter.setNewData(list)
            }
        }
    }

    /**
     * The row is found again by fontName, not by position, because the list may have been replaced
     * while the download ran. The flag is cleared whatever the returned result.
     */
    private fun downloadFont(downloadUrl: String, fontName: String) {
        scope.launch {
            val result = repository.downloadFont(downloadUrl, fontName)

            withContext(Dispatchers.Main) {

                var data = adapter.data
                if (!data.isNullOrEmpty()) {
                    val font =
                        data.firstOrNull { it.fontName == fontName } ?: run {
                            adapter.notifyDataSetChanged()
                            return@withContext
                        }
                    font.isDownloading = false
                }

                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Supplies the layout that BottomDialog shows for this dialog.
     */
    override fun getContentViewResId(): Int {
        return com.tormelin.ereader3.R.layout.dialog_typeface_select
    }

    /**
     * Cancelling the scope stops pending list loads and downloads, so they do not touch the
     * adapter or progress dialog once the dialog has closed.
     */
    override fun dismiss() {
        selectListener = null
        progressDialog.dismiss()
        scope.cancel()
        super.dismiss()
    }

    fun setSelectListener(listener: OnFontSelectedListener) {
        this.selectListener = listener
    }

    interface OnFontSelectedListener {
        fun onFontSelected()
    }
}
