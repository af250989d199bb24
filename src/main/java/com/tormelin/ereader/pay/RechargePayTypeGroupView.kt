/*
 * Builds a vertical panel of payment buttons. setPayType takes a mode code from 1 to 3, inflates
 * the matching button layout and can add an extra third-payment row below it. Every button goes
 * through throttleClick and reports its own button code to the one stored listener. Mode codes and
 * button codes differ: mode 2 gives button code 3. setPayBtnEnabled acts on whichever of its four
 * buttons the current layout holds.
 */
package com.tormelin.ereader.pay

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.tormelin.ereader.core.util.DisplayUtil
import com.tormelin.ereader.core.widget.throttleClick
import com.tormelin.ereader3.R

class RechargePayTypeGroupView(context: Context, attrs: AttributeSet) :
	LinearLayout(context, attrs) {

	private var payType: Int = 0

	init {
		initView(context)
	}

	fun setPayType(
		payType: Int,
		showThirdPayment: Boolean = false
	) {
		// Any other code returns at once, leaving payType and the current children unchanged.
		if (payType != 1
			&& payType != 2
			&& payType != 3
		)
			return

		this.payType = payType

		// Clearing first makes a repeated call replace the panel instead of stacking layouts.
		if (childCount > 0) {
			removeAllViews()
		}

		when (this.payType) {
			1 -> {
				// attachToRoot is false so layout params come from this LinearLayout while addView
				// adds the row explicitly.
				val view = LayoutInflater.from(context)
					.inflate(
						R.layout.recharge_pay_type_group_inland,
						this,
						false
					)
				view.findViewById<View>(R.id.wechatPayBtn).throttleClick {
					onPayBtnClickListener?.onPayTypeClick(1)
				}

				view.findViewById<View>(R.id.alipayPayBtn).throttleClick {
					onPayBtnClickListener?.onPayTypeClick(2)
				}

				addView(view)
			}
			2 -> {
				val view = LayoutInflater.from(context)
					.inflate(
						R.layout.recharge_pay_type_group_google,
						this,
						false
					)
				// googlePayBtn reports 3 in both mode 2 and mode 3, so the listener cannot tell
				// the mode from the code.
				view.findViewById<View>(R.id.googlePayBtn).throttleClick {
					onPayBtnClickListener?.onPayTypeClick(3)
				}

				addView(view)
			}
			3 -> {
				val view = LayoutInflater.from(context)
					.inflate(
						R.layout.recharge_pay_type_group_huawei_google,
						this,
						false
					)
				view.findViewById<View>(R.id.googlePayBtn).throttleClick {
					onPayBtnClickListener?.onPayTypeClick(3)
				}
				view.findViewById<View>(R.id.huaweiPayBtn).throttleClick {
					onPayBtnClickListener?.onPayTypeClick(4)
				}

				addView(view)
			}
		}

		// Added after the mode layout, so the row sits at the bottom of the vertical stack.
		if (showThirdPayment) {
			val view = LayoutInflater.from(context)
				.inflate(
					R.layout.recharge_pay_type_group_third_payment,
					this,
					false
				)
			view.findViewById<View>(R.id.thirdPaymentPayBtn).throttleClick {
				onPayBtnClickListener?.onPayTypeClick(5)
			}

			addView(view)
		}
	}

	private fun initView(context: Context) {
		orientation = LinearLayout.VERTICAL
		// Padding of 15dp on the sides and 25dp on the top and bottom, converted to whole pixels.
		setPadding(
			DisplayUtil.dp2pxInt(context, 15f),
			DisplayUtil.dp2pxInt(context, 25f),
			DisplayUtil.dp2pxInt(context, 15f),
			DisplayUtil.dp2pxInt(context, 25f)
		)
	}

	/**
	 * findViewById searches the whole subtree; ids absent from the current layout return null and
	 * are skipped, and thirdPaymentPayBtn is never touched.
	 */
	fun setPayBtnEnabled(enabled: Boolean) {
		findViewById<View>(R.id.alipayPayBtn)?.isEnabled = enabled
		findViewById<View>(R.id.wechatPayBtn)?.isEnabled = enabled
		findViewById<View>(R.id.googlePayBtn)?.isEnabled = enabled
		findViewById<View>(R.id.huaweiPayBtn)?.isEnabled = enabled
	}

	private var onPayBtnClickListener: OnPayBtnClickListener? = null
	/**
	 * Click lambdas read the field when clicked, so a listener set after setPayType still reaches
	 * buttons already built.
	 */
	fun setOnPayBtnClickListener(listener: OnPayBtnClickListener) {
		onPayBtnClickListener = listener
	}

	interface OnPayBtnClickListener {
		fun onPayTypeClick(payType: Int)
	}

	companion object {
	}
}
