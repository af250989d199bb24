/*
 * Fetches the reader's watch-ad task and claims star rewards through ActivitiesRepository inside
 * launchOnIO blocks, posting each successful answer to its own LiveData for the sheet to observe.
 * A failed request posts nothing, so observers keep whatever value they last received.
 */
package com.tormelin.ereader.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tormelin.ereader.core.base.BaseViewModel
import com.tormelin.ereader.core.business.http.RequestResult
import com.tormelin.ereader.model.ReadPageWatchAdTask
import com.tormelin.ereader.model.ReadPageWatchAdTaskReceiveResult
import com.tormelin.ereader.repository.ActivitiesRepository

/**
 * The reader's watch-ad task sheet: the task with its stars and balances, and claiming a star's reward.
 */
class ReadPageWatchAdTaskViewModel : BaseViewModel() {
    private val repository = ActivitiesRepository()
    private val task = MutableLiveData<ReadPageWatchAdTask>()
    private val result = MutableLiveData<ReadPageWatchAdTaskReceiveResult>()

    fun taskLiveData(): LiveData<ReadPageWatchAdTask> = task

    fun resultLiveData(): LiveData<ReadPageWatchAdTaskReceiveResult> = result

    fun loadTask() {
        launchOnIO {
            val page = repository.getReadPageWatchAdTask()
            // Only the page's watchAdTask is posted; claimReward never touches task, so a claim
            // shows in the task only after another loadTask.
            if (page is RequestResult.Success) task.postValue(page.value.watchAdTask)
        }
    }

    fun claimReward(taskId: Int) {
        launchOnIO {
            val reward = repository.receiveReadPageWatchAdTaskBonus(taskId)
            if (reward is RequestResult.Success) result.postValue(reward.value)
        }
    }
}
