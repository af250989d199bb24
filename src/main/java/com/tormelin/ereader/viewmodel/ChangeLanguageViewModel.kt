/*
 * Fetches the server's language list into languageListResult and switches language through
 * CDLanguageBizManager, posting its Boolean outcome to changeResult. Both LiveData are created on
 * first access.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.MutableLiveData
import com.tormelin.ereader.base.Result2
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.core.business.langresource.CDLanguageBizManager
import com.tormelin.ereader.core.business.langresource.LangListItem

/**
 * The languages the server offers, and switching the app to one of them (its string resources downloaded first).
 */
class ChangeLanguageViewModel : BaseViewModel() {

    val languageListResult by lazy { MutableLiveData<Result2<MutableList<LangListItem>>>() }

    val changeResult by lazy { MutableLiveData<Boolean>() }

    fun loadLanguageList() {
        launchOnIO {
            // The server's langInfoList is copied into a new mutable list before posting.
            when (val result = CDLanguageBizManager.getLangList()) {
                is RequestResult.Success -> languageListResult.postValue(Result2.Success(result.value.langInfoList.toMutableList()))
                is RequestResult.Error -> languageListResult.postValue(Result2.Failure(result.exception))
            }
        }
    }

    fun changeLanguage(langId: Int) {
        launchOnIO {
            // Posts the Boolean from tryChangeLanguageResource; no separate error value is posted.
            changeResult.postValue(CDLanguageBizManager.tryChangeLanguageResource(langId))
        }
    }
}
