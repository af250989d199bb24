package com.tormelin.ereader.pay
// TEMPORARY: stands for RechargeActivity until its view model and pager adapter land (branch recharge-3); deleted then.
class RechargeActivity : android.app.Activity() {
    companion object {
        fun start(activity: android.app.Activity?, tabIndex: Int, referer: String, from: String?, bookId: String?, sendId: String?) {}
    }
}
