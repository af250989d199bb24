/*
 * Handles the two buttons of a dialog shown by the reader. Each button reports its own click
 * position, then closes the dialog and the reader activity. The dialog, activity and chapter info
 * are fixed at construction.
 */
package com.tormelin.ereader.ui.activity

import app.dialog.CommonDialog

import com.tormelin.ereader.core.business.SensorsDataHelper
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo
import com.tormelin.ereader.repository.BookDataManager

class ReadBookChapterDialogListener :
    CommonDialog.ButtonListener {

    private var dialog: CommonDialog
    private var activity: ReadBookActivity
    private var info: ReadPageChapterInfo

    constructor(dialog: CommonDialog, activity: ReadBookActivity, info: ReadPageChapterInfo) {
        this.dialog = dialog
        this.activity = activity
        this.info = info
    }

    override fun onNegative() {
        SensorsDataHelper.reportCDClickPosition(50010100L)
        // Both buttons dismiss the dialog and leave the reader; only the positive button adds the
        // book to the shelf and saves the progress.
        dialog.dismiss()
        activity.finish()
    }

    override fun onPositive() {
        SensorsDataHelper.reportCDClickPosition(50010200L)
        // The activity's current chapter and page indexes are read when the button is pressed, so
        // they must already hold the reader's position. They are saved together with the chapter
        // from info.
        BookDataManager.requestChapter(
            activity.bookId,
            info.chapter.id
        )
        BookDataManager.saveReadRecord(
            activity.bookId,
            activity.bookName,
            activity.chapterIndex,
            activity.chapterPageIndex,
            info.chapter.id,
            info.chapter.getChapterName()
        )
        dialog.dismiss()
        activity.finish()
    }

}
