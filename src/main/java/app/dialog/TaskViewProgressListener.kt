/*
 * Forwards ProgressAnimator progress to a BookshelfWatchAdTaskView.
 */
package app.dialog

import com.tormelin.ereader.util.ProgressAnimator
import com.tormelin.ereader.widget.BookshelfWatchAdTaskView

class TaskViewProgressListener(val taskView: BookshelfWatchAdTaskView) : ProgressAnimator.ProgressListener {
    /**
     * Sets the view to 1f when progress is added, ignoring targetProgress. Later updates pass
     * their value straight through.
     */
    override fun onAdded(targetProgress: Float) {
        taskView.setProgress(1f)
    }

    override fun onProgress(progress: Float) {
        taskView.setProgress(progress)
    }

    override fun onFinished(progress: Float) {
        taskView.setProgress(progress)
    }
}
