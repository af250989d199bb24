/*
 * Exposes an ARouter-routed module whose init builds a Umeng push instance, which starts SDK setup
 * in its constructor, and hands it to PushManager.
 */
package com.tormelin.ereader.push.umeng

import android.content.Context

import com.alibaba.android.arouter.facade.annotation.Route
import com.tormelin.ereader.push.base.PushManager
import com.tormelin.ereader.service.provider.IModuleService

@Route(path = "/cd_push_umeng/init")
class PushUmengModuleService : IModuleService {
    override fun init(ctx: Context) {
        UmengPushInstance(ctx).let {
            PushManager.registerPushInstance(it)
        }
    }
}
