package com.tormelin.component.customservice.view

import java.util.HashSet

class SaveQuickHelpTipLambda(private val viewModel: CustomServiceChatViewModel, private val tip: String) {
    suspend fun invoke() {
        // copy the stored set: SharedPreferences must not see its own instance modified
        val tipSet = HashSet(getPrefs(viewModel).getStringSet("quickHelpTipList", HashSet()) ?: HashSet<String>())
        tipSet.add(tip)
        getPrefs(viewModel).edit().putStringSet("quickHelpTipList", tipSet).commit()
    }
}
