package com.tormelin.component.customservice.view

import com.tormelin.component.customservice.CDCustomService
import com.tormelin.component.customservice.model.QuickHelpListPage
import com.tormelin.component.customservice.model.RequestResult
import com.tormelin.component.customservice.repository.FetchCustomServiceConfig

/**
 * Loads quick-help items; a null page, empty item list or error leaves the loading state unposted.
 */
suspend fun quickHelpLoadCoroutine(viewModel: CustomServiceChatViewModel) {
    val service = CDCustomService.customServiceRepository
    when(val result = service.execute(FetchCustomServiceConfig(service))) {
        is RequestResult.Success<QuickHelpListPage?> -> {
            val value = result.value
            if (value != null) {
                val itemList = value.itemList
                if (itemList.isNullOrEmpty()) {
                    return
                }
                // 更新被删除了的Tip点
                val tipRemoved = viewModel.prefs.getStringSet("quickHelpTipList", HashSet()) ?: HashSet()
                if (tipRemoved.isNotEmpty()) {
                    itemList.forEach {
                        // Only tip items whose name was dismissed lose their tip mark; others keep
                        // the server value.
                        if (it.isTip && tipRemoved.contains(it.name)) {
                            it.isTip = false
                        }
                    }
                }
                viewModel.loadingState.postValue(itemList)
            }
        }
        is RequestResult.Error -> {

        }
    }
}
