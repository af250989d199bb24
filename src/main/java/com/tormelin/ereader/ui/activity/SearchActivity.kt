/*
 * Four panels share the screen, and showPanel makes exactly one of them visible. Typing starts a
 * hint request held in hintJob. Submitting, from the button, the keyboard, a history chip or a
 * hint, starts a search held in searchJob. Every new input cancels both jobs first, so a slow
 * older response cannot replace newer content. When search writes the keyword into the box it sets
 * settingKeyword, so the text watcher does not treat that change as typing. History is read and
 * written through SearchRepository, and each change returns the list to show.
 */
package com.tormelin.ereader.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import com.tormelin.ereader.base.BaseBusActivity
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.BookDetailBannerItem
import com.tormelin.ereader.model.SearchBook
import com.tormelin.ereader.model.SearchRecommendBook
import com.tormelin.ereader.model.SearchResult
import com.tormelin.ereader.model.SearchResultAdapterItem
import com.tormelin.ereader.repository.SearchRepository
import com.tormelin.ereader.ui.adapter.SearchHintAdapter
import com.tormelin.ereader.ui.adapter.SearchHistoryAdapter
import com.tormelin.ereader.ui.adapter.SearchHotAdapter
import com.tormelin.ereader.ui.adapter.SearchResultAdapter
import com.tormelin.ereader3.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Search: the history and the hot list on open, keyword hints while typing, the results of a
 * submitted keyword. The source (the screen that opened it) goes to the server as the referer.
 */
class SearchActivity : BaseBusActivity() {

    companion object {
        fun start(context: Context?, source: String) {
            if (context == null) {
                return
            }
            val intent = Intent(context, SearchActivity::class.java)
            intent.putExtra("source", source)
            context.startActivity(intent)
        }
    }

    private val repository by lazy { SearchRepository() }
    private val historyAdapter = SearchHistoryAdapter()
    private val hotAdapter = SearchHotAdapter()
    private val hintAdapter = SearchHintAdapter()
    private val resultAdapter = SearchResultAdapter()
    private var source = ""
    private var hintJob: Job? = null
    private var searchJob: Job? = null
    /**
     * True only while search() puts its keyword into the edit box; it silences afterTextChanged
     * for that one change.
     */
    private var settingKeyword = false

    /**
     * Lazy, so findViewById runs on first use rather than while the activity is being constructed.
     */
    private val editView by lazy { findViewById<EditText>(R.id.searchEditView) }

    override fun getLayoutResId(): Int = R.layout.activity_search

    override fun initImmersionBar() {
        setupCommonImmersionBar()
    }

