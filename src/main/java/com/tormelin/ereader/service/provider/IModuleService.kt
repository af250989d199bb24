package com.tormelin.ereader.service.provider

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * A module started through ARouter by its path; the router calls init once, when the route is first
 * looked up.
 */
interface IModuleService : IProvider
