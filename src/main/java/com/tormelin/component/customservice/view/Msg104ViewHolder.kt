/*
 * Binds a rating message as an input form or, once hasEvaluated is true, as its stored result text
 * alone. The click handler reads the adapter position at tap time, so it always acts on the
 * message the holder currently shows.
 */
package com.tormelin.component.customservice.view

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.component.customservice.R
import com.tormelin.component.customservice.db.CustomServiceDbMsg

/**
 * Type 104: the session is closed and the user rates it. A tag picks the rating; submit hands the
 * rating type, its tags, the comment and the tag's name to the adapter's ItemActionListener.
 */
class Msg104ViewHolder(view: View, private val adapter: ConversationAdapter) : MessageBaseViewHolder(view) {

    private val timeView: TextView = view.findViewById(R.id.timeView)
    private val titleView: TextView = view.findViewById(R.id.titleView)
    private val tagListView: RecyclerView = view.findViewById(R.id.evaluateTagListView)
    private val commentView: EditText = view.findViewById(R.id.commentView)
    private val submitBtn: TextView = view.findViewById(R.id.submitBtn)
    private val resultView: TextView = view.findViewById(R.id.resultView)
    private val tagAdapter = EvaluateTagListAdapter()

    init {
        tagListView.layoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
        tagListView.adapter = tagAdapter
        submitBtn.setOnClickListener {
            // A holder no longer tied to an item, or a position the adapter has no message for,
            // ends the click without action.
            val msg = adapter.getMessage(adapterPosition) ?: return@setOnClickListener
            // selectedPosition is -1 until a tag is picked, so getOrNull gives null and submitting
            // without a choice does nothing.
            val tag = tagAdapter.items.getOrNull(tagAdapter.selectedPosition) ?: return@setOnClickListener
            // The tag strings are sent comma-joined, so ["fast","polite"] gives "fast,polite";
            // with no listener set, nothing is sent.
            adapter.itemActionListener?.onItemAction(
                msg, tag.type, tag.tagStrList.joinToString(","), commentView.text.toString(), tag.name
            )
        }
    }

    override fun bindMessage(msg: CustomServiceDbMsg) {
        bindTime(msg, timeView)
        bindTitle(msg, titleView)
        val evaluated = msg.hasEvaluated
        tagListView.visibility = if (evaluated) View.GONE else View.VISIBLE
        commentView.visibility = if (evaluated) View.GONE else View.VISIBLE
        submitBtn.visibility = if (evaluated) View.GONE else View.VISIBLE
        resultView.visibility = if (evaluated) View.VISIBLE else View.GONE
        resultView.text = msg.evaluatedResultStr
        // Tags and the -1 selection are reset on every unevaluated bind, so a recycled holder
        // never keeps another message's choice.
        if (!evaluated) {
            tagAdapter.items = msg.msg.evaluateTagList
            tagAdapter.selectedPosition = -1
            tagAdapter.notifyDataSetChanged()
        }
    }
}
