/*
 * Adapter for the conversation list: each row shows one CustomServiceDbMsg from the mutable
 * messages list, with its avatar, unread dot, name, latest-message preview and time. Every row is
 * created as a MessageViewHolder, which binds the views and forwards taps on the content area or
 * the delete button to the optional listener. The caller sets listener and messages; this class
 * makes no notify calls when the list changes.
 */
package com.tormelin.component.customservice.view

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.tormelin.component.customservice.R
import com.tormelin.component.customservice.db.CustomServiceDbMsg
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File

class MessageListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface OnMessageActionListener {
        fun onMessageClick(msg: CustomServiceDbMsg)
        /**
         * Also receives the adapter position as it was read at tap time.
         */
        fun onDeleteClick(msg: CustomServiceDbMsg, position: Int)
    }

    class MessageViewHolder(
        view: View,
        val adapter: MessageListAdapter
    ) : RecyclerView.ViewHolder(view) {
        val headView: CircleImageView = view.findViewById(R.id.headView)
        val unreadIconView: View = view.findViewById(R.id.unreadIconView)
        val nameView: TextView = view.findViewById(R.id.nameView)
        val latestMsgView: TextView = view.findViewById(R.id.latestMsgView)
        val timeView: TextView = view.findViewById(R.id.timeView)

        init {
            view.findViewById<ViewGroup>(R.id.contentGroupView).setOnClickListener {
                adapter.listener?.let { listener ->
                    val msg = try {
                        // A stale position, or NO_POSITION (-1), makes the lookup throw; the
                        // exception is swallowed and the tap is ignored.
                        this.adapter.messages[this.adapterPosition]
                    } catch (e: Exception) {
                        null
                    }
                    if (msg != null) {
                        listener.onMessageClick(msg)
                    }
                }

            }

            view.findViewById<TextView>(R.id.deleteView).setOnClickListener {
                adapter.listener?.let { listener ->
                    val msg = try {
                        this.adapter.messages[this.adapterPosition]
                    } catch (e: Exception) {
                        null
                    }
                    if (msg != null) {
                        listener.onDeleteClick(msg, adapterPosition)
                    }
                }
            }
        }

        @SuppressLint("SetTextI18n")
        fun bindMessage(data: CustomServiceDbMsg) {

            // One particular thread always loads headUrl with the assistant placeholder, whichever
            // side sent the message.
            if (data.threadId == "112056314") {
                Glide.with(headView).load(data.headUrl).apply {
                    if (R.drawable.cdc_cs_avatar_message_assistant != 0) {
                        placeholder(R.drawable.cdc_cs_avatar_message_assistant)
                    }
                }.into(headView)
            } else {

                // Another specific thread gets its own placeholder avatar; all other threads use
                // the default user head.
                val defaultHead = when (data.threadId) {
                    "37535164" -> R.drawable.cdc_cs_avatar_xiaoan
                    else -> R.drawable.cdc_cs_default_user_head
                }
                // When beMyMsgType is true, the avatar (and later the name) come from the
                // to-fields; otherwise they come from the sender fields.
                if (data.beMyMsgType) {
                    Glide.with(headView).load(data.toHeadUrl).apply {
                        if (defaultHead != 0) {
                            placeholder(defaultHead)
                        }
                    }.into(headView)
                } else {
                    Glide.with(headView).load(data.headUrl).apply {
                        if (defaultHead != 0) {
                            placeholder(defaultHead)
                        }
                    }.into(headView)
                }
            }

            // The unread dot is visible only while hasRead is false.
            unreadIconView.visibility = if (data.hasRead) View.GONE else View.VISIBLE

            // This thread shows a fixed string resource as its name instead of any nickname.
            if (data.threadId == "37535164") {
                nameView.text = nameView.context.resources.getString(R.string.cdc_cs_annie)
            } else {
                nameView.text = if (data.beMyMsgType) data.toNickname else data.nickname
            }

            // Preview priority is: content naming a file that exists on disk, then a non-blank
            // picture (both shown as the picture label), then content, then title, else nothing.
            // For example, content that is a path to a saved image shows the label, not the path.
            if (File(data.msg.content).exists()) {
                latestMsgView.text =
                    latestMsgView.context.resources.getString(R.string.cdc_cs_latest_msg_pic)
            } else if (!data.msg.picture.isNullOrBlank()) {
                latestMsgView.text =
                    latestMsgView.context.resources.getString(R.string.cdc_cs_latest_msg_pic)
            } else if (!data.msg.content.isNullOrBlank()) {
                latestMsgView.text = data.msg.content
            } else if (!data.msg.title.isNullOrBlank()) {
                latestMsgView.text = data.msg.title
            } else {
                latestMsgView.text = ""
            }

            timeView.text = itemView.context.formatMessageServerTime(data.timestampInMillis)
        }
    }

    var listener: OnMessageActionListener? = null

    /**
     * The backing list is read by position in both the click handlers and onBindViewHolder.
     */
    var messages = arrayListOf<CustomServiceDbMsg>()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.cdc_cs_message_list_item, parent, false)
        return MessageViewHolder(view, this)
    }

    override fun getItemCount(): Int {
        return messages.size
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // The cast holds because onCreateViewHolder only ever returns MessageViewHolder.
        val item = messages[position]
        (holder as MessageViewHolder).bindMessage(item)
    }
}
