/*
 * Shows membership cards in a RecyclerView, one card per entry in vipInfos. The whole list is
 * swapped through updateVipInfos, which triggers a full rebind. onCreateViewHolder inflates the
 * card layout and gives each holder a reference to this adapter, and onBindViewHolder passes the
 * entry and its position to the holder's bind. bind loads the avatar and optional frame, sets the
 * texts, shows or hides the open button, and styles the card from the entry's type. Button clicks
 * go to the adapter's itemClickListener.
 */
package com.tormelin.ereader.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tormelin.ereader.core.business.CDApplication
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.core.util.ImageLoader
import com.tormelin.ereader.model.VipsMembershipVipInfo
import com.tormelin.ereader3.R

import de.hdodenhof.circleimageview.CircleImageView

class VipsMembershipCardAdapter : RecyclerView.Adapter<VipsMembershipCardAdapter.VipsMembershipCardAdapterViewHolder>() {

    private var context: Context? = null

    /**
     * Read when the button is clicked, not when the card is bound, so a listener set after binding
     * still gets clicks; while it is null, clicks do nothing.
     */
    var itemClickListener: OnCardItemClickListener? = null

    /**
     * Reassigned only through updateVipInfos, which also refreshes every visible card.
     */
    var vipInfos: ArrayList<VipsMembershipVipInfo> = ArrayList<VipsMembershipVipInfo>()
        private set

    // A null list is replaced by an empty one.
    fun updateVipInfos(list: ArrayList<VipsMembershipVipInfo>?) {
        vipInfos = list ?: ArrayList()
        notifyDataSetChanged()
    }

    interface OnCardItemClickListener {
        fun onItemClick(adapter: VipsMembershipCardAdapter, view: View, position: Int)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): VipsMembershipCardAdapterViewHolder {
        context = parent.context

        val layoutView = LayoutInflater.from(parent.context).inflate(
            R.layout.vips_membership_card_list_item,
            parent,
            false
        )
        // The adapter reference lets the holder reach itemClickListener when its button is
        // clicked.
        return VipsMembershipCardAdapterViewHolder(layoutView, this)
    }

    override fun onBindViewHolder(holder: VipsMembershipCardAdapterViewHolder, position: Int) {
        holder.bind(vipInfos[position], position)
    }

    override fun getItemCount(): Int {
        return vipInfos.size
    }

    /**
     * Any exception from the lookup, such as an index outside 0 until size, turns into null; for
     * example, position 2 with two cards returns null instead of throwing.
     */
    fun getVipInfo(position: Int): VipsMembershipVipInfo? {
        try {
            val vipInfo: VipsMembershipVipInfo = vipInfos[position]
            return vipInfo
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Finds the card's child views once at creation, so bind can reuse them each time the holder
     * is rebound to another entry.
     */
    class VipsMembershipCardAdapterViewHolder(view: View, val cardAdapter: VipsMembershipCardAdapter) :
        RecyclerView.ViewHolder(view) {
        val rootView: View = itemView.findViewById(R.id.rootView)
        val cornerView: ImageView = itemView.findViewById(R.id.cornerView)
        val headView: CircleImageView = itemView.findViewById(R.id.headView)
        val headFrameView: ImageView = itemView.findViewById(R.id.headFrameView)
        val nicknameView: TextView = itemView.findViewById(R.id.nicknameView)
        val subTitleView: TextView = itemView.findViewById(R.id.subTitleView)
        val openImmediatelyBtn: TextView = itemView.findViewById(R.id.openImmediatelyBtn)
        val expireTimeView: TextView = itemView.findViewById(R.id.expireTimeView)

        fun bind(vipInfo: VipsMembershipVipInfo, position: Int) {
            // The default head drawable is passed for both of ImageLoader's fallback images.
            ImageLoader.loadToImageView(
                headView,
                vipInfo.headImgUrl,
                R.drawable.default_user_head,
                R.drawable.default_user_head
            )
            // Cleared first, so a reused holder does not keep the previous entry's frame while the
            // new one is chosen or loaded.
            headFrameView.setImageDrawable(null)
            // With no frame URL, the avatar gets a 2dp border and the frame view is hidden. With a
            // frame URL, the border drops to 0 and the frame image is loaded into the frame view.
            if (vipInfo.headFrameUrl.isNullOrBlank()) {
                headView.setBorderWidth(DisplayUtil.dp2pxInt(CDApplication.CONTEXT, 2.0f))
                headFrameView.visibility = View.GONE
            } else {
                headView.setBorderWidth(DisplayUtil.dp2pxInt(CDApplication.CONTEXT, 0.0f))
                headFrameView.visibility = View.VISIBLE
                ImageLoader.loadToImageView(
                    headFrameView,
                    vipInfo.headFrameUrl
                )
            }
            nicknameView.text = vipInfo.nickname
            subTitleView.text = vipInfo.subTitle
            // The expire text aligns right while the open button is shown and left while it is
            // hidden.
            if (vipInfo.isShowVipBtn) {
                openImmediatelyBtn.visibility = View.VISIBLE
                expireTimeView.gravity = Gravity.RIGHT
            } else {
                openImmediatelyBtn.visibility = View.GONE
                expireTimeView.gravity = Gravity.LEFT
            }
            openImmediatelyBtn.text = vipInfo.btnTitle
            // position is captured at bind time, so the listener gets the index from this holder's
            // latest bind, together with the clicked button view.
            openImmediatelyBtn.setOnClickListener {
                cardAdapter.itemClickListener?.onItemClick(
                    cardAdapter,
                    it,
                    position
                )
            }
            // Types 0 and 1 differ only in background, corner icon, button drawable and text
            // colors. Both show the expire text only when expireTimeStr is neither null nor blank.
            if (vipInfo.type == 0) {
                rootView.setBackgroundResource(R.drawable.vips_membership_vip_card_bg)
                cornerView.setImageResource(R.drawable.vips_membership_vip_corner_icon)
                if (vipInfo.expireTimeStr.isNullOrBlank()) {
                    expireTimeView.visibility = View.GONE
                } else {
                    expireTimeView.visibility = View.VISIBLE
                    expireTimeView.text = vipInfo.expireTimeStr
                }
                nicknameView.setTextColor(Color.parseColor("#ffe6bb"))
                subTitleView.setTextColor(Color.parseColor("#ffe6bb"))
                openImmediatelyBtn.setBackgroundResource(R.drawable.vips_membership_card_open_vip_immediately_btn_bg)
                openImmediatelyBtn.setTextColor(Color.parseColor("#503b21"))
                expireTimeView.setTextColor(Color.parseColor("#ffe6bb"))
            } else if (vipInfo.type == 1) {
                rootView.setBackgroundResource(R.drawable.vips_membership_svip_card_bg)
                cornerView.setImageResource(R.drawable.vips_membership_svip_corner_icon)
                if (vipInfo.expireTimeStr.isNullOrBlank()) {
                    expireTimeView.visibility = View.GONE
                } else {
                    expireTimeView.visibility = View.VISIBLE
                    expireTimeView.text = vipInfo.expireTimeStr
                }
                nicknameView.setTextColor(Color.parseColor("#502b13"))
                subTitleView.setTextColor(Color.parseColor("#502b13"))
                openImmediatelyBtn.setBackgroundResource(R.drawable.vips_membership_card_open_svip_immediately_btn_bg)
                openImmediatelyBtn.setTextColor(Color.parseColor("#ffe6bb"))
                expireTimeView.setTextColor(Color.parseColor("#502b13"))
            }
        }
    }
}
