/*
 * Base view holder for chat message rows. Subclasses implement bindMessage and reuse the shared
 * helpers that show or hide the timestamp and title views.
 */
package com.tormelin.component.customservice.view

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.component.customservice.db.CustomServiceDbMsg

abstract class MessageBaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    @SuppressLint("SetTextI18n")
    abstract fun bindMessage(msg: CustomServiceDbMsg)

    @SuppressLint("SetTextI18n")
    protected fun bindTime(msg: CustomServiceDbMsg, view: TextView) {
        if (msg.showTime) {
            view.text = itemView.context.formatMessageServerTime(msg.timestampInMillis)
            view.visibility = View.VISIBLE
        } else {
            // The text is cleared as well as hidden, so a recycled row does not keep a previous
            // message's time.
            view.visibility = View.GONE
            view.text = ""
        }
    }

    protected fun bindTitle(msg: CustomServiceDbMsg, view: TextView) {
        // A title that is blank or whitespace only counts as absent.
        if (msg.msg.title.isNullOrBlank()) {
            view.visibility = View.GONE
            view.text = ""
        } else {
            view.visibility = View.VISIBLE
            view.text = msg.msg.title
        }
    }
}
