package com.tormelin.component.customservice.view

import android.widget.Toast
import com.tormelin.component.core.CDComponent
import com.tormelin.component.customservice.R

class VoteToastLambda(private val voteUp: Boolean) {
    suspend fun invoke() {
        if (voteUp) {
            Toast.makeText(CDComponent.context, R.string.cdc_cs_vote_up_result_hint, Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(CDComponent.context, R.string.cdc_cs_vote_down_result_hint, Toast.LENGTH_LONG).show()
        }
    }
}
