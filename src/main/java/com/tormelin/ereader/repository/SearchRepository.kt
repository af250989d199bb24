/*
 * Sends keyword search, related-keyword and hot-list requests through a lazily created SearchApi.
 * Each request packs its arguments into a map, turns that into a request body and runs the API
 * call inside ReaderHttpRequest.httpExecute. The class also keeps an in-memory search history of
 * at most 10 entries, newest first, and stores it as JSON in the search preferences. The history
 * methods are synchronized on the instance and return the list object the repository currently
 * holds.
 */
package com.tormelin.ereader.repository

import app.api.SearchApi
import com.tormelin.component.httpbiz.CDHttpRequest
import com.tormelin.ereader.core.business.http.ReaderHttpRequest
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.SearchHintPage
import com.tormelin.ereader.model.SearchHotPage
import com.tormelin.ereader.model.SearchResultPage
import com.tormelin.ereader.sharedprefs.AppPreferencesHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class SearchRepository : BaseRepository() {

    companion object

    /**
     * 搜索接口
     */
    private val mSearchApiService: SearchApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        CDHttpRequest.getApiService(SearchApi::class.java)
    }

    /**
     * 搜索历史记录
     */
    private var searchHistory = ArrayList<String>()

    /**
     * 关键字搜索
     */
    suspend fun search(
        keyword: String, pageIndex: Int, pageSize: Int,
        isVipArea: String, referer: String
    ): RequestResult<SearchResultPage> {
        val businessParamMap = HashMap<String, Any>()
        businessParamMap["keyword"] = keyword
        businessParamMap["pageIndex"] = pageIndex
        businessParamMap["pageSize"] = pageSize
        businessParamMap["IsVipArea"] = isVipArea
        businessParamMap["referer"] = referer

        // The API call runs inside httpExecute, which produces the RequestResult returned to the
        // caller.
        return ReaderHttpRequest.httpExecute {
            mSearchApiService.doSearch(CDHttpRequest.createRequestBody(businessParamMap))
        }
    }

    /**
     * 添加搜索记录
     */
    @Synchronized
    fun addSearchHistory(keyword: String): ArrayList<String> {
        // A blank keyword leaves the history and the stored preferences unchanged.
        if (keyword.isBlank()) return searchHistory
        // Moving an existing entry to the front keeps entries unique; for example, adding "b" to
        // [a, b, c] gives [b, a, c].
        if (searchHistory.contains(keyword)) {
            searchHistory.remove(keyword)
        }
        searchHistory.add(0, keyword)
        // 最多10个
        if (searchHistory.size > 10) {
            // Trimming keeps the newest 10 entries and replaces the list object, so lists returned
            // earlier no longer track later changes.
            searchHistory = ArrayList(searchHistory.subList(0, 10))
        }
        val key = AppPreferencesHelper.historyKey
        // Each non-blank add rewrites the whole list to preferences.
        AppPreferencesHelper.searchPrefs.putString(key, Gson().toJson(searchHistory))
        return searchHistory
    }

    /**
     * 关联关键词
     */
    suspend fun getRelatedKeywordList(
        keyword: String, referer: String
    ): RequestResult<SearchHintPage> {
        val businessParamMap = HashMap<String, Any>()
        businessParamMap["keyword"] = keyword
        businessParamMap["referer"] = referer

        return ReaderHttpRequest.httpExecute {
            mSearchApiService.getRelatedKeywordList(CDHttpRequest.createRequestBody(businessParamMap))
        }
    }

    /**
     * 热搜列表数据，无缓存
     */
    suspend fun getHotList(referer: String): RequestResult<SearchHotPage> {
        val businessParamMap = HashMap<String, Any>()
        businessParamMap["referer"] = referer

        return ReaderHttpRequest.httpExecute {
            mSearchApiService.getHotList(CDHttpRequest.createRequestBody(businessParamMap))
        }
    }


    @Synchronized
    fun loadSearchHistory(): ArrayList<String> {
        // Preferences are read only while the in-memory list is empty, so a loaded or added
        // history is not reloaded.
        if (searchHistory.isEmpty()) {
            try {
                val key = AppPreferencesHelper.historyKey
                val json = AppPreferencesHelper.searchPrefs.getString(key, "")

                // The TypeToken keeps the String element type for Gson's generic parsing.
                val type = object : TypeToken<ArrayList<String>>() {}.type
                val searchHistoryTmp = Gson().fromJson<ArrayList<String>>(json, type)

                // A null parse result becomes an empty list.
                searchHistory = searchHistoryTmp ?: ArrayList()
                // 最多10个
                if (searchHistory.size > 10) {
                    // A stored history longer than 10 is cut to its first 10 entries and saved
                    // back.
                    searchHistory = ArrayList(searchHistory.subList(0, 10))
                    AppPreferencesHelper.searchPrefs.putString(
                        key, Gson().toJson(
                            searchHistory
                        )
                    )
                }
            } catch (e: Exception) {
                // If parsing fails, the error is only printed and the current list is returned.
                e.printStackTrace()
            }
        }
        return searchHistory
    }

    @Synchronized
    fun clearSearchHistory(): ArrayList<String> {
        // The list is cleared in place, so references returned earlier also become empty, and the
        // empty list is then persisted.
        searchHistory.clear()
        val key = AppPreferencesHelper.historyKey
        AppPreferencesHelper.searchPrefs.putString(key, Gson().toJson(searchHistory))
        return searchHistory
    }

}
