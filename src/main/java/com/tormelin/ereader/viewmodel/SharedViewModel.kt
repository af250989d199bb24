package com.tormelin.ereader.viewmodel

import com.tormelin.ereader.core.base.BaseViewModel

/**
 * The application-wide view model that BaseBusActivity and BaseBusFragment take from
 * CDApplication's provider; no screen reads a member of it yet.
 */
class SharedViewModel : BaseViewModel()