    override fun doOnCreated(savedInstanceState: Bundle?) {
        source = intent.getStringExtra("source") ?: ""
        findViewById<View>(R.id.backBtn).setOnClickListener { finish() }
        findViewById<View>(R.id.searchBtn).setOnClickListener { search(editView.text.toString()) }
        findViewById<View>(R.id.clearHistoryBtn).setOnClickListener {
            // The list that clearSearchHistory returns replaces the chips, and the group's
            // visibility follows it.
            historyAdapter.setNewData(repository.clearSearchHistory())
            updateHistoryVisibility()
        }
        editView.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(editView.text.toString())
                true
            } else false
        }
        editView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (!settingKeyword) onKeywordChanged(s?.toString() ?: "")
            }
        })

        // A flexbox manager lets the history chips wrap across lines.
        setupList(R.id.historyRecyclerView, historyAdapter, FlexboxLayoutManager(this))
        historyAdapter.setOnItemClickListener { _, _, position -> historyAdapter.getItem(position)?.let { search(it) } }
        setupList(R.id.hotRecyclerView, hotAdapter)
        hotAdapter.setOnItemClickListener { _, _, position ->
            hotAdapter.getItem(position)?.let { BookDetailActivity.startWithBook(this, it.bookId, it.coverUrl) }
        }
        setupList(R.id.hintRecyclerView, hintAdapter)
        hintAdapter.setOnItemClickListener { _, _, position -> hintAdapter.getItem(position)?.let { search(it.name) } }
        setupList(R.id.resultRecyclerView, resultAdapter)
        // Title rows and recommend rows carry other data, so a tap on them does nothing here.
        resultAdapter.setOnItemClickListener { _, _, position ->
            val book = resultAdapter.getItem(position)?.data as? SearchBook ?: return@setOnItemClickListener
            val books = resultAdapter.data.mapNotNull { it.data as? SearchBook }
            // The index is taken among books only. For example, with rows [title, b1, b2, title,
            // recommend], tapping b2 at adapter position 2 passes index 1 of [b1, b2].
            BookDetailActivity.start(this, books.map { BookDetailBannerItem(it.bookId, it.coverUrl) }, books.indexOf(book))
        }
        resultAdapter.setListener(object : SearchResultAdapter.OnRecommendBookClickListener {
            override fun onItemClick(position: Int, book: SearchRecommendBook, list: ArrayList<SearchRecommendBook>) {
                // A recommended book opens within the strip's own list, at the tapped position.
                BookDetailActivity.start(this@SearchActivity, list.map { BookDetailBannerItem(it.bookId, it.coverUrl) }, position)
            }
        })

        // History is shown at once; the hot list below arrives later and stays empty if the
        // request fails.
        historyAdapter.setNewData(repository.loadSearchHistory())
        updateHistoryVisibility()
        showPanel(R.id.searchHomeGroupView)
        lifecycleScope.launch {
            val result = repository.getHotList(source)
            if (result is RequestResult.Success) {
                hotAdapter.setNewData(result.value.resultInfo.hotSearchBookList)
            }
        }
    }

    private fun setupList(id: Int, adapter: RecyclerView.Adapter<*>, manager: RecyclerView.LayoutManager = LinearLayoutManager(this)) {
        findViewById<RecyclerView>(id).apply {
            layoutManager = manager
            this.adapter = adapter
        }
    }

    /** Shows one of the home (history and hot list), hint, result and empty panels. */
    private fun showPanel(id: Int) {
        for (panel in intArrayOf(R.id.searchHomeGroupView, R.id.hintRecyclerView, R.id.resultRecyclerView, R.id.emptyView)) {
            findViewById<View>(panel).visibility = if (panel == id) View.VISIBLE else View.GONE
        }
    }

    private fun updateHistoryVisibility() {
        findViewById<View>(R.id.historyGroupView).visibility = if (historyAdapter.data.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun onKeywordChanged(text: String) {
        // Both jobs are cancelled so that neither an older hint nor an older search result lands
        // after this edit.
        hintJob?.cancel()
        searchJob?.cancel()
        // A blank box shows the home panel again and requests nothing.
        if (text.isBlank()) {
            showPanel(R.id.searchHomeGroupView)
            return
        }
        hintJob = lifecycleScope.launch {
            val result = repository.getRelatedKeywordList(text, source)
            if (result is RequestResult.Success) {
                val hints = result.value.hintList
                hints.forEach { it.hintHighlightStr = highlight(it.name, text) }
                hintAdapter.keyword = text
                hintAdapter.setNewData(hints)
                // The hint panel appears only on success; on failure the previous panel stays.
                showPanel(R.id.hintRecyclerView)
            }
        }
    }

    private fun search(keyword: String) {
        hintJob?.cancel()
        searchJob?.cancel()
        // Without the flag, setText would run onKeywordChanged and start a hint request that could
        // show the hint panel over the results.
        if (editView.text.toString() != keyword) {
            settingKeyword = true
            editView.setText(keyword)
            editView.setSelection(keyword.length)
            settingKeyword = false
        }
        // addSearchHistory returns the updated list, which replaces the chips.
        historyAdapter.setNewData(repository.addSearchHistory(keyword))
        updateHistoryVisibility()
        searchJob = lifecycleScope.launch {
            // Always asks for the first page of 20 results.
            val result = repository.search(keyword, 1, 20, "0", source)
            // A failed request is handled as a default SearchResult, so the same panel choice
            // below applies.
            val info = (result as? RequestResult.Success)?.value?.resultInfo ?: SearchResult()
            val items = buildResultItems(info, keyword)
            resultAdapter.setNewData(items)
            // Only matched books decide the panel. With none, the empty panel shows even when
            // recommendations were built into the items.
            showPanel(if (info.resultSection.bookList.isEmpty()) R.id.emptyView else R.id.resultRecyclerView)
        }
    }

    /** The matched books under their section title, then the recommended strip under its own. */
    private fun buildResultItems(info: SearchResult, keyword: String): ArrayList<SearchResultAdapterItem> {
        val items = ArrayList<SearchResultAdapterItem>()
        val section = info.resultSection
        // The section title is added only when there are books and the name is not blank.
        if (section.bookList.isNotEmpty() && section.name.isNotBlank()) {
            items.add(SearchResultAdapterItem(SearchResultAdapterItem.TYPE_TITLE, null, section.name, section.iconUrl))
        }
        section.bookList.forEach {
            // The highlighted texts are stored on the book objects for the adapter to bind.
            it.spannedBookName = highlight(it.name, keyword)
            it.spannedAuthorName = highlight(it.author, keyword)
            it.spannedIntroduce = highlight(it.introduce, keyword)
            items.add(SearchResultAdapterItem(SearchResultAdapterItem.TYPE_BOOK, it, null, null))
        }
        val recommend = info.recommendSection
        if (recommend.bookList.isNotEmpty()) {
            items.add(SearchResultAdapterItem(SearchResultAdapterItem.TYPE_TITLE, null, recommend.name, recommend.iconUrl))
            // The whole recommended list travels as one row for the adapter to lay out.
            items.add(SearchResultAdapterItem(SearchResultAdapterItem.TYPE_RECOMMEND, recommend.bookList, null, null))
        }
        return items
    }

    /** The text with every occurrence of the keyword (ignoring case) in the primary colour. */
    private fun highlight(text: String, keyword: String): CharSequence {
        val spannable = SpannableString(text)
        val key = keyword.trim()
        // A keyword of only spaces highlights nothing.
        if (key.isEmpty()) return spannable
        val color = ContextCompat.getColor(this, R.color.main_primary_color)
        // Each search resumes just after the previous match, so matches never overlap. In "Cat and
        // cat" the key "cat" colours 0..3 and 8..11, and in "aaa" the key "aa" colours only 0..2.
        var start = text.indexOf(key, ignoreCase = true)
        while (start >= 0) {
            spannable.setSpan(ForegroundColorSpan(color), start, start + key.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            start = text.indexOf(key, start + key.length, ignoreCase = true)
        }
        return spannable
    }
}
